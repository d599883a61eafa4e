/*
 * Handles Wi-Fi scan-result broadcasts: on the SignalThreads executor it reads the owner's current
 * scan list and passes the list to the owner's callback, together with a flag that says whether
 * the results were updated.
 */
package com.amap.a.a.e.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.a.a.e.util.SignalThreads;

import java.util.List;

class ScanResultsReceiver
        extends BroadcastReceiver {
    final WifiProvider.WifiProviderImpl owner;

    ScanResultsReceiver(WifiProvider.WifiProviderImpl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent != null) && (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
                .equals(intent.getAction()))) {
            // A missing extras bundle, or a missing EXTRA_RESULTS_UPDATED, counts as updated.
            final boolean resultsUpdated =
                    (intent.getExtras() == null) || (intent.getExtras()
                            .getBoolean(WifiManager.EXTRA_RESULTS_UPDATED, true));

            // The list is read and delivered on the executor, not on the broadcast thread.
            SignalThreads.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<WifiInfo2> list = owner.getList();
                    // A null list (read error) or an empty one (for example, no location
                    // permission) is not delivered, and neither is any list when no callback is
                    // set.
                    if ((list != null) && (list.size() > 0) && (owner.callback != null)) {
                        owner.callback.onList(list, resultsUpdated);
                    }
                }
            });
        }
    }
}
