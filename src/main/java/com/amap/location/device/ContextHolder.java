/*
 * Keeps one process-wide application context so static helpers can reach system services without a
 * caller passing one in.
 */
package com.amap.location.device;

import android.content.Context;

public class ContextHolder {

	private static volatile Context context;

	public static void setContext(Context context) {
		// A null argument is ignored, so the earlier context stays.
		if (context != null) {
			ContextHolder.context = context.getApplicationContext();
		}
	}

	public static Context getContext() {
		return context;
	}
}
