package com.evdavan.sdk;

/**
 * Marks classes whose names and members must survive obfuscation, since games call them by name.
 */
public interface Proguard {
}
