/*
 * Mutable bag of boolean switches read by DegradeCenter to decide which features to turn off.
 * Every field starts false, so a freshly built context degrades nothing until setEnable(true) and
 * at least one feature flag are set.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

public class DegradeContext {

    /**
     * Master switch: while false, DegradeCenter's queries answer false whatever the other flags
     * hold.
     */
    private boolean enable;
    /**
     * When true, overrides the individual flags for most DegradeCenter queries, though not the
     * state-router one.
     */
    private boolean degradeAllMSEFeature;
    private boolean degradeServiceQuery;
    private boolean degradeOutlier;
    private boolean degradeAuth;
    private boolean degradeGray;
    private boolean degradeMock;
    private boolean degradeServiceTest;
    private boolean stopHttpserver;
    /**
     * The next four fields are named enable* and are written by setEnable* but read by getDegrade*
     * methods, so a caller must pair, for example, setEnableTimeout with getDegradeTimeout.
     */
    private boolean enableTimeout;
    private boolean enableStateRouter;
    private boolean enableMetricsReport;
    /**
     * Written by setEnableServiceWarmup, read by getDegradeServiceWarmup.
     */
    private boolean enableServiceWarmup;
    private boolean degradeNacosFix;
    private boolean degradeMultiRegCenter;

    public boolean getDegradeServiceWarmup(){
        return enableServiceWarmup;
    }

    public void setEnableServiceWarmup(boolean enableServiceWarmup){
        this.enableServiceWarmup = enableServiceWarmup;
    }

    public boolean getDegradeMetricsReport(){
        return enableMetricsReport;
    }

    public void setEnableMetricsReport(boolean enableMetricsReport){
        this.enableMetricsReport = enableMetricsReport;
    }

    /**
     * Returns the field set by setEnableTimeout; there is no setDegradeTimeout.
     */
    public boolean getDegradeTimeout(){
        return enableTimeout;
    }

    public void setEnableTimeout(boolean enableTimeout){
        this.enableTimeout = enableTimeout;
    }

    public boolean getEnable(){
        return enable;
    }

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public boolean getDegradeAllMSEFeature(){
        return degradeAllMSEFeature;
    }

    public void setDegradeAllMSEFeature(boolean degradeAllMSEFeature){
        this.degradeAllMSEFeature = degradeAllMSEFeature;
    }

    public boolean getDegradeOutlier(){
        return degradeOutlier;
    }

    public void setDegradeOutlier(boolean degradeOutlier){
        this.degradeOutlier = degradeOutlier;
    }

    public boolean getDegradeAuth(){
        return degradeAuth;
    }

    public void setDegradeAuth(boolean degradeAuth){
        this.degradeAuth = degradeAuth;
    }

    public boolean getDegradeNacosFix(){
        return degradeNacosFix;
    }

    public void setDegradeNacosFix(boolean degradeNacosFix){
        this.degradeNacosFix = degradeNacosFix;
    }

    public boolean getDegradeMultiRegCenter(){
        return degradeMultiRegCenter;
    }

    public void setDegradeMultiRegCenter(boolean degradeMultiRegCenter){
        this.degradeMultiRegCenter = degradeMultiRegCenter;
    }

    public boolean getDegradeGray(){
        return degradeGray;
    }

    public void setDegradeGray(boolean degradeGray){
        this.degradeGray = degradeGray;
    }

    public boolean getDegradeMock(){
        return degradeMock;
    }

    public void setDegradeMock(boolean degradeMock){
        this.degradeMock = degradeMock;
    }

    public boolean getDegradeServiceTest(){
        return degradeServiceTest;
    }

    /**
     * Written only through this setter and read through getDegradeServiceTest.
     */
    public void setDegradeServiceTest(boolean degradeServiceTest) {
        this.degradeServiceTest = degradeServiceTest;
    }

    public boolean getStopHttpserver() {
        return stopHttpserver;
    }

    public void setStopHttpserver(boolean stopHttpserver) {
        this.stopHttpserver = stopHttpserver;
    }

    public boolean getDegradeServiceQuery() {
        return degradeServiceQuery;
    }

    public void setDegradeServiceQuery(boolean degradeServiceQuery) {
        this.degradeServiceQuery = degradeServiceQuery;
    }

    /**
     * Returns the field written by setEnableStateRouter.
     */
    public boolean getDegradeStateRouter(){
        return enableStateRouter;
    }

    public void setEnableStateRouter(boolean enableStateRouter){
        this.enableStateRouter = enableStateRouter;
    }

}
