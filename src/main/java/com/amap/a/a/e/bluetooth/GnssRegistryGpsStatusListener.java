/*
 * Turns legacy GpsStatus.Listener events into calls on the shared GnssRegistry. Start and stop
 * events are passed straight on. First-fix and satellite-status events first refresh the
 * registry's gpsStatus snapshot from LocationManager, then forward the time to first fix or the
 * satellite list.
 */
package com.amap.a.a.e.bluetooth;

import android.location.GpsStatus;

import com.amap.a.a.e.util.SystemServices;
import com.amap.location.support.log.Logger;

class GnssRegistryGpsStatusListener implements GpsStatus.Listener {
    final SystemGnssProvider.GnssRegistry registry;
    final SystemGnssProvider provider;

    GnssRegistryGpsStatusListener(SystemGnssProvider.GnssRegistry registry, SystemGnssProvider provider) {
        this.registry = registry;
        this.provider = provider;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Event codes follow the GpsStatus constants: 1 started, 2 stopped, 3 first fix, 4
        // satellite status; any other event is ignored.
        if (event == 1) {
            this.registry.notifyStarted();
        } else if (event == 2) {
            this.registry.notifyStopped();
        } else if (event == 3) {
            try {
                // Passing the old snapshot lets getGpsStatus refill it instead of allocating a new
                // one. A SecurityException keeps the previous snapshot, which is then reported
                // again.
                this.registry.gpsStatus = SystemServices.getLocationManager().getGpsStatus(this.registry.gpsStatus);
            } catch (SecurityException e) {
                Logger.infoWithCause("sysgnssprd", "", e);
            }

            if (this.registry.gpsStatus != null) {
                this.registry.notifyFirstFix(this.registry.gpsStatus.getTimeToFirstFix());
            }
        } else if (event == 4) {
            try {
                this.registry.gpsStatus = SystemServices.getLocationManager().getGpsStatus(this.registry.gpsStatus);
            } catch (SecurityException e) {
                Logger.infoWithCause("sysgnssprd", "", e);
            }

            if (this.registry.gpsStatus != null) {
                this.registry.reportGpsSatellites(this.registry.gpsStatus.getSatellites());
            }
        }

    }
}
