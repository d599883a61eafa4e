/*
 * Stand-in for the JNI class com.autonavi.jni.location.security.NativeCore, whose native library
 * is not available. NativeCoreWrapper forwards every call here. The members the app uses do real,
 * plain work:
 * - xxt: a keyed XXTEA transform with this stand-in's own key; mode 1 encodes, -1 decodes (the
 *   local location server applies the inverse).
 * - cd: decodes a stored coordinate; stored values are micro-degrees XOR 0x5A5A5A5A.
 * - gcl: a cell position from its stored coordinates, as "lat,lng,accuracy".
 * - gwl: the signal-weighted centre of the access points in a label of
 *   "lng,lat,accuracy,rssi" entries joined by ';', as "lat,lng,accuracy".
 * Every other member has no user in the app and fails like the missing library does.
 */
package com.autonavi.jni.location.security;

import android.content.Context;

import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.autonavi.cipher.engine.codec.XxteaCipher;

import java.nio.charset.StandardCharsets;

public class NativeCore {

    private static final byte[] XXT_KEY = "nativecore-xxt-1".getBytes(StandardCharsets.US_ASCII);
    private static final int COORDINATE_MASK = 0x5A5A5A5A;

    public static byte[] xxt(byte[] data, int mode) {
        if (mode == 1) {
            return XxteaCipher.xxteaEncrypt(data, XXT_KEY);
        }
        if (mode == -1) {
            return XxteaCipher.xxteaDecrypt(data, XXT_KEY);
        }
        throw new IllegalArgumentException("mode " + mode);
    }

    public static int cd(int stored) {
        return stored ^ COORDINATE_MASK;
    }

    public static String gcl(int storedLat, int storedLng, int accuracy) {
        return cd(storedLat) / 1e6 + "," + cd(storedLng) / 1e6 + "," + accuracy;
    }

    /**
     * Null for an empty label. Each entry weighs its rssi above -120 dBm (at least 1); count,
     * maxDist, the cell hint and extra do not change the result.
     */
    public static String gwl(String label, int count, int maxDist, String cell, int extra) {
        double lat = 0;
        double lng = 0;
        double accuracy = 0;
        double total = 0;
        for (String entry : label.split(";")) {
            String[] fields = entry.split(",");
            if (fields.length < 4) {
                continue;
            }
            double weight = Math.max(1, Integer.parseInt(fields[3].trim()) + 120);
            lng += weight * cd(Integer.parseInt(fields[0].trim())) / 1e6;
            lat += weight * cd(Integer.parseInt(fields[1].trim())) / 1e6;
            accuracy += weight * Integer.parseInt(fields[2].trim());
            total += weight;
        }
        if (total == 0) {
            return null;
        }
        return lat / total + "," + lng / total + "," + Math.round(accuracy / total);
    }

    public static String ce(double value, int mode) {
        throw absent();
    }

    public static byte[] cole(byte[] a, byte[] b, byte[] c) {
        throw absent();
    }

    public static String saos(String a, String b, String c) {
        throw absent();
    }

    public static float rvd(float[] values) {
        throw absent();
    }

    public static float mad(float[] a, float[] b) {
        throw absent();
    }

    public static void rts() {
        throw absent();
    }

    public static byte[] avc(Context context, byte[] data, int mode) {
        throw absent();
    }

    public static long ivs(long value) {
        throw absent();
    }

    public static String getNativeUriSegments(int a, int b) {
        throw absent();
    }

    public static byte[] doEncrypt(int a, byte[] data, int b, int c) {
        throw absent();
    }

    public static long encMac(String mac) {
        throw absent();
    }

    public static String[] getAuthServers() {
        throw absent();
    }

    public static String getTag(Context context, String value) {
        throw absent();
    }

    public static String encode(Context context, String value, int mode) {
        throw absent();
    }

    public static String transfer(Context context, String value, double number) {
        throw absent();
    }

    public static String load(Context context, String value, long number) {
        throw absent();
    }

    public static String xxtAos(String a, String b, int mode) {
        throw absent();
    }

    public static double gd(int a, int b, double c, double d) {
        throw absent();
    }

    public static int rtkNativeInit() {
        throw absent();
    }

    public static void rtkNativeUnInit() {
        throw absent();
    }

    public static int initState() {
        throw absent();
    }

    public static int setupRTKnav(String config) {
        throw absent();
    }

    public static int cleanupRTKnav() {
        throw absent();
    }

    public static int rtknchip(GnssObservation observation, double[] a, double[] b, int[] c, double[] d,
            RtkSolM solution, LinkInfo link) {
        throw absent();
    }

    private static UnsatisfiedLinkError absent() {
        return new UnsatisfiedLinkError("not provided by the NativeCore stand-in");
    }
}
