package com.evsatro.myview;

import android.content.Context;

import com.sellevik.views.LoadingDialog;

/**
 * The loading box of the old screens, the same as the new screens' LoadingDialog.
 */
public class CustomProgressDialog extends LoadingDialog {

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
