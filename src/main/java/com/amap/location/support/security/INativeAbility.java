/*
 * Declares the native calls as one Java interface, so code written against it depends only on
 * these signatures. By signature they fall into groups: string and byte-array transforms keyed by
 * int or double arguments, float-array computations that return one float, lookups that return
 * strings, and RTK calls that exchange GnssObservation, RtkSolM and LinkInfo objects.
 */
package com.amap.location.support.security;

import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;

/**
 * The native security and positioning calls, as NativeCoreWrapper forwards them to NativeCore.
 */
public interface INativeAbility {
    String ce(double paramDouble, int paramInt);
    int cd(int paramInt);
    byte[] cole(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3);
    String saos(String paramString1, String paramString2, String paramString3);
    float rvd(float[] paramArrayOfFloat);
    float mad(float[] paramArrayOfFloat1, float[] paramArrayOfFloat2);
    void rts();
    byte[] avc(byte[] paramArrayOfByte, int paramInt);
    long ivs(long paramLong);
    String getNativeUriSegments(int paramInt1, int paramInt2);
    byte[] doEncrypt(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3);
    long encMac(String paramString);
    String[] getAuthServers();
    String getTag(String paramString);
    String encode(String paramString, int paramInt);
    String transfer(String paramString, double paramDouble);
    String load(String paramString, long paramLong);
    byte[] xxt(byte[] paramArrayOfByte, int paramInt);
    String xxtAos(String paramString1, String paramString2, int paramInt);
    String gwl(String paramString1, int paramInt1, int paramInt2, String paramString2, int paramInt3);
    String gcl(int paramInt1, int paramInt2, int paramInt3);
    double gd(int paramInt1, int paramInt2, double paramDouble1, double paramDouble2);
    /**
     * rtkNativeInit, initState, setupRTKnav and cleanupRTKnav return int status codes whose
     * meaning the implementation defines.
     */
    int rtkNativeInit();
    void rtkNativeUnInit();
    int initState();
    int setupRTKnav(String paramString);
    int cleanupRTKnav();
    /**
     * Takes one GnssObservation, four arrays and two holder objects. All are passed by reference,
     * so an implementation can fill the arrays, the RtkSolM and the LinkInfo in place.
     */
    int rtknchip(GnssObservation paramGnssObservation, double[] paramArrayOfDouble1, double[] paramArrayOfDouble2, int[] paramArrayOfInt, double[] paramArrayOfDouble3, RtkSolM paramRtkSolM, LinkInfo paramLinkInfo);
}
