package com.evsatro.updatehelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Asks the update address for the newest version. The reply is {code, data: {version, url, des}}.
 * A newer version than the running one sends CHECKHASNEWSVERSION with obj = the download address
 * and "des" = what is new; anything else sends CHECKNOTHASNEWSVERSION.
 */
public class CheckUpdateThread extends Thread {
	private Handler mHandler;
	private String mVersion;
	private String mUrl;

	public CheckUpdateThread(Handler handler, String version, String url) {
		mHandler = handler;
		mVersion = version;
		mUrl = url;
	}

	@Override
	public void run() {
		try {
			JSONObject root = new JSONObject(HttpGetUtils.getRequestGet(mUrl));
			JSONObject data = root.getJSONObject("data");
			if (root.getInt("code") == 200 && isNewer(data.getString("version"), mVersion)) {
				Message msg = mHandler.obtainMessage(Global.CHECKHASNEWSVERSION, data.getString("url"));
				Bundle bundle = new Bundle();
				bundle.putString("des", data.optString("des"));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
		}
		mHandler.sendEmptyMessage(Global.CHECKNOTHASNEWSVERSION);
	}

	/** Compares dotted version numbers part by part: "2.10.0" is newer than "2.9.1". */
	private static boolean isNewer(String newest, String current) {
		String[] a = newest.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
