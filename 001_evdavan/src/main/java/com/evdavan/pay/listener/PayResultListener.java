/*
 * Game callback receiving PaySdk's codes 0, 1, 2 and 3.
 */
package com.evdavan.pay.listener;

public interface PayResultListener {
    void onResult(int resultCode);
}
