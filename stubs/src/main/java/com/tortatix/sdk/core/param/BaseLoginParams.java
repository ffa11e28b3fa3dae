package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * Stand-in for the host core SDK's sign-in parameters: the channel's user id and token, plus what
 * the channel adds to the core's sign-in request.
 */
public abstract class BaseLoginParams {

    protected String channelUid;
    protected String channelToken;

    public void setBasicParams(String channelUid, String channelToken) {
        this.channelUid = channelUid;
        this.channelToken = channelToken;
    }

    /**
     * Puts the channel's fields into the sign-in request and returns it.
     */
    public abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);
}
