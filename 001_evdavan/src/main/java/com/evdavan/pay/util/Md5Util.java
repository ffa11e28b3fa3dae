package com.evdavan.pay.util;

/**
 * throw new UnsupportedOperationException("scaffold"); md5
 */
public final class Md5Util {

    public static String md5(String text) {
        throw new UnsupportedOperationException("scaffold");
    }
}
