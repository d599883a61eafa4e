/*
 * Carries one GNSS navigation message: its type, satellite, message ids, status and raw data
 * bytes.
 */
package com.amap.location.support.model.gnss;

/**
 * One GNSS navigation message as the platform reports it.
 */
public class GnssNavigationInfo {
    public int type;
    public int svid;
    public int messageId;
    public int submessageId;
    public int status;
    public byte[] data;
}
