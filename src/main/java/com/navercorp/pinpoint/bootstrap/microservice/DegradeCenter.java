/*
 * Holds one process-wide degrade context and answers, per feature, whether that feature should be
 * switched off. A context is stored by setDegradeContext, and every query reads that one volatile
 * reference. Listeners registered with addDegrade are told about the context only when invoke is
 * called; storing a context alone notifies nobody. Most queries follow the same order: a null
 * context or a false master enable flag gives false, then the all-feature switch gives true, and
 * only then is the feature's own flag consulted.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

import java.util.ArrayList;
import java.util.List;

public class DegradeCenter {

    /**
     * Null until setDegradeContext runs, and every query answers false while it stays null;
     * volatile so a context stored by one thread is seen by queries on others.
     */
    private static volatile DegradeContext degradeContext = null;

    /**
     * Listeners kept in registration order, which is also the order invoke calls them; the same
     * listener added twice is called twice.
     */
    private static List<Degrade> degradeList = new ArrayList<>();


    public static void addDegrade(Degrade degrade){
        degradeList.add(degrade);
    }

    /**
     * Passes the current context, which may be null if none has been set yet, to each registered
     * listener in turn.
     */
    public static void invoke(){
        for(Degrade degrade : degradeList){
            degrade.invoke(degradeContext);
        }
    }

    public static void setDegradeContext(DegradeContext degradeContext){
        DegradeCenter.degradeContext = degradeContext;
    }

    /**
     * Example: enable=true, all-feature=false, service-query=true gives true; the same flags with
     * enable=false give false regardless of the rest. The other per-feature queries below work the
     * same way with their own flag.
     */
    static public boolean degradeServiceQuery(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeServiceQuery()){
            return true;
        }
        return false;
    }

    static public boolean degradeOutlier(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeOutlier()){
            return true;
        }
        return false;
    }

    static public boolean degradeAuth(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeAuth()){
            return true;
        }
        return false;
    }

    static public boolean degradeGray(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeGray()){
            return true;
        }
        return false;
    }

    static public boolean degradeMock(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeMock()){
            return true;
        }
        return false;
    }

    static public boolean degradeServiceTest(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeServiceTest()){
            return true;
        }
        return false;
    }

    static public boolean degradeTimeout(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeTimeout()){
            return true;
        }
        return false;
    }

    /**
     * Unlike its neighbours this query never looks at the all-feature switch, so only enable
     * together with the state-router flag makes it true.
     */
    static public boolean degradeStateRouter(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeStateRouter()){
            return true;
        }
        return false;
    }

    /**
     * The context's getDegradeTimeout, getDegradeStateRouter, getDegradeServiceWarmup and
     * getDegradeMetricsReport read fields set through setEnable* methods, so the queries using
     * them depend on those setters.
     */
    static public boolean degradeNacosFix(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeNacosFix()){
            return true;
        }

        return false;
    }

    static public boolean degradeMultiRegCenter(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeMultiRegCenter()){
            return true;
        }

        return false;
    }

    static public boolean degradeServiceWarmup(){
        if(degradeContext == null){
            return false;
        }

        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeServiceWarmup()){
            return true;
        }

        return false;
    }

    static public boolean degradeMetricsReport(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }
        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }
        if(degradeContext.getDegradeMetricsReport()){
            return true;
        }
        return false;
    }

    /**
     * True only when the context is present, enabled and the all-feature switch is on; individual
     * feature flags have no effect here.
     */
    static public boolean degradeMSE(){
        if(degradeContext == null){
            return false;
        }
        boolean enable = degradeContext.getEnable();
        if(!enable){
            return false;
        }

        if(degradeContext.getDegradeAllMSEFeature()){
            return true;
        }

        return false;
    }


}
