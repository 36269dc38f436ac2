/*
 * Immutable pairing of a datasource type with an optional info string, built only through the
 * static factories. All real-time sources share one instance whose info is null, while perpetual
 * and local sources get a new instance on each call.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

public class DatasourceInfo {
    public enum Type {
        /**
         * 远程的时间段的真实数据
         */
        REMOTE_REAL_TIME,
        /**
         * 远程的永久数据
         */
        REMOTE_PERPETUAL,
        LOCAL
    }

    /**
     * 所有的实时的场景只需要一个实例即可;
     */
    private static final DatasourceInfo REAL_TIME = new DatasourceInfo(Type.REMOTE_REAL_TIME, null);

    // 基本上一个agent从一个datasource中回放数据即可;
    final private Type type;
    final private String info;

    /**
     * Private, so every instance comes from realTime, perpetual or local, and a real-time instance
     * can never carry info.
     */
    private DatasourceInfo(Type type, String info) {
        this.type = type;
        this.info = info;
    }

    public Type type() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public static DatasourceInfo realTime() {
        return REAL_TIME;
    }

    /**
     * The group name is stored as the info value.
     */
    public static DatasourceInfo perpetual(String group) {
        return new DatasourceInfo(Type.REMOTE_PERPETUAL, group);
    }

    public static DatasourceInfo local(String info) {
        return new DatasourceInfo(Type.LOCAL, info);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DatasourceInfo{");
        sb.append("type=").append(type);
        // A null info is appended as the text null between the quotes.
        sb.append(", info='").append(info).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
