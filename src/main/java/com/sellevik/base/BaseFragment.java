package com.sellevik.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.sellevik.http.HttpMethod;
import com.sellevik.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

/**
 * Base of the fragments: the first onCreateView calls initViews (which sets view), then
 * initVariables, then fetchData; the view is kept, so a page whose view is rebuilt is not set up
 * twice. onVisibleToUserChanged tells when the fragment comes into or leaves the user's sight
 * (pager page, hide/show, resume/pause, and the same for its parent), once its view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected View view;
    protected Activity mActivity;
    protected LoadingDialog loadingDialog;
    private boolean visibleToUser = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            initViews(inflater, container, savedInstanceState);
            initVariables();
            fetchData();
        }
        return view;
    }

    protected abstract void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initVariables();

    protected abstract void fetchData();

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * Subclasses that override it call super, which keeps isVisibleToUser up to date.
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        visibleToUser = isVisibleToUser;
    }

    private void checkVisibility(boolean invokeInResumeOrPause) {
        Fragment parent = getParentFragment();
        boolean parentVisible = parent instanceof BaseFragment ? ((BaseFragment) parent).isVisibleToUser()
                : parent == null || !parent.isHidden() && parent.getUserVisibleHint();
        boolean visible = view != null && isResumed() && !isHidden() && getUserVisibleHint() && parentVisible;
        if (visible != visibleToUser) {
            onVisibleToUserChanged(visible, invokeInResumeOrPause);
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).checkVisibility(invokeInResumeOrPause);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        checkVisibility(true);
    }

    /**
     * Sends params with the common headers; the reply parsed as JSON, or null when the request
     * fails, goes to onHttpRequest with requestCode.
     */
    protected void doHttp(int requestCode, HttpMethod method, String url, Map<String, String> params, Object tag) {
        Requests.send(requestCode, method, url, params, tag, this::onHttpRequest);
    }

    /**
     * Reply of doHttp. Fragments that send requests override it; by default a failure or a refusal
     * is shown as a toast.
     */
    protected void onHttpRequest(int requestCode, JSONObject response) {
        Requests.toastFailure(response);
    }

    protected void showProgressDialog() {
        loadingDialog = Requests.show(loadingDialog, mActivity);
    }

    protected void dismissProgressDialog() {
        Requests.dismiss(loadingDialog);
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        OkHttpUtils.getInstance().cancelTag(getClass());
        super.onDestroy();
    }
}
