/*
 * Forwards each legacy NMEA sentence, with its timestamp, to the owning PlatformGnssSource's
 * onNmeaMessage2.
 */
package com.amap.location.bluetooth;

import android.location.GpsStatus;

class NmeaListener implements GpsStatus.NmeaListener {
    final GnssFacade.PlatformGnssSource owner;
    final GnssFacade sonOf;

    NmeaListener(GnssFacade.PlatformGnssSource owner, GnssFacade facade) {
        this.owner = owner;
        this.sonOf = facade;
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        this.owner.onNmeaMessage2(timestamp, nmea);
    }
}
