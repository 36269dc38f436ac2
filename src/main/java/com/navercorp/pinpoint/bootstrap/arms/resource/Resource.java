package com.navercorp.pinpoint.bootstrap.arms.resource;

import lombok.Data;

/**
 * Key of a tracked pooled resource; equal ids mean the same resource.
 */
@Data
public class Resource {
    private final String id;

    public Resource(String id) {
        this.id = id;
    }
}
