/*
 * Provider interface behind codec.DeviceInfo, which reads the IMEI, subscriber id, tid, adiu,
 * oaid, serial and Wi-Fi MAC from it and turns nulls into "". The setters let tid, adiu and oaid
 * be written back.
 */
package com.amap.location.support.device;

/**
 * Identity and build facts of this device, as DeviceInfoProvider reads them.
 */
public interface DeviceInfo {
    String getImei2();
    String getTid();
    void setTid(String tid);
    String getAdiu();
    void setAdiu(String adiu);
    String getOaid();
    void setOaid(String oaid);
    String getSubscriberId2();
    String getSerial();
    String getModel();
    String getManufacturer();
    String getBrand();
    int getSdkVersion();
    String getOsRelease();
    long getWifiMacAsLong();
    String getWifiMacAddress();
    String[] getAppVersionInfo();
    String getPackageName2();
}
