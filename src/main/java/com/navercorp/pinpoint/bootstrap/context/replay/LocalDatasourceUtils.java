/*
 * Builds and parses local H2 datasource infos, whose info string is the H2: prefix followed by a
 * database name.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

public class LocalDatasourceUtils {
    public static final String H2_INFO_PREFIX="H2:";

    public static DatasourceInfo h2Local(String dbName){
        return DatasourceInfo.local(H2_INFO_PREFIX + dbName);
    }

    /**
     * Throws NullPointerException when info is null.
     */
    public static boolean isH2Info(String info){
        return info.startsWith(H2_INFO_PREFIX);
    }

    /**
     * Strips the prefix, so an info of H2:orders yields orders; throws RuntimeException when the
     * type is not LOCAL or the prefix is missing.
     */
    public static String getH2DbName(DatasourceInfo info) {
        if (info.type() != DatasourceInfo.Type.LOCAL){
            throw new RuntimeException("the datasource type isn't DatasourceInfo.Type.LOCAL");
        }
        if (!info.getInfo().startsWith(H2_INFO_PREFIX)){
            throw new RuntimeException(String.format("the info(%s) prefix must be %s",info.getInfo(),H2_INFO_PREFIX));
        }
        return info.getInfo().substring(H2_INFO_PREFIX.length(),info.getInfo().length());
    }

}
