/*
 * Pairs a source resource id with a source tier. Both are set only by the constructor and exposed
 * through final getters and a bracketed toString.
 */
package com.navercorp.pinpoint.bootstrap.context;

public class SourceMetadata {

    private String srcResourceId;
    private String srcTier;
    
    public SourceMetadata(String srcResourceId, String srcTier){
        this.srcResourceId = srcResourceId;
        this.srcTier = srcTier;
    }

    public final String getSrcResourceId() {
        return srcResourceId;
    }

    public final String getSrcTier() {
        return srcTier;
    }

    @Override
    public final String toString() {
        return "SourceMetadata [srcResourceId=" + srcResourceId + ", srcTier=" + srcTier + "]";
    }
    
}
