/*
 * Reacts to location provider changes by running NetworkLocationService.ensureLocationEnabled. It
 * acts only in run modes 2 and 4 and only for the network provider, and on one vendor it steps
 * aside when another package supplies network location.
 */
package com.amap.android.location.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.android.location.NlpApplication;
import com.amap.android.location.NlpConfig;
import com.amap.android.location.common.NlpSettings;
import com.amap.location.support.log.Logger;

import java.util.Iterator;
import java.util.List;

public class LocationProviderChangeReceiver  extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	  {
    if ((context == null) || (intent == null))
    {
      return;
    }
    try
    {
      // From API 29 the broadcast names the provider that changed. Changes to any provider other
      // than "network" are ignored, while a missing or empty name still passes.
      if (Build.VERSION.SDK_INT >= 29)
      {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
          String providerName = extras.getString("android.location.extra.PROVIDER_NAME");
          if ((!TextUtils.isEmpty(providerName)) && (!providerName.equals("network")))
          {
            return;
          }
        }
      }
      switch (NlpSettings.runMode) {
      case 2:
      case 4:
        String vendor = NlpConfig.getVendor();
        // On one vendor it returns early when another package provides network location and this
        // service is not bound, so that package is left alone.
        if (("htc".equals(vendor)) && (hasOtherLocationProvider(context)) && 
          (!NetworkLocationService.isBound())) {
          return;
        }
        boolean permissionAgreed =  NlpApplication.checkOnePlusPermission();
        if (permissionAgreed)
        {
          NetworkLocationService.ensureLocationEnabled(context);
        }
        else Logger.debug("LocationProviderChangeReceiver", "未初始化完毕");
        break;
      }
    } catch (Exception e) {
    }
  }

    /**
     * Lists the services that answer the network location provider action. It returns true on the
     * first one from a different package, and false for an empty list or when only this package
     * answers.
     */
    static boolean hasOtherLocationProvider(Context context)
    {
        Intent intent = new Intent("com.android.location.service.v3.NetworkLocationProvider");
        List services = context.getPackageManager().queryIntentServices(intent, 128);
        String curPackageName = context.getPackageName();
        for (Iterator iterator = services.iterator(); iterator.hasNext(); ) {
            ResolveInfo info = (ResolveInfo)iterator.next();
            if ((info.serviceInfo != null) && (!(curPackageName.equals(info.serviceInfo.packageName))))
                return true;
        }
        return false;
    }
}
