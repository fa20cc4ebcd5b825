package com.evsatro.updatehelper;

import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;

/**
 * Settings of the location upload (HttpGetUtils.postRequestUseFile), and the update and hint
 * constants.
 * appName is read from the application instance when this class is first loaded, so that instance
 * must exist before any member here is touched; netDisconnectHint embeds it.
 */
public class Global {

	/** Whether the upload reads the server's answer; when false every upload counts as failed. */
	public static boolean isConsiderUploadLocationFails = true;

	/**项目名称*/
	public static final String appName = RunFastApplication.getAppInstance().getString(R.string.simple_app_name);

	/** 是否为调试模式 */
	public static boolean debug = false;

	/** 检察是否有新版本 */
	public static final int CHECKHASNEWSVERSION = 2011;

	/** 检查无可用新版本 */
	public static final int CHECKNOTHASNEWSVERSION = 2012;

	/** 下载更新文件失败 */
	public static final int DOWNLOADUPDATEFAIL = 2009;

	/** 下载更新文件成功 */
	public static final int DOWNLOADUPDATESUCCESS = 2008;

	/** 更新文件进度更新 */
	public static final int PROGRESSUPDATE = 2014;

	/** 存储空间不足，请清理空间*/
	public static final int NOTENOUGHSTORAGESPACE = 2010;

	/** 保存资源存储路径 */
	public static final String resorceSaveSegmentPath = "kitchen";

	/** 网络未连接 */
	public static final int NOT_CONNECTE_NETWORK = 1009;

	/** 不支持这种图片格式**/
	public static final String imageFormatNotSupport = "不支持这种图片格式，请选择jpg格式的图片";
	
	/** 网络连接请求语 */
	public static final String netDisconnectHint = "请连接网络，" + "\"" + appName + "\"正常工作需要网络";
	
	/** sdcard 不可用 */
	public static final String SDNotAccess = "手机上的存储卡不能访问";
}
