/*
 * Game callback PaySdk calls when the user leaves the pay page.
 */
package com.evdavan.pay.listener;

public interface PayCancelListener {
    void onCancel();
}
