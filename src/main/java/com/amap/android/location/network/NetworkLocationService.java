/*
 * Hosts the network location binder and guards the network bit of the secure location_mode
 * setting. ensureLocationEnabled is called from onBind and from both broadcast receivers
 * registered in onCreate. When a confirmation is needed, it clears the network bit and starts
 * ConfirmAlertActivity, which later sets the bit back according to the user's answer. The static
 * bound flag tracks binding for LocationProviderChangeReceiver.
 */
package com.amap.android.location.network;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.amap.android.location.NlpApplication;
import com.amap.android.location.NlpConfig;
import com.amap.location.support.log.Logger;

public class NetworkLocationService extends Service
{
    private NetworkProvider locationBinder = null;

    /**
     * Static so that LocationProviderChangeReceiver can read it through isBound. It is set by
     * onBind and onRebind and cleared by onUnbind.
     */
    private static boolean bound = false;

    private ConfirmAlertActivity.LocationModeChangingReceiver modeChangeReceiver = new ConfirmAlertActivity.LocationModeChangingReceiver();

    private LocationProviderChangeReceiver providerChangeReceiver = new LocationProviderChangeReceiver();

    /**
     * A missing setting or a read error counts as provisioned.
     */
    private static boolean isProvisioned(Context context)
    {
        int provisioned = 1;
        try {
            provisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 1);
        } catch (Exception e) {
            Logger.warn("NetworkLocationService", "call isProvisioned error:" + e.toString());
        }
        return provisioned == 1;
    }

    /**
     * Location mode values: 0 off, 1 GPS only, 2 network only, 3 both.
     * Type 1 sets GPS, 2 sets network, 3 sets both; other types leave the mode as is.
     */
    public static void setLocationMode(Context context, int type, boolean enabled)
    {
        boolean gpsEnabled = false, networkEnabled = false;
        ContentResolver contentResolver = context.getContentResolver();
        int newMode = 0;
        int mode = Settings.Secure.getInt(contentResolver, "location_mode", 0);
        // The current mode is decoded into two bits, the requested bit is replaced, and the pair
        // is encoded again.
        switch (mode) {
            case 3:
              gpsEnabled = true;
              networkEnabled = true;
              break;
            case 1:
              gpsEnabled = true;
              break;
            case 2:
              networkEnabled = true;
            default:
              break;
        }
        switch (type) {
        case 1:
          gpsEnabled = enabled;
          break;
        case 2:
          networkEnabled = enabled;
          break;
        case 3:
          gpsEnabled = enabled;
          networkEnabled = enabled;
          break;
        }
        // Example: mode 3 with type 2 and enabled false gives gps true and network false, so 1 is
        // written.
        if ((gpsEnabled) && (networkEnabled))
          newMode = 3;
        else if (gpsEnabled)
          newMode = 1;
        else if (networkEnabled) {
          newMode = 2;
        }
        Settings.Secure.putInt(context.getContentResolver(), "location_mode", newMode);
    }

    /**
     * Creates the provider once and checks the location state before each bind. On any failure it
     * returns null and drops the provider so that the next bind builds it again.
     */
    public IBinder onBind(Intent intent)
    {
        Logger.debug("NetworkLocationService", "@_32_4_1_@");
        IBinder binder = null;
        try {
            if (this.locationBinder == null) {
                this.locationBinder = new NetworkProvider();
            }
            boolean permissionAgreed =  NlpApplication.checkOnePlusPermission();
            if (permissionAgreed) {
                ensureLocationEnabled(getApplicationContext());
            } else {
                Logger.debug("NetworkLocationService", "未初始化完毕");
            }
            binder = this.locationBinder.getBinder();
            bound = true;
        } catch (Throwable t) {
            Logger.warn("NetworkLocationService", Log.getStackTraceString(t));
            binder = null;
            this.locationBinder = null;
        }
        return binder;
    }

    public static boolean ensureLocationEnabled(Context context)
    {
        boolean result = false;
        // Synchronized on the class so that onBind and the receivers cannot both run the checks
        // and start two dialogs.
        synchronized (NetworkLocationService.class) {
            int mode = Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0);
            // Only modes 2 and 3 have the network bit set.
            boolean enabled = (mode == 3) || (mode == 2);
            // Outside legacy mode, or when the prompt preference is off, the user is simply marked
            // as confirmed.
            if ((!(NlpConfig.isLegacyMode())) || (!(NlpPreferences.isNlpConfirmed(context))))
            {
                result = NlpPreferences.updateUserConfirmed(context, true);
                return result;

            }

            // An unprovisioned device on one vendor is also marked confirmed instead of being
            // prompted.
            if ("coolpad".equals(NlpConfig.getVendor()) && 
                    (!isProvisioned(context)))
            {
                result = NlpPreferences.updateUserConfirmed(context, true);
                return result;

            }

            if (!(enabled))
            {
                result = NlpPreferences.updateUserConfirmed(context, false);
                return result;

            }

            // After an earlier confirm nothing is prompted, and false is returned.
            if (NlpPreferences.isUserConfirmed(context))
            {
                NlpPreferences.updateUserConfirmed(context, true);
                return result;
            }
            // Clears the network bit until ConfirmAlertActivity applies the user's answer.
            setLocationMode(context, 2, false);
            try {
                Intent intent = new Intent(context, ConfirmAlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result = true;
            } catch (Throwable t) {
                Logger.warn("NetworkLocationService", Log.getStackTraceString(t));
                // When the activity cannot start, the user is marked confirmed and the network bit
                // is restored.
                result = NlpPreferences.updateUserConfirmed(context, true);
                setLocationMode(context, 2, true);
            }
            return result;

        }

    }

    public void onCreate()
    {
        Logger.debug("NetworkLocationService", "@_32_4_4_@");
        super.onCreate();

        registerReceivers(this);
    }

    public void onDestroy()
    {
        Logger.debug("NetworkLocationService", "@_32_4_5_@");
        super.onDestroy();

        if (this.locationBinder != null) {
            this.locationBinder.release();
            this.locationBinder = null;
        }

        unregisterReceivers(this);
    }

    public boolean onUnbind(Intent intent)
    {
        Logger.debug("NetworkLocationService", "@_32_4_2_@");
        bound = false;
        // Returning true makes the system call onRebind for later binds, which sets bound again.
        return true;
    }

    public void onRebind(Intent intent)
    {
        Logger.debug("NetworkLocationService", "@_32_4_3_@");
        bound = true;
    }

    public static boolean isBound()
    {
        return bound;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Failures are only logged.
     */
    private void registerReceivers(Context context)
    {
        try {
            context.registerReceiver(this.modeChangeReceiver, new IntentFilter("com.android.settings.location.MODE_CHANGING"));
            context.registerReceiver(this.providerChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        } catch (Exception e) {
            Logger.error("NetworkLocationService", "registerReceiver" + e);
        }
    }

    private void unregisterReceivers(Context context) {
        try {
            context.unregisterReceiver(this.modeChangeReceiver);
            context.unregisterReceiver(this.providerChangeReceiver);
        } catch (Exception e) {
            Logger.debugWithCause("NetworkLocationService", "unregisterReceiver", e);
        }
    }
}
