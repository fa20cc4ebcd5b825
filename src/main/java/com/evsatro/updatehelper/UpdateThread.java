package com.evsatro.updatehelper;

import android.os.Handler;

import com.sellevik.http.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update into the given folder, under the last part of its address. Sends
 * PROGRESSUPDATE with arg1 = percent while it runs, then DOWNLOADUPDATESUCCESS with obj = the
 * file's path; NOTENOUGHSTORAGESPACE when the folder has no room for it, DOWNLOADUPDATEFAIL on any
 * other failure.
 */
public class UpdateThread extends Thread {
	private Handler mHandler;
	private String mUrl;
	private String mDir;

	public UpdateThread(Handler handler, String url, String downloadDir) {
		mHandler = handler;
		mUrl = url;
		mDir = downloadDir;
	}

	@Override
	public void run() {
		try {
			File dir = new File(mDir);
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.redirect(mUrl)).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			long length = conn.getContentLength();
			if (length > 0 && dir.getUsableSpace() < length) {
				conn.disconnect();
				mHandler.sendEmptyMessage(Global.NOTENOUGHSTORAGESPACE);
				return;
			}
			String path = new URL(mUrl).getPath();
			File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			long done = 0;
			int percent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (length > 0 && done * 100 / length != percent) {
					percent = (int) (done * 100 / length);
					mHandler.obtainMessage(Global.PROGRESSUPDATE, percent, 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			if (percent < 100) {
				mHandler.obtainMessage(Global.PROGRESSUPDATE, 100, 0).sendToTarget();
			}
			mHandler.obtainMessage(Global.DOWNLOADUPDATESUCCESS, file.getAbsolutePath()).sendToTarget();
		} catch (Exception e) {
			mHandler.sendEmptyMessage(Global.DOWNLOADUPDATEFAIL);
		}
	}
}
