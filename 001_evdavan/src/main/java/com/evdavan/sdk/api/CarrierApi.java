/*
 * Declares two carrier operations: charging a traffic packet and setting carrier payment
 * parameters.
 */
package com.evdavan.sdk.api;

import android.content.Context;

public interface CarrierApi {

    void chargeTrafficPacket(Context context);

    void initUnicomPayParams(String softCode, String keys,
            String company, String gameName);
}
