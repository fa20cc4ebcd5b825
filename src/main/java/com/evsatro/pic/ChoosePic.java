/*
 * Lets the user take or pick a photo, crop it square and upload it as Base64, then reports the
 * result on EventBus. getPic shows a camera or album dialog, and the host Activity must pass its
 * onActivityResult calls to this object. Those calls chain a camera or gallery result into a crop
 * that writes to a fixed file, and then the crop result into setPicToView. That method loads the
 * cropped bitmap and, on a new thread, compresses, encodes and POSTs it to uploadUrl with mstype
 * as scope, then posts the returned data string, or an empty one, under the key that flag selects.
 */
package com.evsatro.pic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.model.MessageEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePic implements Handler.Callback {
	/**
	 * Picks the event key for the upload result: 0 posts to PersonalInfoActivity.setAvatar, 1 to
	 * SelfEntryFragment.setPic, and any other value posts nothing.
	 */
	private  int flag;

	/**
	 * Bound to the looper of the thread that constructs this object, with this object as its
	 * callback.
	 */
	private final Handler upLoadhand = new Handler(this);
	String[] arrayString = { "拍照", "相册" };
	String title = "上传照片";
	String uploadUrl = "https://uploads.example/uploadForKindeditor.php";
	String filename = "照片";
	private Activity mcontext;
	private String mstype;
	private String muri = "content://media/external/images/media/36529";
	/**
	 * The file name is fixed when the object is built, so for the instance's lifetime the camera
	 * always writes to this one file and the crop always reads from it.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/** 使用相机拍摄 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/** 从相册中选择 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 裁剪结果 */
	private static final int PHOTO_REQUEST_CUT = 3;
	private File sdcardTempFile;

	private Uri imageUri = null;

	/**
	 * Crop output target; startPhotoZoom stores it in imageUri and setPicToView reads the cropped
	 * image back from it.
	 */
	private static final String IMAGE_FILE_LOCATION = "file://"
			+ Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";



	/**
	 * A null uploadUrl keeps the default; a null mstype leaves the field null.
	 */
	public ChoosePic(Activity mcontext, String uploadUrl, String mstype,int flag) {
		this.mcontext = mcontext;
		if (uploadUrl != null) {
			this.uploadUrl = uploadUrl;
		}
		if (mstype != null) {
			this.mstype = mstype;
		}
		this.flag = flag;
	}

	public boolean checkSD() {
		boolean res = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			res = true;
		return res;
	}

	@Override
	public boolean handleMessage(Message message) {
		// A non-null obj counts as success and shows one toast, otherwise the failure toast;
		// returning false lets the Handler's own handleMessage run as well.
		if (message.obj != null) {
			new BitmapDrawable((Bitmap) message.obj);
			Toast.makeText(mcontext, "获得图片并且头像上传成功", 3).show();
		} else {
			Toast.makeText(mcontext, "获得图片，但是头像上传失败，请注意配置图片上传地址", 3)
					.show();
		}
		return false;
	}

	/**
	 * Offers camera or album only when external storage is mounted, since the camera and crop
	 * outputs are files there.
	 */
	public void getPic() {
		if (checkSD())
			AndroidClass.getListDialogBuilder(mcontext, arrayString, title, onDialogClick)
					.show();
		else
			Toast.makeText(mcontext, "没有sd卡，请检查后再试", Toast.LENGTH_LONG).show();
	}

	/**
	 * Positions follow arrayString: 0 opens the camera and 1 the album; any other position does
	 * nothing.
	 */
	DialogInterface.OnClickListener onDialogClick = (dialog, selPos) -> {
		switch (selPos) {
			case 0:
				startCamearPicCut(dialog);
				break;
			case 1:
				startImageCaptrue(dialog);
				break;


		}
	};

	/*
	 * 拍照
	 *
	 */
	private void startCamearPicCut(DialogInterface dialog) {
		if (dialog != null)
			dialog.dismiss();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false); // 不全屏
		intent.putExtra("showActionIcons", false);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		// The result arrives through the host's call to onActivityResult with
		// PHOTO_REQUEST_TAKEPHOTO; the photo itself is in tempFile, not in the returned Intent.
		mcontext.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	/*
	 * 从相册选择照片
	 *
	 */
	private void startImageCaptrue(DialogInterface dialog) {
		if (dialog != null)
			dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		// The picked image's Uri comes back as the data of the result Intent.
		mcontext.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}



	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		// Quoting keeps IMG literal, giving names of the form IMG_yyyyMMdd_HHmmss.jpg.
		return dateFormat.format(date) + ".jpg";
	}

	private void startPhotoZoom(Uri uri) {
		// Set before launch so that setPicToView knows where the cropped file will be.
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); // 可裁剪
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		// With return-data false, the cropper writes a 1:1, 500x500 JPEG to imageUri instead of
		// returning the bitmap in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		mcontext.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	public static Bitmap getBitmapFromUri(Uri uri, Context context) {//解析imageUri中的图片流，得到一个bitmap对象
		try {
			return MediaStore.Images.Media.getBitmap(
					context.getContentResolver(), uri);  //uri 是返回调用裁剪返回的uri
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	@SuppressLint("NewApi")
	private void setPicToView() {
		// Nothing happens until startPhotoZoom has set imageUri.
		if (imageUri == null) {

		} else {
			final Bitmap photo = getBitmapFromUri(imageUri, mcontext);
			if (photo != null) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The worker needs its own Looper because it creates a Handler at the end
						// of run.
						Looper.prepare();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();// 输出流
						photo.compress(Bitmap.CompressFormat.PNG, 100, baos);// 将图片压缩写入baos中
						try {
							baos.close();
							byte[] appicon = baos.toByteArray();// 转为byte数组
							// Base64.DEFAULT inserts line breaks and its alphabet includes + and
							// /, so the text is URL-encoded before it goes into the form-style
							// stream= body.
							String logoimage = Base64.encodeToString(appicon,Base64.DEFAULT);

							logoimage = URLEncoder.encode(logoimage, "UTF-8");
							if (logoimage != "") {
								String picrequest = "stream=data:image/png;base64,"
										+ logoimage;
								String requestUrl = uploadUrl + "?from=keloop" + "&scope=" + mstype;
								String picresule = HttpGetUtils
										.getURLResponsePost(requestUrl, picrequest);
								Log.e("picresule", picresule);
								if (picresule != null && picresule != "") {
									try {
										JSONObject json = new JSONObject(
												picresule);

										int code = json.getInt("code");

										// Only code 100 posts the returned data string; any other
										// code posts an empty string with the same bitmap, so the
										// receiver still gets the local image.
										if (code == 100) {
											// 从网页传来的连接整理str
											String picjosnString = json
													.getString("data");
											switch (flag) {
												case 0:
													EventBus.getDefault().post(new MessageEvent("PersonalInfoActivity.setAvatar",
															picjosnString, photo));
													break;
												case 1:
													EventBus.getDefault().post(new MessageEvent("SelfEntryFragment.setPic",
															picjosnString, photo));

											}

										} else {
											switch (flag) {
												case 0:
													EventBus.getDefault().post(new MessageEvent("PersonalInfoActivity.setAvatar",
															"", photo));
													break;
												case 1:
													EventBus.getDefault().post(new MessageEvent("SelfEntryFragment.setPic",
															"", photo));

											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}

						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// Keeps the thread's loop alive for 4000 ms after the upload, after which
						// quitSafely ends the loop and the thread.
						new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
						Looper.loop();
					}
				};
				thread.start();
			}

		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routing uses requestCode only; each step is posted 10 ms later on a Handler of the
		// calling thread rather than run inside this call.
		switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
				new Handler().postDelayed(() ->

				{
					// Crops the camera file written by startCamearPicCut.
					startPhotoZoom(Uri.fromFile(tempFile));
				}, 10);
				break;

			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				// A null result Intent skips cropping.
				if (data!= null) {
					new Handler().postDelayed(() ->

					{
						startPhotoZoom(data.getData());
					}, 10);
				}
				break;

			case PHOTO_REQUEST_CUT:// 返回的结果
				new Handler().postDelayed(() ->

				{
					// Cropping is done; load the result from imageUri and upload it.
					setPicToView();
				}, 10);

				break;
		}
	}

}
