/*
 * Sends HTTP requests to server addresses that first pass through ServerSetting.redirect, and
 * returns either the response text or a success flag. The GET and form-POST helpers share the same
 * header set, including a bearer token read from RunFastApplication.token, which is reloaded from
 * shared preferences and cached back into that static field whenever it is empty. Each response is
 * decoded as UTF-8, gunzipped when the server reports gzip encoding, and joined into one string.
 * The file helper posts a multipart body and reports success only from a JSON reply code. Every
 * method swallows exceptions and falls back to an empty string or false.
 */
package com.evsatro.updatehelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;
import com.sellevik.http.ServerSetting;
import com.sellevik.utils.SharedPreferenceUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpGetUtils {

	/**
	 * Equals the system broadcast action that is sent when network connectivity changes.
	 */
	public static final String netAction = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Returns true only when the connectivity service exists and an active network reports itself
	 * available; a missing network or any exception gives false.
	 */
	public static boolean isOpenNetwork(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(null!=connManager&&connManager.getActiveNetworkInfo() != null)
				return connManager.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Writes args as the raw form body and returns the whole reply; any failure, including an
	 * error status that makes getInputStream throw, returns the empty string.
	 */
	public static String getURLResponsePost(String url, String args) {// 向服务器提交数据, 并返回字符串

		String resultStr = "";
		HttpURLConnection conn = null;
		URL requestUrl = null;
		DataOutputStream printWriter = null;
		try {
			requestUrl = new URL(ServerSetting.redirect(url));

			conn = (HttpURLConnection) requestUrl.openConnection();
			if (conn == null) {
				return resultStr;
			}
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true); // 自动处理重定向
			conn.setRequestMethod("POST"); // post方式
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

			// An empty in-memory token is reloaded from preferences and stored back in the static
			// field, so later calls skip the lookup; the header is sent either way.
			if(!TextUtils.isEmpty(RunFastApplication.token)){
				conn.setRequestProperty("Authorization", "Bearer " + RunFastApplication.token);
			} else{
				RunFastApplication.token = SharedPreferenceUtil.getString("token");
				conn.setRequestProperty("Authorization", "Bearer " + RunFastApplication.token);
			}
			
			conn.setRequestProperty("Device", "Android");
			conn.setRequestProperty("Version", "2.4.8");
			conn.setRequestProperty("OEM", RunFastApplication.getAppInstance().getResources().getString(R.string.oem));
			conn.connect();
			// The body can only be written after setDoOutput(true) and before the response is
			// read.
			printWriter = new DataOutputStream(conn.getOutputStream());
			printWriter.write(args.getBytes());
			printWriter.flush();
			InputStream inStream = conn.getInputStream();
			BufferedReader bufferedReader = null;
			String charset = "utf-8";
			String ce = conn.getContentEncoding();
			InputStreamReader iStreamReader = null;
			// The stream is unwrapped with GZIPInputStream only when the server labels the reply
			// gzip; otherwise it is read as plain UTF-8.
			if (ce != null && ce.equalsIgnoreCase("gzip")) {
				GZIPInputStream gzipStream = new GZIPInputStream(inStream);
				iStreamReader = new InputStreamReader(gzipStream, charset);
			} else {
				iStreamReader = new InputStreamReader(inStream, charset);
			}

			bufferedReader = new BufferedReader(iStreamReader);
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// readLine strips line terminators, so a reply of "{" newline "}" comes back as "{}".
			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(line);
			}
			resultStr = buffer.toString();
			printWriter.close();
			printWriter = null;
			bufferedReader.close();
			bufferedReader = null;
			conn.disconnect();
			conn = null;
		} catch (Exception mue) {
		}

		return resultStr;
	}

	/**
	 * Issues a GET with the same headers as the POST helper and returns the body, or the empty
	 * string on a non-200 status or any exception.
	 */
	public static String getRequestGet(String url) {

		String resultStr = "";
		HttpURLConnection conn = null;
		InputStream input = null;
		try {
			URL requestUrl = new URL(ServerSetting.redirect(url));
			conn = (HttpURLConnection) requestUrl.openConnection();
			if (conn == null) {
				return resultStr;
			}
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(21 * 1000);
			// These are JVM-wide properties, so they change the default timeouts for the whole
			// process, not just this connection.
			System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
			System.setProperty("sun.net.client.defaultReadTimeout", "30000");
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if(!TextUtils.isEmpty(RunFastApplication.token)){
				conn.setRequestProperty("Authorization", "Bearer " + RunFastApplication.token);
			} else{
				RunFastApplication.token = SharedPreferenceUtil.getString("token");
				conn.setRequestProperty("Authorization", "Bearer " + RunFastApplication.token);
			}
			conn.setRequestProperty("Device", "Android");
			conn.setRequestProperty("Version", "2.4.8");
			conn.setRequestProperty("OEM", RunFastApplication.getAppInstance().getResources().getString(R.string.oem));

			conn.setRequestMethod("GET");

			conn.connect();

			input = conn.getInputStream();

			// Any status other than 200, even another success code such as 204, returns the empty
			// string without reading the body.
			if(200 != conn.getResponseCode())
				return resultStr;

			BufferedReader bufferedReader = null;
			String charset = "utf-8";
			String ce = conn.getContentEncoding();
			InputStreamReader iStreamReader = null;
			if (ce != null && ce.equalsIgnoreCase("gzip")) {
				GZIPInputStream gzipStream = new GZIPInputStream(input);
				iStreamReader = new InputStreamReader(gzipStream, charset);
			} else {
				iStreamReader = new InputStreamReader(input, charset);
			}

			bufferedReader = new BufferedReader(iStreamReader);
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(line);
			}
			resultStr = buffer.toString();

		} catch (Exception e) {
		} finally {
			// Only the input stream is closed here; the connection object is left to the platform.
			try {
				if(null != input )
					input.close();
				input = null;
			} catch (Exception e) {
			}
		}

		return resultStr;
	}

	/**
	 * Uploads the file at sPath as a multipart form and returns true only when the server replies
	 * 200 with JSON code 100; a missing or empty file returns false before any connection is
	 * opened.
	 */
	public static boolean postRequestUseFile(final String sPath) {// 上传一个文件,并把返回值转为json

		URL requestUrl = null;

		boolean isSuccess = false;

		// Each part starts with "--" plus this boundary, and the body ends with "--" plus the
		// boundary plus "--".
		String boundary = "------formboundary";
		String end = "\r\n";
		String twoHyphens = "--";
		String conentType = "multipart/form-data;boundary=" + boundary;

		HttpURLConnection conn = null;
		InputStream input = null;
		DataOutputStream dos = null;
		try {
			requestUrl = new URL(ServerSetting.redirect("https://api.delivery.example/Common/CourierMap/upload"));
			File file = new File(sPath);
			if (!file.exists() || file.length() == 0)
				return isSuccess;

			// The head holds a pointColumn text field naming the columns, then the file part
			// header, whose filename is the text after the last "/" in sPath.
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(twoHyphens).append(boundary).append(end);
			strBuilder.append("Content-Disposition: form-data; name=\"pointColumn\"").append(end).append(end);
			strBuilder.append("longitude,latitude,user_id,log_time").append(end);
			strBuilder.append(twoHyphens).append(boundary).append(end);
			strBuilder.append("Content-Disposition: form-data; name=\"").append("file")
					.append("\"; filename=\"").append(sPath.substring(sPath.lastIndexOf("/") + 1)).append("\"")
					.append("\r\n");
			strBuilder.append("Content-Type: application/vnd.ms-excel").append("\r\n");
			strBuilder.append("\r\n");
			byte[] head = strBuilder.toString().getBytes("UTF-8");
			StringBuilder strBuilder2 = new StringBuilder();
			strBuilder2.append(end + twoHyphens).append(boundary).append(twoHyphens).append(end);
			byte[] foot = strBuilder2.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(21 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); // post方式
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", conentType);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			// The length must equal the bytes actually written: for example, a 300-byte head, a
			// 10,000-byte file and a 25-byte foot give 10,325, so the file must not change between
			// this line and the upload loop.
			conn.setRequestProperty("Content-Length", String.valueOf(head.length + file.length() + foot.length));
			
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024 * 8];
			dos.write(head);

			int len = 0;
			// Copies the file in chunks of up to 8 KB between the head and the foot.
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			dos.write(foot);

			is.close();
			dos.flush();
			dos.close();

			input = conn.getInputStream();
			// When the status is not 200 or Global.isConsiderUploadLocationFails is false, the
			// stream is closed and false is returned without reading the reply.
			if (200 != conn.getResponseCode() || !Global.isConsiderUploadLocationFails) {
				input.close();
				return isSuccess;
			}

			InputStreamReader iStreamReader = null;
			String ce = conn.getContentEncoding();
			if (ce != null && ce.equalsIgnoreCase("gzip")) {
				GZIPInputStream gzipStream = new GZIPInputStream(input);
				iStreamReader = new InputStreamReader(gzipStream, "utf-8");
			} else {
				iStreamReader = new InputStreamReader(input, "utf-8");
			}

			BufferedReader br = new BufferedReader(iStreamReader);
			// Only the first line of the reply is parsed; if it is not a JSON object, the cast
			// throws and the method returns false.
			String sLine = br.readLine();

			JSONTokener jsonTokener = new JSONTokener(sLine);
			JSONObject rootObject = (JSONObject) jsonTokener.nextValue();

			// getInt throws when "code" is absent, which also ends in false.
			if (rootObject != null && rootObject.getInt("code") == 100)
				isSuccess = true;

			input.close();

		} catch (Exception e) {
		}

		return isSuccess;
	}
}
