/*
 * Finds the current process name by matching this process's pid against ActivityManager's running
 * app processes. From that name it decides whether code runs in the main process, whose name
 * equals the package name. The main-process answer is computed once and cached statically.
 */
package com.amap.location.device;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	private static Boolean mainProcessCache;

	public static String getCurrentProcessName() {
		String processName = "";
		int pid = android.os.Process.myPid();
		try {
			Context applicationContext = ContextHolder.getContext();
			ActivityManager mActivityManager = (ActivityManager) applicationContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
					if (appProcess.pid == pid) {
						// There is no break, so if several entries share the pid, the last one
						// wins.
						processName = appProcess.processName;
					}
				}
			}
		} catch (Throwable e) {}
		return processName;
	}

	public static boolean isMainProcess() {
		if (mainProcessCache == null) {
			Context context = ContextHolder.getContext();
			String processName = getCurrentProcessName();
			// When the name or the context cannot be found, the process is taken to be the main
			// one. That answer is cached too, so later calls do not check again.
			if (processName.isEmpty() || context == null) {
				mainProcessCache = true;
			} else {
				mainProcessCache = processName.equals(context.getPackageName());
			}
		}
		return mainProcessCache;
	}
}
