package com.evsatro.updatehelper;

/**
 * Settings of the location upload (HttpGetUtils.postRequestUseFile).
 */
public class Global {

	/** Whether the upload reads the server's answer; when false every upload counts as failed. */
	public static boolean isConsiderUploadLocationFails = true;
}
