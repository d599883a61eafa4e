/*
 * Passes every NMEA sentence from the legacy GpsStatus.NmeaListener to the registry, which
 * forwards it only while an NMEA callback is stored.
 */
package com.amap.a.a.e.bluetooth;

import android.location.GpsStatus;

class GnssRegistryNmeaListener implements GpsStatus.NmeaListener {
    final SystemGnssProvider.GnssRegistry registry;
    final SystemGnssProvider provider;

    GnssRegistryNmeaListener(SystemGnssProvider.GnssRegistry registry, SystemGnssProvider provider) {
        this.registry = registry;
        this.provider = provider;
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        this.registry.reportNmea(timestamp, nmea);
    }
}
