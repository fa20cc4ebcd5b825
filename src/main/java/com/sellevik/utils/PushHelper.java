/*
 * Keeps the device's JPush tags in step with the server's topic list. setTags fetches topics from
 * GET_COURIER_TOPIC with the headers of CommonUtils.getHeader, stores the raw JSON array in
 * preferences and in RunFastApplication.topics, then replaces the device tags with that set.
 * cleanTags removes all tags without a network call. Both pass the same sequence number to
 * TagAliasOperatorHelper.
 */
package com.sellevik.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.jpush.TagAliasOperatorHelper;
import com.sellevik.app.RunFastApplication;
import com.sellevik.http.UrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public class PushHelper {

    private PushHelper() {}
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static PushHelper instance = null;

    public static PushHelper getInstance() {
        if (instance == null) {
            synchronized (PushHelper.class) {
                if (instance == null) {
                    instance = new PushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 设置极光推送标签
     */
    public void setTags() {
        OkHttpUtils.get()
                .url(UrlConstants.GET_COURIER_TOPIC)
                .headers(CommonUtils.getHeader())
                .build()
                .execute(new StringCallback() {
                    // Network failures are ignored, leaving the stored topics and current tags as
                    // they were.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            List list = new ArrayList();
                            // A missing code field unboxes null and throws. That, and any parse
                            // error, lands in the catch below, so nothing is stored or tagged.
                            if (jsonObject.getInteger("code") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                SharedPreferenceUtil.putString("topics", data.toString());
                                RunFastApplication.topics = data.toString();
                                for (int index = 0; index < data.size(); index++) {
                                    list.add(data.getString(index));
                                }
                                // The set drops duplicate topics before they are sent as tags.
                                Set<String> tagList = new HashSet<>(list);
                                TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                // ACTION_SET replaces the whole tag set, so topics dropped by the
                                // server are removed from the device.
                                tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                                tagAliasBean.tags = tagList;
                                tagAliasBean.isAliasAction = false;

                                int sequence = 100;
                                Context context = RunFastApplication.getAppInstance();

                                TagAliasOperatorHelper.getInstance().handleAction(context, sequence, tagAliasBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 清除极光推送标签
     */
    public void cleanTags() {
        // ACTION_CLEAN needs no tags, so only the action and the non-alias flag are set.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_CLEAN;
        tagAliasBean.isAliasAction = false;

        int sequence = 100;
        Context context = RunFastApplication.getAppInstance();

        TagAliasOperatorHelper.getInstance().handleAction(context, sequence, tagAliasBean);
    }
}
