package com.evdavan.sdk.api2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.cache.ForumManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

	public static <T> T fromJson2(String json, TypeToken<T> type) throws JSONException {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.fromJson(json, type.getType());
    }
	
	protected static void updatePmSetting(Context context, JSONObject object) throws JSONException {
        // 解析私信设置
        int needClear = object.getInt("member_newpm");
        // A member_newpm of 0 clears with false, and any other number clears with true. A missing
        // or non-numeric value throws JSONException.
        if (needClear == 0) {
            ForumManager.getInstance().clearForumData(context, false);
        } else {
        	ForumManager.getInstance().clearForumData(context, true);
        }
    }
}
