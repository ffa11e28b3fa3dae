package com.tortatix.sdk.core.task;

/**
 * Stand-in for the host core SDK's sign-in task; only its callback is used.
 */
public class LoginTask {

    /**
     * Answer of the core's sign-in.
     */
    public interface LoginCallBack {

        void succeed(String message);

        void failed(String message);
    }
}
