/*
 * Holds string constants only; the private constructor blocks instances.
 */
package com.evdavan.sdk.datacache;

/**
 * Groups of entries inside a cache.
 */
public final class CacheKeys {

    public static final String HEAD_IMAGE = "head_image";

    private CacheKeys() {
    }
}
