/*
 * Forwards every change of the observed setting to its owner as event id 7, which the owner
 * debounces and then reports to the sink as flag 128.
 */
package com.amap.a.a.e.bluetooth;

import android.database.ContentObserver;
import android.os.Handler;

class ScanAlwaysObserver
        extends ContentObserver {
    final PhoneStateProvider.PhoneStateImpl owner;

    ScanAlwaysObserver(PhoneStateProvider.PhoneStateImpl owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        // 强制扫描wifi开关变化
        owner.dispatchEvent(7, null);
    }
}
