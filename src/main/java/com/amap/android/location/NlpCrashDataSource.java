/*
 * Gives the crash-dump tool its on/off switch, dump folder and upload parameters through the
 * IDumpDataSourceControler callbacks. Each getter answers from constructor values or process-wide
 * state, so any of them can be called at any time after construction.
 */
package com.amap.android.location;

import android.content.Context;

import com.amap.location.support.codec.DeviceInfo;
import com.autonavi.common.tool.IDumpDataSourceControler;

import java.io.File;

/**
 * The app's side of the crash log: logs kept in the files folder's "crash", uploaded under the
 * product, the vendor as channel and the app key; recording stops once the device shuts down.
 */
public class NlpCrashDataSource implements IDumpDataSourceControler {
    /**
     * Static, so one call to disable turns dumping off for every instance. Volatile, so a dump
     * check on another thread sees the change at once.
     */
    private static volatile boolean disabled;

    private final boolean legacyUpload;
    private final Context context;
    private final String vendor;

    public NlpCrashDataSource(boolean legacyUpload, Context context, String vendor) {
        this.legacyUpload = legacyUpload;
        this.context = context;
        this.vendor = vendor;
    }

    public static void disable() {
        disabled = true;
    }

    @Override
    public boolean isDumpEnabled() {
        return !disabled;
    }

    @Override
    public File getDumpDir() {
        // A new File is built on each call; constructing a File does not create the folder.
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public boolean useNewUploadInterface() {
        // Inverted: a source built with legacyUpload true answers false here.
        return !legacyUpload;
    }

    @Override
    public int getUploadParamProduct() {
        return DeviceInfo.getProductId();
    }

    @Override
    public String getUploadParamChannel() {
        return vendor;
    }

    @Override
    public String getUploadParamKey() {
        return NlpConfig.getAppKey();
    }
}
