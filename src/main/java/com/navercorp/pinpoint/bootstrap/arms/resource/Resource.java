package com.navercorp.pinpoint.bootstrap.arms.resource;

import lombok.EqualsAndHashCode;

/**
 * Key of a tracked pooled resource; equal ids mean the same resource.
 */
@EqualsAndHashCode
public class Resource {
    /**
     * This is the only field the generated equals and hashCode compare, and null is allowed.
     */
    private final String id;

    public Resource(String id) {
        this.id = id;
    }
}
