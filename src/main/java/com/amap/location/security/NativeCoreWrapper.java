/*
 * Implements INativeAbility by forwarding each call to NativeCore's static method of the same
 * name, with the arguments in the same order. Each method catches any Throwable, Errors included,
 * logs it through Logger.debugCause under TAG, and returns a fallback: null for objects and
 * arrays, zero for numbers, nothing for void. The constructor stores the application context in a
 * static field. avc, getTag, encode, transfer and load pass that context first, so they send null
 * if no wrapper has been built. Callers cannot tell a caught failure from a real null or zero
 * result.
 */
package com.amap.location.security;

import android.content.Context;

import com.amap.location.support.log.Logger;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.autonavi.jni.location.security.NativeCore;

public class NativeCoreWrapper implements INativeAbility {

    /**
     * Log tag used by every catch block in this class.
     */
    private static final String TAG;
    /**
     * Public and static, so any code can read or replace it, and each new wrapper overwrites it.
     */
    public static Context context;

    /**
     * paramContext must not be null; getApplicationContext is called outside any try, so null
     * throws here.
     */
    public NativeCoreWrapper(Context paramContext) {
        context = paramContext.getApplicationContext();
    }


    @Override
    public String ce(double paramDouble, int paramInt) {
        try {

            return NativeCore.ce(paramDouble, paramInt);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public int cd(int paramInt) {
        try {

            return NativeCore.cd(paramInt);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0;
    }


    @Override
    public byte[] cole(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) {
        try {

            // The three arrays go through as given. A null among them is not screened here, so
            // anything NativeCore throws for it ends in the catch and null.
            return NativeCore.cole(paramArrayOfByte1, paramArrayOfByte2, paramArrayOfByte3);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String saos(String paramString1, String paramString2, String paramString3) {
        try {

            return NativeCore.saos(paramString1, paramString2, paramString3);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public float rvd(float[] paramArrayOfFloat) {
        try {

            return NativeCore.rvd(paramArrayOfFloat);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0.0F;
    }


    @Override
    public float mad(float[] paramArrayOfFloat1, float[] paramArrayOfFloat2) {
        try {

            return NativeCore.mad(paramArrayOfFloat1, paramArrayOfFloat2);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0.0F;
    }


    @Override
    public void rts() {
        try {

            // Being void, a caught failure leaves nothing for the caller to see beyond the debug
            // log.
            NativeCore.rts();
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }

    }


    @Override
    public byte[] avc(byte[] paramArrayOfByte, int paramInt) {
        try {

            // Reads the static context at call time, so it uses whichever wrapper was constructed
            // last.
            return NativeCore.avc(context, paramArrayOfByte, paramInt);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public long ivs(long paramLong) {
        try {

            return NativeCore.ivs(paramLong);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0L;
    }


    @Override
    public String getNativeUriSegments(int paramInt1, int paramInt2) {
        try {

            return NativeCore.getNativeUriSegments(paramInt1, paramInt2);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public byte[] doEncrypt(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3) {
        try {

            // A failure gives null, not the input array, so callers need a null check before using
            // the result.
            return NativeCore.doEncrypt(paramInt1, paramArrayOfByte, paramInt2, paramInt3);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public long encMac(String paramString) {
        try {

            return NativeCore.encMac(paramString);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0L;
    }


    @Override
    public String[] getAuthServers() {
        try {

            // The returned array is handed back as is; null means either a caught failure or a
            // null from NativeCore.
            return NativeCore.getAuthServers();
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String getTag(String paramString) {
        try {

            return NativeCore.getTag(context, paramString);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String encode(String paramString, int paramInt) {
        try {

            return NativeCore.encode(context, paramString, paramInt);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String transfer(String paramString, double paramDouble) {
        try {

            return NativeCore.transfer(context, paramString, paramDouble);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String load(String paramString, long paramLong) {
        try {

            // The long passes through unchanged along with the static context.
            return NativeCore.load(context, paramString, paramLong);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public byte[] xxt(byte[] paramArrayOfByte, int paramInt) {
        try {

            return NativeCore.xxt(paramArrayOfByte, paramInt);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String xxtAos(String paramString1, String paramString2, int paramInt) {
        try {

            return NativeCore.xxtAos(paramString1, paramString2, paramInt);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String gwl(String paramString1, int paramInt1, int paramInt2, String paramString2, int paramInt3) {
        try {

            // The five arguments keep their declared order. Swapping the two Strings or the three
            // ints would still compile.
            return NativeCore.gwl(paramString1, paramInt1, paramInt2, paramString2, paramInt3);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public String gcl(int paramInt1, int paramInt2, int paramInt3) {
        try {

            return NativeCore.gcl(paramInt1, paramInt2, paramInt3);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return null;
    }


    @Override
    public double gd(int paramInt1, int paramInt2, double paramDouble1, double paramDouble2) {
        try {

            return NativeCore.gd(paramInt1, paramInt2, paramDouble1, paramDouble2);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0.0D;
    }


    @Override
    public int rtkNativeInit() {
        try {

            return NativeCore.rtkNativeInit();
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0;
    }


    @Override
    public void rtkNativeUnInit() {
        try {

            // A throw here is swallowed, so this returns normally even when the native un-init
            // fails.
            NativeCore.rtkNativeUnInit();
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }

    }


    @Override
    public int initState() {
        try {

            return NativeCore.initState();
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0;
    }


    @Override
    public int setupRTKnav(String paramString) {
        try {

            return NativeCore.setupRTKnav(paramString);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        // A caught failure returns 0 here, just as in rtkNativeInit, initState and cleanupRTKnav.
        return 0;
    }


    @Override
    public int cleanupRTKnav() {
        try {

            return NativeCore.cleanupRTKnav();
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0;
    }


    @Override
    public int rtknchip(GnssObservation paramGnssObservation, double[] paramArrayOfDouble1, double[] paramArrayOfDouble2, int[] paramArrayOfInt, double[] paramArrayOfDouble3, RtkSolM paramRtkSolM, LinkInfo paramLinkInfo) {
        try {

            // The arrays and objects are passed by reference. Anything NativeCore writes into them
            // stays visible to the caller even if a later throw turns the return value into 0.
            return NativeCore.rtknchip(paramGnssObservation, paramArrayOfDouble1, paramArrayOfDouble2, paramArrayOfInt, paramArrayOfDouble3, paramRtkSolM, paramLinkInfo);
        } catch (Throwable localThrowable) {
            Logger.debugCause(TAG, localThrowable);
        }
        return 0;
    }

    static {
        // Runs once when the class loads, so TAG is set before any constructor or method uses it.
        TAG = "a";
    }
}
