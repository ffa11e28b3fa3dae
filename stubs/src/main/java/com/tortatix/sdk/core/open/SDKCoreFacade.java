package com.tortatix.sdk.core.open;

import android.app.Activity;

import com.google.gson.Gson;
import com.tortatix.sdk.core.param.BaseLoginParams;
import com.tortatix.sdk.core.task.LoginTask;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Stand-in for the host core SDK's facade and its sign-in: the request is what the channel's
 * login params put into an empty map, plus the login scheme version. The sign-in succeeds, and
 * answers with the request as JSON, only when it carries a UID and a platToken.
 */
public final class SDKCoreFacade {

    private static final SDKCoreFacade INSTANCE = new SDKCoreFacade();

    private String loginSchemeVersion;

    private SDKCoreFacade() {
    }

    public static SDKCoreFacade getInstance() {
        return INSTANCE;
    }

    public void setLoginSchemeVersion(String loginSchemeVersion) {
        this.loginSchemeVersion = loginSchemeVersion;
    }

    public void loginCommonSDK(Activity activity, BaseLoginParams params, LoginTask.LoginCallBack callBack) {
        HashMap<String, String> request = params.addExtraParams(new HashMap<String, String>());
        request.put("loginSchemeVersion", loginSchemeVersion);
        String answer = new Gson().toJson(new TreeMap<String, String>(request));
        if (isEmpty(request.get("UID")) || isEmpty(request.get("platToken"))) {
            callBack.failed("sign-in lacks UID or platToken: " + answer);
        } else {
            callBack.succeed(answer);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
