package com.evsatro.jpush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.sellevik.activities.PhoneSetUpActivity;
import com.sellevik.utils.SharedPreferenceUtil;

/**
 * Asks the merchant to let the app's notifications through, so new orders are not missed.
 */
public class PushHelper {
	private Context mContext;

	public PushHelper(Context context) {
		mContext = context;
	}

	/**
	 * "去设置" opens the push setting screen and marks "havesetphone", as the settings row does, so
	 * the question is not asked again; "以后再说" asks again on the next start.
	 */
	public void showDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("通知设置")
				.setMessage("为了及时收到来单通知，请允许本应用显示通知")
				.setPositiveButton("去设置", (dialog, which) -> {
					mContext.startActivity(new Intent(mContext, PhoneSetUpActivity.class));
					SharedPreferenceUtil.putBoolean("havesetphone", true);
					dialog.dismiss();
				})
				.setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
				.show();
	}
}
