/*
 * Assembles a location request packet from device details, configuration values, a Fingerprint of
 * scanned cells and wifi access points, cached location results and GPS samples. buildRequest
 * fills the NavMessageSource with device and app fields, then hands it to helpers for cells, wifi,
 * the cached-result track, history cells and GPS points, and finally builds the packet. Each
 * helper catches its own exceptions, so a failure leaves only that section unset. The static
 * payload field is read on every build, and addCellAndWifi sorts the fingerprint's wifi list in
 * place.
 */
package com.amap.location.request;

import com.amap.location.result.cache.ResultCache;
import com.amap.location.result.config.ApsConfig;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CdmaCellData;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellCdma;
import com.amap.location.support.model.cell.CellGsm;
import com.amap.location.support.model.cell.CellNr;
import com.amap.location.support.model.cell.CellWcdma;
import com.amap.location.support.data.gps.GpsSample;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationUtil;
import com.amap.location.support.util.NetworkUtils;
import com.autonavi.net.response.InvalidValueException;
import com.autonavi.location.model.LocationType;
import com.autonavi.sdk.location.protocol.request.packet.builder.NavMessageSource;
import com.autonavi.protocol.message.PacketBase;
import com.autonavi.a.a.a.c.a.scanrecord.ByteArrayData;
import com.autonavi.a.a.a.c.a.scanrecord.CdmaCell;
import com.autonavi.a.a.a.c.a.scanrecord.CellFlags;
import com.autonavi.a.a.a.c.a.scanrecord.CellInfoList;
import com.autonavi.a.a.a.c.a.scanrecord.CellRecordList;
import com.autonavi.a.a.a.c.a.scanrecord.CellSet;
import com.autonavi.a.a.a.c.a.scanrecord.ConnectionType;
import com.autonavi.a.a.a.c.a.scanrecord.GpsTrack;
import com.autonavi.a.a.a.c.a.scanrecord.GsmCellInfo;
import com.autonavi.a.a.a.c.a.scanrecord.HistoryCellList;
import com.autonavi.a.a.a.c.a.scanrecord.MacAddress;
import com.autonavi.a.a.a.c.a.scanrecord.MutableGpsContext;
import com.autonavi.a.a.a.c.a.scanrecord.RecordList;
import com.autonavi.a.a.a.c.a.scanrecord.SensorSource;
import com.autonavi.a.a.a.c.a.scanrecord.WifiApInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RequestDataBuilder {

    /**
     * Read on every buildRequest: when non-null its bytes become the GPS context, when null the
     * context is cleared. Nothing in this class assigns it, so a caller must set it before
     * building.
     */
    public static byte[] payload;

    /**
     * Fills reqData and returns reqData.build(). isGnssFilt and isBaseFilt become the active and
     * roaming cell flags. confId selects which cached results form the GPS track. The low bit of
     * sdkType decides whether an enc id is sent. isUnpack decides whether packedLoc is attached.
     * packedGpsPoints may be null.
     */
    public static PacketBase buildRequest(NavMessageSource reqData,
                                          Fingerprint fingerprint,
                                          byte[] packedLoc,
                                          List<GpsSample> packedGpsPoints,
                                          String deviceId,
                                          String host,
                                          String userKey,
                                          boolean isGnssFilt,
                                          boolean isBaseFilt,
                                          boolean isUnpack,
                                          int confId,
                                          int sdkType) {
        // Any exception stops the remaining setters, but the packet is still built from whatever
        // was set before it.
        try {
            CellFlags failFlags = new CellFlags();
            failFlags.setActive(isGnssFilt);
            failFlags.setRoaming(isBaseFilt);
            // Valid and signal-ok always start false; only the two filter flags come from the
            // caller.
            failFlags.setValid(false);
            failFlags.setSignalOk(false);
            reqData.setCellFlags(failFlags);
            reqData.setPrimaryHost(ApsConfig.primaryHost);
            reqData.setSecondaryHost(ApsConfig.secondaryHost);
            reqData.setChannel(ApsConfig.channel);
            reqData.setUserId(null);
            reqData.setImei(DeviceInfo.getImei());
            reqData.setOsVersion("android" + DeviceInfo.getOsVersion());
            reqData.setAdiu(null);
            String tmpMtv = "";
            String[] mtvArr = DeviceInfo.getModelParts();
            // The model string is built only when there are at least three parts: part 2, then
            // part 0, a comma and the ROM version. For parts {"A","B","C"} and ROM "R1" this gives
            // "CA,R1"; with fewer parts it stays empty.
            if (mtvArr.length >= 3) {
                tmpMtv = mtvArr[2] + mtvArr[0] + ","
                        + DeviceInfo.getRomVersion();
            }

            // The device id is appended even when the model string is empty, which gives "*"
            // followed by the id.
            if (!LocationUtil.isEmpty(deviceId)) {
                tmpMtv += "*" + deviceId;
            }

            reqData.setModelInfo(tmpMtv);
            reqData.setBluetoothMac(DeviceInfo.getBluetoothMac());

            reqData.setSimOperator(DeviceInfo.getSimOperator());

            // A separate try means a MAC that MacAddress rejects only drops the wifi MAC field,
            // and the rest of the request is still filled in.
            try {
                String tmpWifi = DeviceInfo.getWifiMac();
                if (LocationUtil.isEmpty(tmpWifi)) {
                    // An empty MAC is replaced by a fixed placeholder, so the field is always set
                    // when the address is accepted.
                    tmpWifi = "00:00:00:00:00:00";
                }
                MacAddress wifimac = new MacAddress();
                wifimac.setAddress(tmpWifi);
                reqData.setWifiMac(wifimac);
            } catch (InvalidValueException e) {
                Logger.infoFlagged("RequestDataBuilder",
                        Logger.stackTraceToString(e), true);
            } catch (Exception e1) {
                Logger.debugCause("RequestDataBuilder", e1);
            }

            reqData.setAppName(ApsConfig.APP_NAME);
            reqData.setAppVersion(ApsConfig.APP_VER);
            reqData.setRequestHost(host);
            reqData.setScreenOrientation(DeviceInfo.getScreenOrientation());
            reqData.setNetworkType(NetworkUtils.getNetworkTypeName());

            // The cached network type is narrowed to a byte before the code lookup, so values
            // outside -128..127 wrap around.
            reqData.setConnectionType(ConnectionType.fromCode((byte) NetworkUtils
                    .getCachedNetworkType()));

            reqData.setSensorSource(SensorSource.None);

            // Both helpers read the same fingerprint. addCellAndWifi also reorders
            // fingerprint.amapWifiList in place, strongest first.
            addScanRecords(reqData, fingerprint);
            addCellAndWifi(reqData, fingerprint);

            // The results cached under confId become the GPS track; a null list leaves the track
            // unset.
            List<LocationResult> locationCache = ResultCache.getInstance()
                    .drain(confId);
            addWifiScans(reqData, locationCache);

            reqData.setLicense(null);

            MutableGpsContext gpsComponent = new MutableGpsContext();
            if (payload != null) {
                gpsComponent.setData(payload);
                reqData.setGpsContext(gpsComponent);
            } else {
                reqData.setGpsContext(null);
            }

            // An empty RecordList is always attached.
            RecordList rl = new RecordList();
            reqData.setRecordList(rl);

            ByteArrayData mma = new ByteArrayData();
            String encId = "";
            // The enc id is sent only when the low bit of sdkType is clear. With sdkType 2 it
            // becomes the cache key plus "#2". With sdkType 3 encId stays empty, so the field is
            // set to null. The concatenation always contains "#", so the empty check only catches
            // the skipped case.
            if ((sdkType & 1) != 1) {
                encId = ResultCache.getInstance().getKey() + "#" + sdkType;
            }
            if (!LocationUtil.isEmpty(encId)) {
                mma.setData(encId.getBytes());
                reqData.setEncId(mma);
            } else {
                reqData.setEncId(null);
            }

            if (isUnpack) {
                reqData.setPackedLocation(packedLoc);
            } else {
                reqData.setPackedLocation((byte[]) null);
            }

            addHistoryRecords(reqData, fingerprint);

            reqData.setDeviceSerial(DeviceInfo.getDeviceSerial());

            addGpsPoints(reqData, packedGpsPoints);

            reqData.setAndroidId(DeviceInfo.getAndroidId());

        } catch (Exception e) {
            Logger.debugCause("RequestDataBuilder", e);
        }
        // build is outside the try, so a packet is returned even after a failure part-way through.
        return reqData.build();
    }

    // main wifi and the strongest scanned wifis
    private static void addCellAndWifi(NavMessageSource nmsg,
                                       Fingerprint fingerprint) {
        // Ages use the wall clock, but the wifi-set trailer uses elapsedRealtime, because
        // wifiUpdateSystemTime is measured on that clock.
        try {
            long curTs = SupportRegistry.getClock().currentTimeMillis();

            long amapMainBssid = 0;
            if (fingerprint.mainAmapWifi != null) {
                amapMainBssid = fingerprint.mainAmapWifi.bssid;
            }
            // The main access point is sent only when it exists and its bssid is nonzero. Its age
            // is in whole seconds: a timestamp 5500 ms old gives 5.
            if (amapMainBssid != 0) {

                WifiApInfo wapi = new WifiApInfo();
                MacAddress mac = new MacAddress();
                mac.setAddress(WifiInfo2.toMacString(amapMainBssid));
                wapi.setMac(mac);
                // An rssi outside -128..127 is replaced by -113 instead of being clamped.
                wapi.setSignal(clampToByte(fingerprint.mainAmapWifi.rssi, -113));
                wapi.setSsid(fingerprint.mainAmapWifi.ssid);
                wapi.setAge(
                        (int) ((curTs - fingerprint.mainAmapWifi.timestamp) / 1000));
                nmsg.setMainWifi(wapi);
            }

            if (fingerprint.amapWifiList.size() > 0) {
                List<WifiInfo2> wifiList = fingerprint.amapWifiList;
                // The sort is descending by rssi, so the 25-entry cap keeps the strongest. For
                // rssi -70, -40 and -55 the order becomes -40, -55, -70. It sorts the
                // fingerprint's own list, not a copy.
                Collections.sort(wifiList, signalComparator);

                int wifiSize = Math.min(25, wifiList.size());

                if (wifiSize > 0) {
                    CellSet wifiSet = new CellSet();
                    CellSet.CellEntry wifiItem;
                    for (int n = 0; n < wifiSize; n++) {
                        WifiInfo2 wifi = wifiList.get(n);

                        wifiItem = new CellSet.CellEntry();
                        MacAddress wdata = new MacAddress(WifiInfo2.toMacString(wifi.bssid));
                        wifiItem.setHeader(wdata);
                        // The code field carries the scan age in seconds, the extra field the
                        // frequency cut to a short, and the flag the rssi.
                        wifiItem.setCode(
                                (int) ((curTs - wifi.timestamp) / 1000));
                        wifiItem.setExtra((short) wifi.frequency);
                        wifiItem.setFlag(clampToByte(wifi.rssi, -113));
                        // Purging is on, and the loop index stands in for a name that is too long
                        // or cannot be encoded.
                        wifiItem.setName(
                                toDisplayName(wifi.ssid, true, n));

                        wifiSet.add(wifiItem);
                    }

                    // The trailer is the number of seconds since the fingerprint's wifi update, on
                    // the monotonic clock.
                    int d = (int) ((SupportRegistry.getClock()
                            .elapsedRealtime() - fingerprint.wifiUpdateSystemTime)
                            / 1000);
                    wifiSet.setTrailer(d);

                    nmsg.setWifiSet(wifiSet);
                }
            }
        } catch (Exception e) {
            Logger.debugCause("RequestDataBuilder", e);
        }
    }

    // network operator and scanned cells
    private static void addScanRecords(NavMessageSource nmsg,
                                       Fingerprint fingerprint) {
        // Ages are whole seconds against the wall clock. Each cell type maps to its own record
        // class, and a cell of any other type is skipped.
        try {
            long curTs = SupportRegistry.getClock().currentTimeMillis();

            if (!LocationUtil.isEmpty(fingerprint.networkOperator)) {
                nmsg.setNetworkOperator(fingerprint.networkOperator);
            }

            // At most 127 cells are taken, in list order.
            int cellSize = Math.min(127, fingerprint.amapCellList.size());
            if (cellSize > 0) {
                CellInfoList cellList = new CellInfoList();
                for (int n = 0; n < cellSize; n++) {
                    CellBase _cc = fingerprint.amapCellList
                            .get(n);

                    int age = 0;
                    // A negative update time leaves the age at 0 instead of producing a huge
                    // value.
                    if (_cc.lastUpdateUtcMills >= 0) {
                        age = (int) ((curTs - _cc.lastUpdateUtcMills)
                                / 1000);
                    }

                    if (_cc instanceof CellGsm) {
                        CellGsm cc = (CellGsm) _cc;
                        // A newApi GSM cell joins the cell list with its main flag and
                        // lac2/cid2/bsic. An older one is set through setGsmCell instead and is
                        // not part of the list.
                        if (cc.newApi) {
                            CellInfoList.GsmCellInfo gcr =
                                    new CellInfoList.GsmCellInfo();
                            gcr.setFlag(cc.main);
                            gcr.setAge(age);
                            gcr.setCid(cc.cid);
                            gcr.setLac(cc.lac);
                            gcr.setMcc(cc.getMcc());
                            gcr.setMnc(cc.getMnc());
                            // A signal outside byte range is replaced by 99.
                            gcr.setSignal(clampToByte(cc.signalStrength,
                                    99));
                            gcr.setLac2(cc.lac2);
                            gcr.setCid2(cc.cid2);
                            gcr.setBsic(cc.bsic);
                            cellList.add(gcr);
                        } else {
                            GsmCellInfo gcr = new GsmCellInfo();
                            gcr.setMcc(cc.getMcc());
                            gcr.setMnc(cc.getMnc());

                            gcr.setLac(cc.lac);
                            gcr.setCid(cc.cid);
                            gcr.setSignal(clampToByte(cc.signalStrength,
                                    99));
                            gcr.setAge(age);
                            nmsg.setGsmCell(gcr);
                        }
                    } else if (_cc instanceof CdmaCellData) {
                        CdmaCellData cc = (CdmaCellData) _cc;
                        // CDMA follows the same split: newApi cells go into the list with their
                        // main flag, and others are set through setCdmaCell.
                        if (cc.newApi) {
                            CellInfoList.CdmaCellInfo ccr =
                                    new CellInfoList.CdmaCellInfo();
                            ccr.setFlag(cc.main);
                            ccr.setMcc(cc.getMcc());
                            ccr.setSid(cc.sid);
                            ccr.setNid(cc.nid);
                            ccr.setBid(cc.bid);
                            ccr.setAge(age);
                            ccr.setSignal(clampToByte(
                                    cc.signalStrength, 99));
                            ccr.setLongitude(cc.longitude);
                            ccr.setLatitude(cc.latitude);
                            cellList.add(ccr);
                        } else {
                            CdmaCell ccr = new CdmaCell();
                            ccr.setBid(cc.bid);
                            ccr.setLongitude(cc.longitude);
                            ccr.setLatitude(cc.latitude);
                            ccr.setMcc(cc.getMcc());
                            ccr.setNid(cc.nid);
                            ccr.setSid(cc.sid);
                            ccr.setSignal(clampToByte(
                                    cc.signalStrength, 99));
                            ccr.setAge(age);
                            nmsg.setCdmaCell(ccr);
                        }
                    } else if (_cc instanceof CellWcdma) {
                        CellWcdma cc = (CellWcdma) _cc;
                        CellInfoList.WcdmaCellInfo ccr =
                                new CellInfoList.WcdmaCellInfo();
                        ccr.setFlag(cc.main);
                        ccr.setMcc(cc.getMcc());
                        ccr.setMnc(cc.getMnc());
                        ccr.setLac(cc.lac);
                        ccr.setCellId(cc.cid);
                        ccr.setAge(age);
                        ccr.setSignal(clampToByte(cc.signalStrength,
                                99));
                        ccr.setPsc(cc.psc);
                        ccr.setArfcn(cc.uarfcn);
                        cellList.add(ccr);
                    } else if (_cc instanceof CellCdma) {
                        // CellCdma cells are encoded as LteCellInfo, carrying tac, ci, pci, earfcn
                        // and bandwidth.
                        CellCdma cc = (CellCdma) _cc;
                        CellInfoList.LteCellInfo ccr =
                                new CellInfoList.LteCellInfo();
                        ccr.setFlag(cc.main);
                        ccr.setMcc(cc.getMcc());
                        ccr.setMnc(cc.getMnc());
                        ccr.setTac(cc.tac);
                        ccr.setCid(cc.ci);
                        ccr.setAge(age);
                        ccr.setSignal(clampToByte(cc.signalStrength,
                                99));
                        ccr.setPci(cc.pci);
                        ccr.setEarfcn(cc.earfcn);
                        ccr.setBandwidth(cc.bandwidth);
                        cellList.add(ccr);
                    } else if (_cc instanceof CellNr) {
                        CellNr cc = (CellNr) _cc;
                        CellInfoList.NrCellInfo ccr =
                                new CellInfoList.NrCellInfo();
                        ccr.setFlag(cc.main);
                        ccr.setMcc(cc.getMcc());
                        ccr.setMnc(cc.getMnc());
                        ccr.setAge(age);

                        // a tac wider than 16 bits is also sent in full
                        if (cc.tac > Integer.MAX_VALUE / 0x80) {
                            ccr.setLac(0xFFFF);
                        } else if (cc.tac > 0xFFFF) {
                            ccr.setLac(0xFFFF);
                            ccr.setExtendedTac(cc.tac);
                        } else {
                            ccr.setLac(cc.tac);
                        }

                        ccr.setCellId(cc.nci);
                        ccr.setSignal(clampToByte(cc.signalStrength,
                                99));
                        ccr.setPci(cc.pci);
                        ccr.setArfcn(cc.nrarfcn);
                        cellList.add(ccr);
                    }
                }
                // The list is attached only when cellSize is positive, even if every cell took the
                // older single-cell path.
                nmsg.setCellInfoList(cellList);
            }
        } catch (Exception e) {
            Logger.debugCause("RequestDataBuilder", e);
        }
    }

    private static void addHistoryRecords(NavMessageSource nmsg,
            Fingerprint fingerprint) {
        // History ages come from elapsedRealtime minus lastUpdateSystemMills, unlike scan ages,
        // which use the wall clock. A null history list throws, and the catch leaves history
        // unset.
        try {

            List<CellBase> historyList = fingerprint.historyCellList;

            // At most 127 history cells, in list order.
            int historySize = Math.min(127, historyList.size());

            if (historySize > 0) {

                HistoryCellList hl = new HistoryCellList();

                for (int n = 0; n < historySize; n++) {
                    CellBase _cc = historyList.get(n);

                    int interval = (int) ((SupportRegistry.getClock().elapsedRealtime()
                            - _cc.lastUpdateSystemMills) / 1000);

                    if (_cc instanceof CellGsm) {
                        CellGsm cc = (CellGsm) _cc;
                        HistoryCellList.HistoryCellGsm hcc =
                                new HistoryCellList.HistoryCellGsm();
                        // History entries always carry a false flag; only identity fields and age
                        // are sent.
                        hcc.setFlag(false);
                        hcc.setLac(cc.lac);
                        hcc.setCid(cc.cid);
                        hcc.setAge(interval);
                        hl.add(hcc);
                    } else if (_cc instanceof CdmaCellData) {
                        CdmaCellData cc = (CdmaCellData) _cc;
                        HistoryCellList.HistoryCellCdma hcc =
                                new HistoryCellList.HistoryCellCdma();
                        hcc.setFlag(false);
                        hcc.setSid(cc.sid);
                        hcc.setNid(cc.nid);
                        hcc.setBid(cc.bid);
                        hcc.setAge(interval);
                        hl.add(hcc);
                    } else if (_cc instanceof CellWcdma) {
                        CellWcdma cc = (CellWcdma) _cc;
                        HistoryCellList.HistoryCellWcdma hcc =
                                new HistoryCellList.HistoryCellWcdma();
                        hcc.setFlag(false);
                        hcc.setLac(cc.lac);
                        hcc.setCid(cc.cid);
                        hcc.setAge(interval);
                        hl.add(hcc);
                    } else if (_cc instanceof CellCdma) {
                        CellCdma cc = (CellCdma) _cc;
                        HistoryCellList.HistoryCellLte hcc =
                                new HistoryCellList.HistoryCellLte();
                        hcc.setFlag(false);
                        hcc.setLac(cc.tac);
                        hcc.setCid(cc.ci);
                        hcc.setAge(interval);
                        hl.add(hcc);
                    } else if (_cc instanceof CellNr) {
                        CellNr cc = (CellNr) _cc;
                        HistoryCellList.HistoryCellNr hcc =
                                new HistoryCellList.HistoryCellNr();
                        hcc.setFlag(false);
                        // The NR tac is capped to 16 bits here, so 70000 is sent as 65535 with no
                        // extended field.
                        hcc.setTac(Math.min(cc.tac, 65535));
                        hcc.setNci(cc.nci);
                        hcc.setAge(interval);
                        hl.add(hcc);
                    }
                }
                nmsg.setHistoryCells(hl);

            }
        } catch (Exception e) {
            Logger.debugCause("RequestDataBuilder", e);
        }
    }

    private static void addGpsPoints(NavMessageSource nmsg,
            List<GpsSample> gpsList) {
        try {
            // A null or empty list sends no GPS records.
            if (gpsList != null && gpsList.size() > 0) {
                long curTs = SupportRegistry.getClock().currentTimeMillis();

                int gpsSize = Math.min(127, gpsList.size());
                CellRecordList gpsData = new CellRecordList();
                for (int n = 0; n < gpsSize; n++) {
                    CellRecordList.CellRecord gpsRecord =
                            new CellRecordList.CellRecord();
                    GpsSample gps = gpsList.get(n);
                    gpsRecord.setAge(
                            (int) ((curTs - gps.timestamp) / 1000));

                    // Coordinates are stored as integers scaled by 1e7, so 399000000 becomes 39.9
                    // degrees.
                    gpsRecord.setLatitude(gps.latitude / 1e7);
                    gpsRecord.setLongitude(gps.longitude / 1e7);
                    gpsRecord.setAccuracy(gps.accuracy);

                    // The three bits fields of each sample form the record's cell key.
                    CellRecordList.CellRecord.CellKey gpsKey =
                            new CellRecordList.CellRecord.CellKey(
                                    gps.bits0, gps.bits1,
                                    gps.bits2);
                    gpsRecord.setCellKey(gpsKey);
                    gpsData.add(gpsRecord);
                }
                nmsg.setCellRecords(gpsData);
            }
        } catch (Exception e) {
            Logger.debugCause("RequestDataBuilder", e);
        }
    }

    private static void addWifiScans(NavMessageSource nmsg,
            List<LocationResult> wifiList) {
        // Turns cached LocationResults into GpsTrack points, at most 127, in list order.
        if (wifiList != null) {
            try {
                long curTs = SupportRegistry.getClock().currentTimeMillis();

                int historySize = Math.min(127, wifiList.size());

                if (historySize > 0) {

                    GpsTrack gl = new GpsTrack();

                    for (int n = 0; n < historySize; n++) {
                        LocationResult _cc = wifiList.get(n);
                        GpsTrack.GpsPoint gps = new GpsTrack.GpsPoint();

                        gps.setLatitude(_cc.getLatitude());
                        gps.setLongitude(_cc.getLongitude());

                        // Accuracy is rounded and limited to 0..65535, then cast to short, which
                        // keeps the low 16 bits. So 40000 is stored as -25536, with the same bit
                        // pattern.
                        gps.setAccuracy((short) clampToShort(
                                Math.round(_cc.getAccuracy())));

                        LocationType lt = null;
                        // LocationCallback results carry their own retype string as the source.
                        // Every other result uses the fixed code "100".
                        if (_cc instanceof LocationCallback) {
                            lt = LocationType.fromString((
                                    (LocationCallback) _cc).getRetype());
                        } else {
                            lt = LocationType.fromString("100");
                        }
                        gps.setSource(lt);

                        // The age in seconds is limited to 0..65535, so a timestamp in the future
                        // gives 0.
                        gps.setAge((short) clampToShort(
                                (int) ((curTs - _cc.getTime())
                                        / 1000)));
                        gl.add(gps);
                    }
                    nmsg.setGpsTrack(gl);
                }
            } catch (Exception e) {
                Logger.debugCause("RequestDataBuilder", e);
            }
        }
    }

    // ssids that are too long or cannot be encoded are replaced by their index
    private static String toDisplayName(String ssid, boolean purge,
                                        int index) {
        // An empty or null ssid returns "unkwn" whatever purge is.
        String rs = ssid;
        if (LocationUtil.isEmpty(rs)) {
            return "unkwn";
        }

        String res;
        if (purge) {
            String _tt = rs;
            // '*' becomes '.' before the length check.
            _tt = _tt.replace("*", ".");
            try {
                byte[] btData = _tt.getBytes("UTF-8");
                // The name is kept only when its UTF-8 form is under 32 bytes, so 31 bytes at
                // most. A 40-character ssid at index 3 becomes "3".
                if (btData.length < 32) {
                    res = _tt;
                } else {
                    res = String.valueOf(index);
                }
            } catch (Exception e) {
                res = String.valueOf(index);
            }
        } else {
            // With purge off the index is always used. The only caller here passes true.
            res = String.valueOf(index);
        }
        return res;
    }

    /**
     * Replaces an out-of-range value with defaultValue instead of clamping it. For example (200,
     * -113) returns -113, while (-90, 99) returns -90.
     */
    private static byte clampToByte(int value, int defaultValue) {
        if (value > Byte.MAX_VALUE || value < Byte.MIN_VALUE) {
            return (byte) defaultValue;
        }
        return (byte) value;
    }

    /**
     * Clamps into 0..65535: -5 gives 0 and 70000 gives 65535.
     */
    private static int clampToShort(int value) {
        if (value < 0) {
            return 0;
        }

        return (value > 0xFFFF) ? 0xFFFF : value;
    }

    /**
     * One shared instance. It holds no state, so reusing it across sorts is harmless.
     */
    private static SignalComparator signalComparator =
            new SignalComparator();

    private static class SignalComparator implements Comparator {

        /**
         * A raw Comparator that casts both arguments, so the sorted list must hold only WifiInfo2.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareBySignal((WifiInfo2) o1,
                                        (WifiInfo2) o2);
        }

        public int compareBySignal(WifiInfo2 info1, WifiInfo2 info2) {
            // The arguments are swapped to sort descending: for -40 and -70 the result is
            // negative, so -40 comes first. Integer.compare avoids the overflow a subtraction
            // could cause.
            return Integer.compare(info2.rssi, info1.rssi);
        }
    }
}
