/*
 * Shows a dialog asking the user to allow network location.
 * NetworkLocationService.ensureLocationEnabled starts it after clearing the network bit of the
 * location mode. onCreate reads vendor flags and calls showAlertDialog, which picks a theme and
 * one of three layouts. A button click or a cancel records the answer in userConfirmed and
 * dialogDismissed and finishes the activity. onPause then applies the answer: it may stop future
 * prompts, restores or sets the location mode, may turn on always-on Wi-Fi scanning, and stores
 * the choice. The static mode fields are written by LocationModeChangingReceiver and read by
 * restoreLocationMode.
 */
package com.amap.android.location.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.R;

import com.amap.android.location.NlpApplication;
import com.amap.android.location.NlpConfig;
import com.amap.android.location.permission.PermissionActivity;
import com.amap.location.support.log.Logger;

import java.lang.reflect.Method;

public class ConfirmAlertActivity extends Activity implements DialogInterface.OnClickListener
{
    /**
     * Comes from the NEW_MODE extra of the mode-changing broadcast. It is static so the receiver
     * and the activity share it, and restoreLocationMode resets it to 0 after reverting a change.
     */
    static int newLocationMode;

    /**
     * Comes from the CURRENT_MODE extra. restoreLocationMode writes 1 back when this is 1 and
     * newLocationMode is 2.
     */
    static int currentLocationMode;

    /**
     * True only when the positive button was pressed; onPause treats every other way of ending the
     * dialog as a decline.
     */
    private boolean userConfirmed = false;

    private AlertDialog alertDialog = null;

    private boolean isHuawei = false;

    private boolean isSamsung = false;

    private boolean isZuk = false;

    private boolean isLenovo = false;

    private boolean isCoolpad = false;

    /**
     * Row holding the Wi-Fi option. It is assigned and shown only when always-on scanning is
     * currently off.
     */
    private LinearLayout zukLayout = null;

    /**
     * Null when the chosen layout has no Wi-Fi option; onPause acts on it only when it is checked
     * after a confirm.
     */
    private CheckBox wifiCheckBox = null;

    /**
     * Set while the user is on the detail screen or following the link, so that the onPause this
     * causes does not apply a decision. onResume clears it.
     */
    private boolean returningFromDetail = false;

    /**
     * Null in layouts without this box. Its checked state decides whether the NlpConfirmed
     * preference is cleared.
     */
    private CheckBox checkBox = null;

    /**
     * Set once the dialog was answered or cancelled. While caching is disabled, onPause does
     * nothing until this is true.
     */
    private boolean dialogDismissed = false;

    /**
     * Registered by NetworkLocationService for the mode-changing broadcast. It copies the
     * broadcast's current and new modes into the shared static fields; a missing extra gives 0 and
     * 3.
     */
    public static class LocationModeChangingReceiver extends BroadcastReceiver
    {
        private boolean lenovoDevice;

        public void onReceive(Context context, Intent intent)
        {
            try {
                String vendor = NlpConfig.getVendor();
                this.lenovoDevice = "lenovo".equals(vendor);
                if (intent != null) {
                    currentLocationMode = intent.getIntExtra("CURRENT_MODE", 0);
                    newLocationMode = intent.getIntExtra("NEW_MODE", 3);
                    // Only for one vendor does the broadcast also run ensureLocationEnabled, and
                    // only after the permission check passes. Any exception is swallowed so a
                    // malformed broadcast cannot crash the receiver.
                    if (this.lenovoDevice) {
                        boolean permissionAgreed = NlpApplication.checkOnePlusPermission();
                        if (permissionAgreed)
                            NetworkLocationService.ensureLocationEnabled(context);
                        else {
                            Logger.debug("ConfirmAlertActivity", "未初始化完毕");
                        }
                    }
                }
           } catch (Exception e) {
            }
        }
    }

