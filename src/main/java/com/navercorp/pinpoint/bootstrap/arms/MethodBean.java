/*
 * Mutable holder for one method's settings: a full method name, an enabled flag, an entry flag and
 * a tags string, read and written only through plain getters and setters that do no validation.
 */
package com.navercorp.pinpoint.bootstrap.arms;

/**
 * Method Bean Entity
 */
public class MethodBean {
    /**
     * Method full path
     */
    private String methodFullName;
    /**
     * Whether this method is enabled
     */
    private boolean enable;
    /**
     * Whether entry method
     */
    private boolean entry;
    /**
     * Tags of the method
     */
    private String tags;

    public String getMethodFullName() {
        return methodFullName;
    }

    public void setMethodFullName(String methodFullName) {
        this.methodFullName = methodFullName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEntry() {
        return entry;
    }

    public void setEntry(boolean entry) {
        this.entry = entry;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Tags are kept as one unparsed string; nothing here splits, trims or checks it for null.
     */
    public void setTags(String tags) {
        this.tags = tags;
    }
}
