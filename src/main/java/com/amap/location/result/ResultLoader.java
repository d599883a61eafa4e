/*
 * Turns an HTTP location response into a LocationCallback, all inside the constructor: it reads
 * the body, passes it through the native xxt transform, decodes the bytes with
 * LocateClient.sendRequest and maps the decoded Response in buildResult. The result stays null
 * when the body is empty, when the transform returns nothing, when the result code is not SUCCESS,
 * or when any step throws, since exceptions are only logged. buildResult copies a field only when
 * the server supplied a non-empty value, so omitted fields keep the callback's defaults. It also
 * writes the server payload into the static RequestDataBuilder.payload.
 */
package com.amap.location.result;

import com.amap.location.request.LocateClient;
import com.amap.location.request.RequestDataBuilder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.util.LocationUtil;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.a.a.a.decode.response.Response;
import com.autonavi.location.model.PoiResult;

/**
 * 定位结果加载器，解析服务端返回的定位响应
 *
 */
public class ResultLoader {

    private HttpResponse response;

    private LocationCallback result;

    public ResultLoader(HttpResponse response) {
        this.response = response;

        try {
            // The whole body is read here, and an empty or null body only logs "response is null".
            byte[] result = response.readBody(response.stream, true);

            if (result != null && result.length > 0) {
                // The transformed bytes are checked for null and emptiness again before they are
                // decoded.
                result =  SupportRegistry.getNative().xxt(result, -1);

                if(result != null && result.length > 0){
                    // Decoding goes through the shared LocateClient, so its init must already have
                    // run with the right key.
                    this.result = buildResult(LocateClient.getInstance().sendRequest(result));
                }
            } else {
                Logger.infoFlagged("locres", "response is null", true);
            }

        } catch (Exception e) {
            Logger.debugCause("locres", e);
        }
    }

    private static LocationCallback buildResult(Response aguParser) {
        // A missing parse or any non-SUCCESS code yields null, which the constructor stores as the
        // result.
        if (aguParser == null || aguParser.getResultCode() != ResultCode.SUCCESS) {
            return null;
        }
        LocationCallback location = new LocationCallback();

        if (null != aguParser.getLocateResult())
            location.setRetype((int) aguParser.getLocateResult().getCode() + "");

        // A missing retype is only logged; the callback is still filled in and returned.
        if (LocationUtil.isEmpty(location.getRetype())) {
            Logger.debug("locres", "get retype is null:" + LocationUtil.describeLocation(location));
        }

        if (null != aguParser.getErrorCode())
            location.setStatusCode((int) aguParser.getErrorCode().getCode() + "");

        PoiResult poiResult = aguParser.getServiceInfo();

        if (poiResult != null) {
            if (!LocationUtil.isEmpty(poiResult.getSummary()))
                location.setSummary(poiResult.getSummary());
            if (!LocationUtil.isEmpty(poiResult.getProvince()))
                location.setProvince(poiResult.getProvince());
            if (!LocationUtil.isEmpty(poiResult.getTitle()))
                location.setTitle(poiResult.getTitle());
            if (!LocationUtil.isEmpty(poiResult.getAddress()))
                location.setAddress(poiResult.getAddress());
            if (!LocationUtil.isEmpty(poiResult.getDistrict()))
                location.setDistrict(poiResult.getDistrict());
            if (!LocationUtil.isEmpty(poiResult.getZipCode()))
                location.setZipCode(poiResult.getZipCode());

            if (poiResult.getSubResult() != null) {
                if (!LocationUtil.isEmpty(poiResult.getSubResult().getName()))
                    location.setSubValue(poiResult.getSubResult().getName());
            }

            if (!LocationUtil.isEmpty(poiResult.getLevel()))
                location.setLevel(poiResult.getLevel());
            if (!LocationUtil.isEmpty(poiResult.getDetail()))
                location.setDetail(poiResult.getDetail());
            if (!LocationUtil.isEmpty(poiResult.getTag()))
                location.setTag(poiResult.getTag());

            // Only the first POI item's name is used, and only when it is non-empty.
            if (null != poiResult.getItems() && poiResult.getItems().size() > 0
                    && !LocationUtil.isEmpty(aguParser.getServiceInfo().getItems().get(0).getName())) {
                location.setPoiName(aguParser.getServiceInfo().getItems().get(0).getName());
            }

            if (!LocationUtil.isEmpty(poiResult.getUrl()))
                location.setUrl(poiResult.getUrl());
        }

        // Accuracy, longitude and latitude all come from the first record. Each read has its own
        // try, so one failing getter does not block the others; a failure sets that field to its
        // fallback value (3891 for accuracy, 0 for a coordinate) and marks the callback as
        // fallback.
        if (null != aguParser.getRecords() && aguParser.getRecords().size() > 0) {

            try {
                location.setAccuracy(aguParser.getRecords().get(0).getRadius());
            } catch (Exception e) {
                location.setAccuracy(3891);
                location.setFallback(true);
            }

            try {
                location.setLongitude(aguParser.getRecords().get(0).getLon());
            } catch (Exception e) {
                location.setLongitude(0);
                location.setFallback(true);
            }

            try {
                location.setLatitude(aguParser.getRecords().get(0).getLat());
            } catch (Exception e) {
                location.setLatitude(0);
                location.setFallback(true);
            }

        }

        if (!LocationUtil.isEmpty(aguParser.getSignature()))
            location.setSignature(aguParser.getSignature());

        if (!LocationUtil.isEmpty(aguParser.getSummary()))
            location.setDescription(aguParser.getSummary());

        if (aguParser.getPayload() != null)
            RequestDataBuilder.payload = aguParser.getPayload();

        if (!LocationUtil.isEmpty(aguParser.getSubject()))
            location.setSubject(aguParser.getSubject());

        // The flag is inverted: isOnline true is stored as "0" and false as "1".
        location.setOnline(aguParser.isOnline() ? "0" : "1");

        location.setCacheFlag(aguParser.isFinished() ? 1 : 0);

        location.setErrorCode(aguParser.getCode());

        if (aguParser.getProtocol() != null)
            location.setFormat((int) aguParser.getProtocol().getCode() + "");

        if(aguParser.getNonce() != null)
            location.setExtra(aguParser.getNonce());

        // Locate and receive time share one clock reading taken when parsing ends, not any time
        // sent by the server.
        long now = SupportRegistry.getClock().currentTimeMillis();
        location.setLocateTime(now);
        location.setReceiveTime(now);

        return location;
    }


    /**
     * Null whenever the constructor could not build a result.
     */
    public LocationCallback getResult() {
        return result;
    }
}
