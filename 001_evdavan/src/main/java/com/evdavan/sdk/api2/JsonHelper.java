package com.evdavan.sdk.api2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.cache.ForumManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

	public static <T> T fromJson(String json, TypeToken<T> type) throws JSONException {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.fromJson(json, type.getType());
    }
	
	protected static void updatePmSetting(Context context, JSONObject object) throws JSONException {
        // 解析私信设置
        int newPm = object.getInt("member_newpm");
        // A member_newpm of 0 sets the new-message state to false, any other number to true. A
        // missing or non-numeric value throws JSONException.
        if (newPm == 0) {
            ForumManager.getInstance().setNewMessageState(context, false);
        } else {
        	ForumManager.getInstance().setNewMessageState(context, true);
        }
    }
}
