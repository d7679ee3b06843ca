package com.vellatro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtil {

	/**
	 * The installed package's versionCode, or 0 when the package can't be found.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// If NameNotFoundException is thrown, the 0 set above is returned.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Opens this package's store page in a new task.
	 */
	public static void gotoMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// The caller may be a non-activity context, and Android needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity from one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
