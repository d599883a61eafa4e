/*
 * Marker interface extending Android's IInterface, adding no methods.
 */
package com.alibaba.openid.oppo;

import android.os.IInterface;

public interface OppoIInterface extends IInterface {
}
