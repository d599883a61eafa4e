/*
 * Reads the host app's version name, version code and label from the package manager and caches
 * them in a shared three-slot array. Once a lookup succeeds, the same array is returned from then
 * on. If the lookup throws, callers get blanks, or whatever slots were filled before the failure,
 * and the next call tries again.
 */
package com.amap.location.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.amap.location.support.log.Logger;

public class AppVersionInfo {

  /**
   * Slots hold versionName, versionCode as text, and the app label. The same array instance is
   * handed to every caller.
   */
  private static String[] versionInfo = {"", "", ""};
  private static volatile boolean loaded = false;

  public static String[] getVersionInfo() {
    if (loaded) {
      return versionInfo;
    }

    Context context = ContextHolder.getContext();
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
          0);
      versionInfo[0] = packageInfo.versionName;
      versionInfo[1] = String.valueOf(packageInfo.versionCode);

      if (packageInfo.applicationInfo != null) {
        CharSequence cs = packageInfo.applicationInfo.loadLabel(context.getPackageManager());
        if (cs != null) {
          versionInfo[2] = cs.toString();
        }
      }
      loaded = true;
    } catch (Exception exception) {
      Logger.logError(exception);
    }

    return versionInfo;
  }
}
