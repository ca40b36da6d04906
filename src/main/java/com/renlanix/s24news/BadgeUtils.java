/*
 * Broadcasts a launcher badge count that names the app's launch activity, so a launcher listening
 * for that action can draw the number on the matching icon; an app with no launch intent sends
 * nothing.
 */
package com.renlanix.s24news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts a count on the launcher icon with the launcher badge broadcast.
 */
public class BadgeUtils {
	public static void setBadge(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null) {
			return;
		}
		ComponentName launcher = launch.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", launcher.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(intent);
	}
}
