/*
 * Gets the location, phone-state and storage permissions for the app. showPermissionNotification
 * posts a notification that opens this activity, and launchPermissionActivity starts it directly;
 * once every permission is held, both cancel the app's notifications instead. On creation the
 * activity requests whatever is missing. If any missing permission can no longer be requested, it
 * shows a dialog that leads to the app's settings page instead, and each button or cancel path
 * then finishes the activity.
 */
package com.amap.android.location.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.R;

import com.amap.android.location.NlpConfig;
import com.amap.location.support.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {

    /**
     * Cancels every notification this app has posted, not only the permission one.
     */
    static void cancelNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void showPermissionNotification(Context context) {
        Logger.debug("PermissionActivity", "@_32_2_2_@");
        final String[] permissions = PermissionActivity.requiredPermissions;
        if (!PermissionChecker.hasAllPermissions(context, permissions)) {
            try {
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel with an id that already exists does not duplicate it, so this
                // can run on every call.
                NotificationChannel channel = new NotificationChannel("1", "网络定位",
                        NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);

                int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and
                // refreshes its extras on each call.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, intent, pendingIntentFlag);
                Notification notification = new Notification.Builder(context, "1")
                        .setSmallIcon(R.drawable.abc_action_bar_default_padding_end_material)
                        .setContentTitle(context.getString(R.string.abc_btn_switch_to_on_mtrl_00001)).setContentText(context.getString(R.string.abc_btn_radio_to_on_mtrl_015)).setContentIntent(pendingIntent).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The fixed id 1 means repeated calls replace the notification instead of stacking
                // new ones.
                nm.notify(1, notification);
            } catch (Throwable e) {

            }
        } else {
            cancelNotifications(context);
        }
    }

    public static void launchPermissionActivity(Context context) {
        Logger.debug("PermissionActivity", "@_32_2_3_@");
        final String[] permissions = PermissionActivity.requiredPermissions;
        if (!PermissionChecker.hasAllPermissions(context, permissions)) {
            try {
                Intent intent = new Intent(context, PermissionActivity.class);
                // NEW_TASK is required when starting from a non-activity context; CLEAR_TOP reuses
                // an existing instance of this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Throwable e) {

            }
        } else {
            cancelNotifications(context);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every launch goes straight to the request logic, and that logic finishes the activity
        // when nothing is missing.
        requestMissingPermissions();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters: showPermissionDialog picks its message by comparing with indices 0 and 1
     * (location) and 2 (phone state).
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * `shouldShowRequestPermissionRationale` returns false both before a permission's first
     * request and after "don't ask again", so the permissions asked once are kept in the
     * "permission" store. A missing permission that was asked and may not be asked again leads to
     * the settings dialog instead of the system prompt.
     */
    public void requestMissingPermissions() {
        ArrayList<String> missingPermissions = new ArrayList<String>();
        boolean canRequest = true;
        SharedPreferences asked = getSharedPreferences("permission", MODE_PRIVATE);
        for (String perm : requiredPermissions) {
            boolean granted = PermissionChecker.hasPermission(this, perm);
            // True when the system would show a rationale or when the permission has never been
            // requested, according to the "permission" store.
            boolean canAskAgain = shouldShowRequestPermissionRationale(perm) || !asked.getBoolean(perm, false);
            if (!granted) {
                missingPermissions.add(perm);
                if (!canAskAgain) {
                    // A single missing permission that cannot be requested sends the whole set to
                    // the settings dialog. For example, with coarse location already requested and
                    // no rationale allowed, a missing fine-location permission is not requested
                    // either.
                    canRequest = false;
                }
            }
        }
        if (missingPermissions.size() > 0) {
            if (canRequest) {
                String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
                // Each permission is marked as requested before the prompt, so a later refusal is
                // recognised on the next launch.
                SharedPreferences.Editor editor = asked.edit();
                for (String perm : permissions) {
                    editor.putBoolean(perm, true);
                }
                editor.apply();
                requestPermissions(permissions, 0);
            } else {
                showPermissionDialog(missingPermissions);
            }
        } else {
            finish();
        }
    }

    /**
     * Shows nothing and returns null when NlpConfig.getVendor() matches the given name, ignoring
     * case. Otherwise it closes open system dialogs so this one is visible, and picks a message:
     * one of three texts for a single missing permission, or a general text for several. For
     * example, only READ_PHONE_STATE missing gives the second text, and a storage-only gap gives
     * the third.
     */
    private Dialog showPermissionDialog(List<String> missingPermissions) {
        final PermissionActivity activity = this;
        Logger.info("PermissionActivity", "@_32_2_4_@");

        if ((("oppo").equalsIgnoreCase(NlpConfig.getVendor()))) {
            return null;
        }
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(2131230721);

        String message = null;
        if (missingPermissions.size() == 1) {
            String permission = missingPermissions.get(0);
            String[] permissions = PermissionActivity.requiredPermissions;
            if (permission.equals(permissions[0]) ||
                    permission.equals(permissions[1])) {
                message = getString(com.roamexplore.apptree.R.string.abc_btn_radio_material);
            } else if (permission.equals(permissions[2])) {
                message = getString(com.roamexplore.apptree.R.string.abc_btn_radio_material_anim);
            } else {
                message = getString(R.string.abc_btn_radio_to_on_mtrl_000);
            }
        } else {
            message = getString(com.roamexplore.apptree.R.string.abc_btn_default_mtrl_shape);
        }
        builder.setMessage(message);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens the app's settings page and clears the
                // notifications; both buttons then dismiss the dialog and finish the activity.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (Throwable e) {

                    }
                    NotificationManager nm = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                }

                dialog.dismiss();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        builder.setPositiveButton(com.roamexplore.apptree.R.string.abc_cab_background_internal_bg, onClickListener);
        builder.setNegativeButton(com.roamexplore.apptree.R.string.abc_btn_check_material, onClickListener);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        // Lets the dialog appear over a non-secure lock screen.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        dialog.show();
        return dialog;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        ArrayList<String> denyList = new ArrayList<String>();
        // Code 0 is the code requestMissingPermissions uses.
        if (requestCode == 0) {
            for (int i = 0, size = permissions.length; i < size; ++i) {
                String permission = permissions[i];
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (!granted) {
                    denyList.add(permission);
                }
            }
            // Notifications are cleared only when nothing was denied. Empty result arrays also
            // leave denyList empty and clear them.
            if (denyList.size() == 0) {
                cancelNotifications(this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The activity finishes after every result, granted or not.
        if (!isFinishing()) {
            finish();
        }
    }

}
