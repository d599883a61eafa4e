/*
 * Delivers satellite results posted by GnssStatusRegistry to one ResultHandler on its looper. Code
 * 1 unpacks an Object array of a measurement list and clock info; code 2 passes an event code
 * taken from arg1.
 */
package com.amap.location.gnss.status;

import android.os.Message;

import com.amap.location.listener.ListenerHandler;
import com.amap.location.support.model.gnss.GnssClockInfo;
import com.amap.location.support.model.gnss.GnssMeasurementInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.manager.gnss.ResultHandler;

import java.util.List;

/**
 * 卫星信息结果handler
 */
public class GnssStatusHandler extends ListenerHandler<ResultHandler> {


    public GnssStatusHandler(ResultHandler target, CellRequest cellRequest) {
        super(target, cellRequest);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            try {
                if (msg.obj != null) {
                    Object[] result = (Object[]) msg.obj;
                    // Index 0 holds the measurement list and index 1 the clock info; either may be
                    // null and is then passed on as null.
                    List<GnssMeasurementInfo> measurementInfoList = result[0] != null ? (List<GnssMeasurementInfo>) result[0] : null;
                    GnssClockInfo gnssClockInfo = result[1] != null ? (GnssClockInfo) result[1] : null;
                    getTarget().handleResults(measurementInfoList, gnssClockInfo);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else if (msg.what == 2) {
            getTarget().handleResult(msg.arg1);
        }
    }

}
