/*
 * Implements the carrier API by forwarding calls: the traffic-packet charge opens CooperationPage
 * inside CooperationActivity, and the Unicom pay parameters go to the PaySdk singleton unchanged.
 */
package com.evdavan.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.evdavan.pay.PaySdk;
import com.evdavan.sdk.ui.cooperation.CooperationActivity;
import com.evdavan.sdk.ui.cooperation.CooperationPage;

public final class CooperationController implements CarrierApi {


    @Override
    public void chargeTrafficPacket(Context context) {
        Intent intent = CooperationActivity.createIntent(context, CooperationPage.class);
        context.startActivity(intent);
    }

    @Override
    public void initUnicomPayParams(String softCode, String keys, String company, String gameName) {
        PaySdk.getInstance().initUnicomPayParams(softCode, keys, company, gameName);
    }
}
