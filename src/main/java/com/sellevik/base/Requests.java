package com.sellevik.base;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.http.HttpMethod;
import com.sellevik.http.JSONCallBack;
import com.sellevik.utils.CommonUtils;
import com.sellevik.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import java.util.Map;

import okhttp3.Call;

/** What BaseActivity and BaseFragment share: doHttp's request and callback, the default reply and the progress dialog. */
final class Requests {
    /** The onHttpRequest of a screen or fragment. */
    interface Receiver {
        void onHttpRequest(int requestCode, JSONObject response);
    }

    private Requests() {
    }

    /**
     * Sends params by method with the common headers; the reply parsed as JSON, or null when the
     * request fails, goes to receiver with requestCode.
     */
    static void send(final int requestCode, HttpMethod method, String url, Map<String, String> params, Object tag, final Receiver receiver) {
        OkHttpRequestBuilder<?> builder = method == HttpMethod.GET ? OkHttpUtils.get() : OkHttpUtils.post();
        builder.url(url).headers(CommonUtils.getHeader()).params(params).tag(tag).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                receiver.onHttpRequest(requestCode, null);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                receiver.onHttpRequest(requestCode, response);
            }
        });
    }

    /** The default reply: a failure or a refusal is shown as a toast. */
    static void toastFailure(JSONObject response) {
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        }
    }

    /** Shows dialog, made for context when there is none yet, and returns it. */
    static LoadingDialog show(LoadingDialog dialog, Context context) {
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.loading_dialog);
        }
        dialog.show();
        return dialog;
    }

    static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
