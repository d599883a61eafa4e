/*
 * Callback interface the crash log reads at init, on each crash and at each upload.
 */
package com.autonavi.common.tool;

import java.io.File;

/**
 * What the crash log needs from the app: whether crashes are recorded now, and the parameters
 * its uploads are sent with.
 */
public interface IDumpDataSourceControler {
    /**
     * Asked on every crash, so returning false stops recording without reinitialising.
     */
    boolean isDumpEnabled();

    /**
     * Folder the crash logs are kept in until uploaded.
     */
    File getDumpDir();

    /**
     * True sends crash logs through the open upload interface (product, channel and key), false
     * through the plain one.
     */
    boolean useNewUploadInterface();

    /**
     * Of these three parameters, AmapUploadFile reads only the product.
     */
    int getUploadParamProduct();

    String getUploadParamChannel();

    String getUploadParamKey();
}