    /**
     * Decides whether the Wi-Fi option is offered. It returns false when the WifiManager is
     * missing or the call throws, so in those cases the option is shown.
     */
    private boolean isWifiScanAlwaysAvailable()
    {
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                return wifiManager.isScanAlwaysAvailable();
            } catch (Throwable t) {
                Logger.warn("ConfirmAlertActivity", Log.getStackTraceString(t));
            }
        }
        return false;
    }

    /**
     * A failure to write the global setting, such as a SecurityException, is logged and the dialog
     * flow goes on.
     */
    private void enableWifiScanAlways()
    {
        try {
            Settings.Global.putInt(getContentResolver(), "wifi_scan_always_enabled", 1);
        } catch (Throwable t) {
            Logger.warn("ConfirmAlertActivity", Log.getStackTraceString(t));
        }
    }

    /**
     * Undoes a declined mode change. Example: a broadcast with CURRENT_MODE 1 and NEW_MODE 2 means
     * GPS only was being switched to network only, so mode 1 is written back and both statics are
     * cleared to 0.
     */
    private void restoreLocationMode()
    {
        if (this.isSamsung) {
            Settings.Secure.putInt(getContentResolver(), "location_mode", 0);
            return;
        }
        if ((currentLocationMode == 1) && (newLocationMode == 2)) {
            Settings.Secure.putInt(getContentResolver(), "location_mode", 1);
            currentLocationMode = 0;
            newLocationMode = 0;
        } else if ((currentLocationMode == 0) && (newLocationMode == 0) && 
                (Settings.Secure.getInt(getContentResolver(), "location_mode", 0) != 1)) {
            // Both statics are 0 when no broadcast arrived or a change was already reverted.
            // Unless the mode is already GPS only, the GPS bit is turned on, and
            // applyLocationState later clears the network bit.
            NetworkLocationService.setLocationMode(this, 1, true);
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties.get. It returns
     * true only when the value equals "white" and false on any failure.
     */
    private boolean isCreamSystem()
    {
        boolean result = false;
        try {
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = SystemPropertiesClass.getDeclaredMethod("get", new Class[] { String.class });
            String str = (String)method.invoke(null, new Object[] { "ro.build.scafe.cream" });
            result = "white".equals(str);
        } catch (Throwable t) {
            Logger.warn("ConfirmAlertActivity", Log.getStackTraceString(t));
        }
        return result;
    }

    public void finish()
    {
        super.finish();
        overridePendingTransition(0, androidx.appcompat.R.anim.abc_fade_in);
    }

    /**
     * which is -1 (BUTTON_POSITIVE) only for the positive button. Finishing triggers onPause,
     * which applies the answer.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        this.userConfirmed = (which == -1);
        this.dialogDismissed = true;
        finish();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Closes open system dialogs so the confirmation is not hidden behind them.
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        boolean isNlpConfirmed = NlpPreferences.isNlpConfirmed(this);
        // The dialog is still shown even when the prompt preference is already off; only an error
        // is logged.
        if (!isNlpConfirmed)
        {
            Log.e("ConfirmAlertActivity", "ConfirmAlertActivity launched even though user previously clicked \"Don't show again'");
        }
        this.userConfirmed = false;
        this.returningFromDetail = false;
        // The activity is started from a service in a new task, so its window is made an overlay
        // with a 0.6 dim behind the dialog.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        window.setDimAmount(0.6F);
        String vendor = NlpConfig.getVendor();
        this.isHuawei = "huawei".equals(vendor);
        this.isSamsung = "samsung".equals(vendor);
        this.isZuk = "zuk".equals(vendor);
        this.isLenovo = "lenovo".equals(vendor);
        this.isCoolpad = "coolpad".equals(vendor);
        showAlertDialog();
    }

    /**
     * Also called again from onActivityResult. Each call inflates a new view and replaces
     * alertDialog, checkBox and wifiCheckBox.
     */
    private void showAlertDialog()
    {
        TextView textView = null;
        AlertDialog.Builder builder = null;
        boolean isCream = false;
        View logo = null;
        View alert = null;
        if (this.isHuawei)
        {
            // getIdentifier returns 0 when the vendor theme does not exist, and the builder then
            // falls back to the default theme below.
            int theme = getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
            if (theme != 0)
                builder = new AlertDialog.Builder(this, theme);
        }
        else if (this.isSamsung)
        {
            // The themed builder is used only when the property check passes. The same result
            // later turns the texts black to suit that theme.
            isCream = isCreamSystem();
            if (isCream)
            	builder = new AlertDialog.Builder(this, 5);
        }

        if (builder == null)
        	builder = new AlertDialog.Builder(this);

        builder.setTitle(com.roamexplore.apptree.R.string.abc_btn_borderless_material);
        if (this.isZuk)
        {
            logo = 
            		getLayoutInflater().inflate(androidx.appcompat.R.layout.abc_btn_colored_borderless_text_material, null);
            // When scanning is already always available, zukLayout and wifiCheckBox stay null and
            // onPause skips the Wi-Fi step.
            if (!(isWifiScanAlwaysAvailable()))
            {
                this.zukLayout = ((LinearLayout)logo.findViewById(com.roamexplore.apptree.R.id.actionBarTabTextStyle));

                this.zukLayout.setVisibility(View.VISIBLE);
                this.wifiCheckBox = ((CheckBox)logo.findViewById(com.roamexplore.apptree.R.id.actionBarTabStyle));
            }
        }
        else if (this.isSamsung)
        {
            logo = 
            		getLayoutInflater().inflate(androidx.appcompat.R.layout.abc_background_cache_hint_selector_material_light, null);

            alert = logo.findViewById(com.roamexplore.apptree.R.id.actionBarStyle);
            this.checkBox = ((CheckBox)logo.findViewById(com.roamexplore.apptree.R.id.actionBarPopupTheme));
            this.wifiCheckBox = ((CheckBox)logo.findViewById(com.roamexplore.apptree.R.id.actionBarTabStyle));
            if (isCream)
            {
                ((TextView)alert).setTextColor(Color.BLACK);
                this.checkBox.setTextColor(Color.BLACK);
                this.wifiCheckBox.setTextColor(Color.BLACK);
            }

            if (!(isWifiScanAlwaysAvailable()))
            {
                this.wifiCheckBox.setVisibility(View.VISIBLE);
            }

            // The detail text gets an extra paint flag and a click listener that opens
            // DetailActivity.
            textView = (TextView)logo.findViewById(com.roamexplore.apptree.R.id.actionBarTabBarStyle);
            Paint paint = textView.getPaint();
            paint.setFlags(paint.getFlags() | 8);

            PausedCheckClickListener listener = new PausedCheckClickListener();
            textView.setOnClickListener(listener);
        }
        else
        {
            logo = 
            		getLayoutInflater().inflate(androidx.appcompat.R.layout.abc_btn_colored_text_material, null);

            // The link covers the last place where realText occurs in alertText. Example: for a
            // 30-character message ending in a 14-character link text, index is 16 and the span
            // covers 16 to 30.
            String alertText = getString(androidx.appcompat.R.string.abc_action_bar_item_background_material);
            String realText = getString(2131230725);
            this.checkBox = ((CheckBox)logo.findViewById(R.id.actionBarItemBackground));
            textView = (TextView)logo.findViewById(com.roamexplore.apptree.R.id.actionBarSize);
            int index = alertText.lastIndexOf(realText);

            // When the link text does not occur in the message, plain text is shown with no link.
            if (index == -1)
            {
                textView.setText(alertText);
            }
            else
            {
                SpannableString pp = new SpannableString(alertText);

                PausedURLSpan span = new PausedURLSpan("https://policy.example/privacy_policy.html");

                pp.setSpan(span, index, index + realText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(pp);
                // Without LinkMovementMethod the span would not receive clicks.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        builder.setView(logo);
        // Both buttons call onClick, which tells them apart by which.
        builder.setPositiveButton(2131230720, this);
        builder.setNegativeButton(2131230723, this);
        // On one vendor the dialog cannot be cancelled. Elsewhere a cancel goes to
        // DialogCancelListener and counts as a decline.
        if (this.isCoolpad)
            builder.setCancelable(false);
        else {
            builder.setOnCancelListener(new DialogCancelListener());
        }
        this.alertDialog = builder.create();
        if (this.checkBox != null)
        {
            // Here the box is pre-checked with no listener, so a confirm always clears the prompt
            // preference in onPause. Other layouts keep the preference in step with the box
            // through ConfirmCheckListener.
            if (this.isCoolpad)
            {
                this.checkBox.setChecked(true);
            }
            else
            {
                ConfirmCheckListener checkListener = new ConfirmCheckListener(this.alertDialog);

                this.checkBox.setOnCheckedChangeListener(checkListener);
            }
        }

        // Lets the dialog appear over a non-secure lock screen.
        this.alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (this.isLenovo)
        {
            this.alertDialog.setCanceledOnTouchOutside(false);
        }
        this.alertDialog.show();
    }

    /**
     * DetailActivity returns here. The dialog was dismissed before DetailActivity started, so it
     * is rebuilt whatever the result code is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        showAlertDialog();
    }

    protected void onResume()
    {
        super.onResume();
        this.returningFromDetail = false;
    }

    protected void onPause()
    {
        super.onPause();

        // Skips applying anything while away for details, or while caching is disabled and the
        // dialog has not been answered yet.
        if (((!this.dialogDismissed) && (NlpConfig.isCacheDisabled())) || (this.returningFromDetail))
            return;
        if (this.userConfirmed)
        {
            // After a confirm, future prompts stop when the box is checked on two vendors, and
            // always on a third.
            if (((this.isSamsung) || (this.isCoolpad)) && 
              (this.checkBox != null) && (
              (this.checkBox.isChecked())))
            {
                NlpPreferences.setNlpConfirmed(getApplicationContext(), false);
            }
            else if (this.isZuk)
            {
                NlpPreferences.setNlpConfirmed(getApplicationContext(), false);
            }
        }

        try {
            // A decline reverts the mode. A confirm below API 30 opens the permission screen.
            if (!this.userConfirmed) {
                restoreLocationMode();
            } else if (Build.VERSION.SDK_INT < 30) {
                PermissionActivity.launchPermissionActivity(getApplicationContext());
            }
            if (((this.isSamsung) || (this.isZuk)) && 
              (this.userConfirmed) && 
              (this.wifiCheckBox != null) && (
              (this.wifiCheckBox.isChecked()))) {
                enableWifiScanAlways();
            }
            // Runs last, so the network bit ends up matching the answer. Example: a decline after
            // a 1-to-2 change writes mode 1, and clearing the network bit then keeps 1.
            applyLocationState(getApplicationContext(), this.userConfirmed);
        } catch (Throwable t) {
            Logger.warn("ConfirmAlertActivity", Log.getStackTraceString(t));
        }

        // On one vendor onPause does not finish the activity.
        if (this.isLenovo)
            return;
        if (!(isFinishing()))
            finish();
    }

    /**
     * Saves the answer and sets the network bit of the location mode to the same value.
     */
    void applyLocationState(Context context, boolean userConfirmed)
    {
        NlpPreferences.updateUserConfirmed(context, userConfirmed);
        NetworkLocationService.setLocationMode(context, 2, userConfirmed);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window does not outlive the activity.
        if ((this.alertDialog != null) && (this.alertDialog.isShowing()))
            try {
                this.alertDialog.dismiss();
            } catch (Throwable t) {
                Logger.warn("ConfirmAlertActivity", Log.getStackTraceString(t));
            }
    }

    /**
     * Sets returningFromDetail before dismissing, so the pause and dismiss are not taken as an
     * answer. onActivityResult then reshows the dialog.
     */
    final class PausedCheckClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ConfirmAlertActivity.this.returningFromDetail = true;
            ConfirmAlertActivity.this.alertDialog.dismiss();
            Intent intent = new Intent(ConfirmAlertActivity.this, DetailActivity.class);
            ConfirmAlertActivity.this.startActivityForResult(intent, 0);
        }
    }

    /**
     * Marks the pause caused by opening the link as a detour rather than an answer.
     */
    final class PausedURLSpan extends URLSpan
    {
        PausedURLSpan(String url)
        {
            super(url);
        }

        @Override
        public void onClick(View view)
        {
            ConfirmAlertActivity.this.returningFromDetail = true;
            super.onClick(view);
        }
    }

    /**
     * Ties the checkbox to the prompt preference and the negative button. Checking it sets the
     * preference false and disables the negative button, so only confirming or cancelling is left.
     */
    final class ConfirmCheckListener
            implements CompoundButton.OnCheckedChangeListener
    {
        final AlertDialog dialog;

        ConfirmCheckListener(AlertDialog alertDialog)
        {
            this.dialog = alertDialog;
        }

        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            boolean unchecked = !(isChecked);
            NlpPreferences.setNlpConfirmed(ConfirmAlertActivity.this.getApplicationContext(), unchecked);
            // -2 is BUTTON_NEGATIVE.
            this.dialog.getButton(-2).setEnabled(unchecked);
        }
    }
    /**
     * A cancel counts as answered with userConfirmed still false, so onPause takes the decline
     * path.
     */
    final class DialogCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialogInterface) {
            ConfirmAlertActivity.this.dialogDismissed = true;
            if (!(ConfirmAlertActivity.this.isFinishing()))
                ConfirmAlertActivity.this.finish();
        }
    }
}
