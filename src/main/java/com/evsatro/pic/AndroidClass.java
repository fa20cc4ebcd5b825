package com.evsatro.pic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog helpers of the photo picker.
 */
public class AndroidClass {

	/** A titled dialog listing items; a tap hands the item's position to listener. */
	public static AlertDialog.Builder getListDialogBuilder(Activity activity, String[] items, String title, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setItems(items, listener);
	}
}
