package com.sellevik.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * Hands the reply body to onResponse as a JSONObject, or null when the body is not a JSON object.
 * A body that cannot be read goes to onError.
 */
public abstract class JSONCallBack extends Callback<JSONObject> {
    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
        String body = response.body().string();
        try {
            return JSON.parseObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
