/*
 * Holds one row of per-call statistics as a plain mutable bean. Its identity fields include the
 * pid, rpc type, endpoint, destination and sql ids, and the exception type and info. Its measures
 * are count, errCount, sumRt, avgRt, qps and slowCount. SpanStatInfoBatch carries a list of these
 * rows. Nothing here validates or derives a value, so each field keeps what its setter last wrote,
 * or the Java default of zero, false or null until then.
 */
package com.navercorp.pinpoint.bootstrap.microservice.observable;

public class SpanStatInfo {

    private long timestamp;
    private int rpcType;
    private String pid;
    private String serviceType;
    private String ppid;
    private String rootIp;
    private String rpc;
    private String endpoint;
    private String destId;
    private String sqlId;
    private String excepType;
    private String excepInfo;
    /**
     * count and errCount are doubles, while slowCount below is a long, so copying a count into
     * slowCount needs an explicit narrowing conversion.
     */
    private double count;
    private double errCount;
    private double sumRt;
    /**
     * avgRt is stored on its own, and no method here computes it from sumRt and count. For sumRt
     * 300 and count 4 to agree with avgRt, a caller must write 75 itself.
     */
    private double avgRt;
    private String pRpc;
    private int level;
    private double qps;
    private long slowCount;
    private String grayEnv;
    private String msePid;

    public String getMsePid() {
        return msePid;
    }

    public void setMsePid(String msePid) {
        this.msePid = msePid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRpcType() {
        return rpcType;
    }

    public void setRpcType(int rpcType) {
        this.rpcType = rpcType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPpid() {
        return ppid;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getRootIp() {
        return rootIp;
    }

    public void setRootIp(String rootIp) {
        this.rootIp = rootIp;
    }

    public String getRpc() {
        return rpc;
    }

    public void setRpc(String rpc) {
        this.rpc = rpc;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDestId() {
        return destId;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public String getSqlId() {
        return sqlId;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public String getExcepType() {
        return excepType;
    }

    public void setExcepType(String excepType) {
        this.excepType = excepType;
    }

    public String getExcepInfo() {
        return excepInfo;
    }

    public void setExcepInfo(String excepInfo) {
        this.excepInfo = excepInfo;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getErrCount() {
        return errCount;
    }

    public void setErrCount(double errCount) {
        this.errCount = errCount;
    }

    public double getSumRt() {
        return sumRt;
    }

    public void setSumRt(double sumRt) {
        this.sumRt = sumRt;
    }

    public double getAvgRt() {
        return avgRt;
    }

    public void setAvgRt(double avgRt) {
        this.avgRt = avgRt;
    }

    /**
     * The accessors are named getpRpc and setpRpc, with a lower-case p after get and set.
     * java.beans introspection therefore resolves the property name pRpc, which matches the field.
     */
    public String getpRpc() {
        return pRpc;
    }

    public void setpRpc(String pRpc) {
        this.pRpc = pRpc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getQps() {
        return qps;
    }

    public void setQps(double qps) {
        this.qps = qps;
    }

    public long getSlowCount() {
        return slowCount;
    }

    public void setSlowCount(long slowCount) {
        this.slowCount = slowCount;
    }

    public String getGrayEnv() {
        return grayEnv;
    }

    public void setGrayEnv(String grayEnv) {
        this.grayEnv = grayEnv;
    }

}
