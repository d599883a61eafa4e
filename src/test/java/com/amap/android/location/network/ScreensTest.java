/*
 * Robolectric tests of the location screens and a broadcast receiver. The consent dialog must show
 * its texts, and its agree button must record consent, set the secure location_mode and finish the
 * screen. The details page must finish with RESULT_OK. The permission screen must request only the
 * permissions still missing, and only once. The provider-change receiver must confirm the user
 * only in some run modes. Each test builds its activity or receiver directly and checks the
 * results through shadows.
 */
package com.amap.android.location.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.amap.android.location.common.NlpSettings;
import com.amap.android.location.permission.PermissionActivity;
import com.roamexplore.apptree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void consentDialogShowsItsTextAndAgreeRecordsConsentAndNetworkMode() {
        Context context = RuntimeEnvironment.getApplication();
        // location_mode starts at 1, so the 3 checked at the end shows that the agree click
        // changed it.
        Settings.Secure.putInt(context.getContentResolver(), "location_mode", 1);
        ActivityController<ConfirmAlertActivity> controller = Robolectric.buildActivity(ConfirmAlertActivity.class).setup();
        // The dialog the activity showed during setup; the cast assumes the platform AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.abc_btn_borderless_material), shadowOf(dialog).getTitle().toString());
        // The consent text is found by the id actionBarSize inside the dialog's own view.
        TextView consent = dialog.findViewById(R.id.actionBarSize);
        assertEquals(context.getString(R.string.abc_action_bar_item_background_material), consent.getText().toString());
        // Button labels are compared against raw resource ids.
        assertEquals(context.getString(0x7f080000), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(context.getString(0x7f080003), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();

        assertTrue(controller.get().isFinishing());
        assertTrue(NlpPreferences.isUserConfirmed(context));
        // The secure setting must go from 1 to 3 once consent is given.
        assertEquals(3, Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0));
    }

    @Test
    public void detailsPageClosesWithItsResult() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();

        // Clicking the view with id actionBarDivider must close the page with RESULT_OK.
        activity.findViewById(R.id.actionBarDivider).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void permissionScreenAsksForTheMissingPermissions() {
        // Rationale is set true for every required permission and READ_PHONE_STATE is granted. The
        // expected array below is therefore what the screen asks for once that one is already
        // granted, in that order.
        for (String permission : PermissionActivity.requiredPermissions) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        assertNotNull(request);
        // The screen uses request code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }

    @Test
    public void permissionScreenPromptsOnFirstLaunchAndNotAfterDontAskAgain() {
        // With nothing granted, the first launch asks for every required permission.
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertArrayEquals(PermissionActivity.requiredPermissions,
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // A second launch in the same test, with the first request left unanswered, must not
        // request anything.
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void providerChangeReconfirmsOnlyInTheRunModesThatWatchIt() {
        Context context = RuntimeEnvironment.getApplication();
        Intent changed = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)
                .putExtra(LocationManager.EXTRA_PROVIDER_NAME, LocationManager.NETWORK_PROVIDER);
        // Starts unconfirmed so that each receive's effect can be read off the flag.
        NlpPreferences.updateUserConfirmed(context, false);

        NlpSettings.runMode = 0;
        // In run mode 0 the network-provider change leaves the user unconfirmed.
        new LocationProviderChangeReceiver().onReceive(context, changed);
        assertFalse(NlpPreferences.isUserConfirmed(context));

        NlpSettings.runMode = 2;
        // In run mode 2 the same broadcast marks the user confirmed.
        new LocationProviderChangeReceiver().onReceive(context, changed);
        assertTrue(NlpPreferences.isUserConfirmed(context));
        // runMode is static, so it is put back to 0 for the tests that follow.
        NlpSettings.runMode = 0;
    }
}
