/*
 * Creating an instance registers the single PaySdk with AccountManager, replacing any pay API it
 * held before.
 */
package com.evdavan.pay;

import com.evdavan.sdk.AccountManager;

/**
 * Plugs the pay library into the SDK: its creation makes PaySdk the SDK's pay API.
 */
public final class PayBootstrap {

    public PayBootstrap() {
        AccountManager.getInstance().setPayApi(PaySdk.getInstance());
    }
}
