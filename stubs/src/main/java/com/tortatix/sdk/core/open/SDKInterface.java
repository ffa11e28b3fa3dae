package com.tortatix.sdk.core.open;

/**
 * Stand-in for the host core SDK's game-facing callbacks.
 */
public interface SDKInterface {

    /**
     * Told when the core has done its part of an Activity lifecycle call.
     */
    interface CompleteCallBack {

        void onComplete();
    }

    /**
     * The game's listener: gets every result a channel reports, by the name of the report
     * (initSucceed, loginSucceed, loginFailed, loginCancelled, logoutSucceed, payOrdered,
     * paySucceed, payFailed) and its message.
     */
    interface ResultListener {

        void onResult(String result, String message);
    }
}
