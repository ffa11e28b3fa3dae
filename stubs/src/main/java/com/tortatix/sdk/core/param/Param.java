package com.tortatix.sdk.core.param;

/**
 * Stand-in for the host core SDK's config value: the text from the config file, read as the type
 * the channel asks for.
 */
public class Param {

    private final String value;

    public Param(String value) {
        this.value = value;
    }

    public int getIntValue() {
        return Integer.parseInt(value);
    }

    public String getStringValue() {
        return value;
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }

    public float getFloatValue() {
        return Float.parseFloat(value);
    }
}
