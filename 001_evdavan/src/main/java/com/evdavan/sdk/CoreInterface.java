package com.evdavan.sdk;

/**
 * Marks the classes that make up the SDK's game-facing core.
 */
public interface CoreInterface {
}
