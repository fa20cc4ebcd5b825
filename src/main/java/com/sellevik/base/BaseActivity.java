package com.sellevik.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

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

/**
 * Base of the screens: onCreate calls initView (which sets the content view), then initVariables,
 * then fetchData. Requests made with doHttp and tagged with the screen's class are cancelled when
 * it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initVariables();
        fetchData();
    }

    protected abstract void initView();

    protected abstract void initVariables();

    protected abstract void fetchData();

    /**
     * Sends params with the common headers; the reply parsed as JSON, or null when the request
     * fails, goes to onHttpRequest with requestCode.
     */
    protected void doHttp(final int requestCode, HttpMethod method, String url, Map<String, String> params, Object tag) {
        JSONCallBack callBack = new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onHttpRequest(requestCode, null);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                onHttpRequest(requestCode, response);
            }
        };
        send(method, url, params, tag, callBack);
    }

    /** Sends params by method with the common headers; BaseFragment.doHttp sends through it too. */
    static void send(HttpMethod method, String url, Map<String, String> params, Object tag, JSONCallBack callBack) {
        OkHttpRequestBuilder<?> builder = method == HttpMethod.GET ? OkHttpUtils.get() : OkHttpUtils.post();
        builder.url(url).headers(CommonUtils.getHeader()).params(params).tag(tag).build().execute(callBack);
    }

    /**
     * Reply of doHttp. Screens that send requests override it; by default a failure or a refusal is
     * shown as a toast.
     */
    protected void onHttpRequest(int requestCode, JSONObject response) {
        if (response == null) {
            CommonUtils.toast("网络异常");
        } else if (response.getIntValue("code") != 200) {
            CommonUtils.toast(response.getString("message"));
        }
    }

    protected void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
        }
        loadingDialog.show();
    }

    protected void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        OkHttpUtils.getInstance().cancelTag(getClass());
        super.onDestroy();
    }
}
