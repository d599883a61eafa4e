/*
 * Feeds legacy GpsStatus events into a PlatformGnssSource. Events 1 and 2 call its started and
 * stopped handlers. Events 3 and 4 refresh the owner's shared gpsStatus and report the time to
 * first fix or the satellite list. Any other event is ignored.
 */
package com.amap.location.bluetooth;

import android.location.GpsStatus;

import com.amap.location.system.SystemServices;
import com.amap.location.support.log.Logger;

class GpsStatusListener implements GpsStatus.Listener {
    final GnssFacade.PlatformGnssSource owner;
    final GnssFacade sonOf;

    GpsStatusListener(GnssFacade.PlatformGnssSource owner, GnssFacade facade) {
        this.owner = owner;
        this.sonOf = facade;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == 1) {
            this.owner.onGnssStarted();
        } else if (event == 2) {
            this.owner.onGnssStopped();
        } else if (event == 3) {
            try {
                // A SecurityException leaves the previous gpsStatus in place, and the check below
                // still uses it if it is non-null.
                this.owner.gpsStatus = SystemServices.getLocationManager().getGpsStatus(this.owner.gpsStatus);
            } catch (SecurityException se) {
                Logger.infoWithCause("sysgnssprd", "", se);
            }
            if (this.owner.gpsStatus != null) {
                this.owner.onFirstFixTime(this.owner.gpsStatus.getTimeToFirstFix());
            }
        } else if (event == 4) {
            try {
                this.owner.gpsStatus = SystemServices.getLocationManager().getGpsStatus(this.owner.gpsStatus);
            } catch (SecurityException se) {
                Logger.infoWithCause("sysgnssprd", "", se);
            }
            if (this.owner.gpsStatus != null) {
                this.owner.handleGpsSatellites(this.owner.gpsStatus.getSatellites());
            }
        }
    }
}
