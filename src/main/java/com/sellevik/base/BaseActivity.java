package com.sellevik.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.sellevik.http.HttpMethod;
import com.sellevik.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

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
    protected void doHttp(int requestCode, HttpMethod method, String url, Map<String, String> params, Object tag) {
        Requests.send(requestCode, method, url, params, tag, this::onHttpRequest);
    }

    /**
     * Reply of doHttp. Screens that send requests override it; by default a failure or a refusal is
     * shown as a toast.
     */
    protected void onHttpRequest(int requestCode, JSONObject response) {
        Requests.toastFailure(response);
    }

    protected void showProgressDialog() {
        loadingDialog = Requests.show(loadingDialog, this);
    }

    protected void dismissProgressDialog() {
        Requests.dismiss(loadingDialog);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        OkHttpUtils.getInstance().cancelTag(getClass());
        super.onDestroy();
    }
}
