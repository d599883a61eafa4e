/*
 * Turns the platform's cell-tower data into CellBase records and pushes them to a registered
 * Listener. SysCellProvider is a singleton that forwards every Collector call to the object
 * returned by get() from its Lazy base; create() supplies a new SysCellImpl. SysCellImpl reads
 * cells on demand in getItems. Once collectWithConfig has stored a listener and registered
 * CellStateListener with TelephonyManager, it also turns location, cell-info and signal callbacks
 * into onBatch, onUpdate and onStart calls. Both paths meet in mergeCells, which joins the
 * CellInfo list with the CellLocation reading and uses the latest SignalStrength kept in a shared
 * field.
 */
package com.amap.a.a.e.bluetooth;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.a.a.e.cell.CellNrInfo;
import com.amap.a.a.e.util.PermissionUtils;
import com.amap.a.a.e.util.SignalThreads;
import com.amap.a.a.e.util.SystemServices;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellWcdma;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.cell.Listener;
import com.amap.location.support.util.LocationExecutor;
import com.amap.location.support.util.LocationUtil;
import com.amap.location.support.util.ReflectUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Exposes one shared instance. Every Collector method casts get() to Collector and delegates to
 * it, so the behaviour lives in SysCellImpl.
 */
public class SysCellProvider extends Lazy implements com.amap.location.support.manager.cell.Collector {
    /**
     * Built eagerly at class load. The private constructor makes getInstance the only way to reach
     * it.
     */
    private static final SysCellProvider INSTANCE = new SysCellProvider();

    private SysCellProvider() {
    }

    public static SysCellProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create() {
        return createImpl();
    }

    /**
     * Each call makes a new SysCellImpl with its own platform listener objects and no stored
     * Listener.
     */
    public com.amap.location.support.manager.cell.Collector createImpl() {
        return new SysCellImpl();
    }

    @Override
    public List<CellBase> getItems() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getItems();
    }

    @Override
    public boolean collectWithConfig(com.amap.location.support.manager.cell.Listener listener, CellRequest request) {
        return ((com.amap.location.support.manager.cell.Collector) get()).collectWithConfig(listener, request);
    }

    @Override
    public boolean collect(com.amap.location.support.manager.cell.Listener listener) {
        return ((com.amap.location.support.manager.cell.Collector) get()).collect(listener);
    }

    @Override
    public boolean isReady() {
        return ((com.amap.location.support.manager.cell.Collector) get()).isReady();
    }

    @Override
    public int getSize() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getSize();
    }

    @Override
    public int getMaxSize() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getMaxSize();
    }

    @Override
    public int getPriority() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getPriority();
    }

    @Override
    public String getKey() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getKey();
    }

    @Override
    public int getSignalStrength() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getSignalStrength();
    }

    @Override
    public long getLastUpdate() {
        return ((com.amap.location.support.manager.cell.Collector) get()).getLastUpdate();
    }


    /**
     * Holds the Listener, the platform listener objects and the last signal reading. Its methods
     * run on the caller's thread, on the SignalThreads executor and on LocationExecutor, so these
     * fields are read and written from several threads.
     */
    class SysCellImpl implements com.amap.location.support.manager.cell.Collector {

        /**
         * 默认mcc,mnc
         */
        private final String[] defaultOperator = new String[]{"65535", "65535"};

        /**
         * Set by collectWithConfig and checked by every callback path before use. While it is
         * null, updates are dropped.
         */
        private Listener cellListener;

        /**
         * Fetched once when SysCellImpl is built, and every later telephony query goes through
         * this instance.
         */
        private TelephonyManager telephonyManager = SystemServices.getTelephonyManager();
        private ConnectivityManager connectivityManager = SystemServices.getConnectivityManager();

        /**
         * May stay null for a while when construction posts its creation to another thread.
         * collectWithConfig and collect skip registration while it is null.
         */
        private PhoneStateListener phoneStateListener;
        /**
         * Created only on Android Q and later. isReady passes it to requestCellInfoUpdate, and its
         * results reach the listener through notifyListener.
         */
        private TelephonyManager.CellInfoCallback cellInfoCallback;
        /**
         * Latest reading from onSignalStrengthsChanged, or null before the first one.
         * getGsmOrCdmaCells and getSignalStrength read it.
         */
        private SignalStrength signalStrength;
        /**
         * Written by getCellsFromInfo on whichever thread runs it and read by getLastUpdate, hence
         * volatile.
         */
        private volatile long lastUpdate;

        public SysCellImpl() {
            // requestCellInfoUpdate and CellInfoCallback exist only from Q. Older releases leave
            // cellInfoCallback null, and isReady never uses it there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> cellInfos) {
                        notifyListener(getCellsFromInfo(cellInfos));
                    }
                };
            }

            //当前线程没有 Looper 时，通过 handler 投递创建 PhoneStateListener，否则直接创建
            if (SupportRegistry.getThreadManager().currentLooper() == null) {
                // PhoneStateListener's no-argument constructor binds to the current thread's
                // Looper, so it is built on a handler thread to give its callbacks a Looper. Until
                // the post runs, phoneStateListener stays null.
                SupportRegistry.getThreadManager().newHandler(SignalThreads.getCallback(),null).post(new Runnable() {
                    @Override
                    public void run() {
                        phoneStateListener = new CellStateListener();
                    }
                });
            } else {
                phoneStateListener = new CellStateListener();
            }
        }

        /**
         * Receives platform telephony events and relays them to owner's Listener. Cell reads are
         * moved to the SignalThreads executor, so the callback thread only checks timing and posts
         * the work.
         */
        private class CellStateListener extends PhoneStateListener {

            /**
             * Explicit handle to the enclosing SysCellImpl, used inside the posted Runnables.
             */
            final SysCellImpl owner;
            /**
             * Shared by onCellLocationChanged and onCellInfoChanged, so the 500 ms gate spans
             * both. A location event at 1000 ms blocks a cell-info event at 1300 ms, while one at
             * 1600 ms passes.
             */
            private long lastUpdateTime = 0L;

            private CellStateListener() {
                this.owner = SysCellImpl.this;
            }

            @Override
            public void onCellLocationChanged(final CellLocation location) {
                // Events closer than 500 ms to the last accepted one are dropped entirely, not
                // delayed.
                if (SupportRegistry.getClock().currentTimeMillis() - lastUpdateTime < 500L) {
                    return;
                }

                lastUpdateTime = SupportRegistry.getClock().currentTimeMillis();

                SignalThreads.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<CellInfo> cellInfos = null;
                        try {
                            // Only the location came with the event, so the full cell list is read
                            // here. On SecurityException cellInfos stays null, and mergeCells
                            // still returns the location-based cell.
                            cellInfos = owner.telephonyManager.getAllCellInfo();
                        } catch (SecurityException e) {
                            Logger.infoWithCause("syscellprd", "", e);
                        }
                        List<CellBase> list = owner.mergeCells(cellInfos, location);
                        if ((list != null) && (list.size() > 0) && (owner.cellListener != null)) {
                            owner.cellListener.onBatch(list);
                        }
                    }
                });
            }

            @Override
            public void onDataConnectionStateChanged(int state) {
                // The state value is ignored: any data-connection change is reported as onStart.
                if (owner.cellListener != null) {
                    owner.cellListener.onStart();
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Stored before the null and listener checks, so getSignalStrength and later
                // merges see the reading even when no Listener is set.
                owner.signalStrength = signalStrength;
                if ((signalStrength == null) || (owner.cellListener == null)) {
                    return;
                }
                // A raw GSM value of 99 (unknown) is sent as 99, like an unread LTE strength.
                // Other values go through gsmToDbm. cdmaDbm is passed through as the platform
                // reports it.
                int gsmAsu = signalStrength.getGsmSignalStrength();
                // For example, a raw value of 15 becomes 15*2-113 = -83 dBm.
                int gsmDbm = gsmAsu == 99 ? 99 : owner.gsmToDbm(gsmAsu);
                int cdmaDbm = signalStrength.getCdmaDbm();
                int lteDbm = 99;
                // From Q on, the reflection is skipped and lteDbm stays 99. Below Q, getLteDbm is
                // reached by reflection, and any failure, including a missing method, also falls
                // back to 99.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        Method method = SignalStrength.class.getDeclaredMethod("getLteDbm", new Class[0]);
                        lteDbm = (Integer) method.invoke(signalStrength);
                    } catch (Exception e) {
                        Logger.logError(e);
                        lteDbm = 99;
                    }
                }

                // Values are passed in gsm, cdma, lte order.
                owner.cellListener.onUpdate(gsmDbm, cdmaDbm, lteDbm);
            }

            @Override
            public void onCellInfoChanged(final List<CellInfo> cellInfos) {
                if (SupportRegistry.getClock().currentTimeMillis() - lastUpdateTime < 500L) {
                    return;
                }
                lastUpdateTime = SupportRegistry.getClock().currentTimeMillis();

                SignalThreads.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        CellLocation cellLocation = null;
                        try {
                            // The location read may throw. cellLocation then stays null, and only
                            // the event's CellInfo list is merged.
                            cellLocation = owner.telephonyManager.getCellLocation();
                        } catch (SecurityException e) {
                            Logger.infoWithCause("syscellprd", "", e);
                        } catch (Exception e) {
                            Logger.infoWithCause("syscellprd", "", e);
                        }
                        List<CellBase> list = owner.mergeCells(cellInfos, cellLocation);
                        if ((list != null) && (list.size() > 0) && (owner.cellListener != null)) {
                            owner.cellListener.onBatch(list);
                        }
                    }
                });
            }
        }

        @Override
        public List<CellBase> getItems() {
            // Without fine location permission an empty list is returned, not null.
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug("syscellprd", "getCellList: no loc permission");
                return new ArrayList<>();
            }
            // Both reads happen on the caller's thread. An exception from either yields null
            // below, unlike the empty list returned for a missing permission.
            try {
                List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
                CellLocation cellLocation = telephonyManager.getCellLocation();
                return mergeCells(cellInfos, cellLocation);
            } catch (SecurityException e) {
                Logger.infoWithCause("syscellprd", "", e);
            } catch (Exception e) {
                Logger.infoWithCause("syscellprd", "", e);
            }
            return null;
        }

        /**
         * 增加基站变化监听
         */
        @Override
        public boolean collectWithConfig(Listener listener, CellRequest request) {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug("syscellprd", "addCellStatusListener: no loc permission");
                return false;
            }
            // Stored before registering so the first callback finds it. It stays stored even when
            // registration is skipped or fails.
            this.cellListener = listener;
            boolean result = false;
            try {
                //register
                if (phoneStateListener != null) {
                    // Listening with this nonzero mask starts delivery of the selected events to
                    // CellStateListener.
                    telephonyManager.listen(phoneStateListener, 1360);
                    result = true;
                }
            } catch (Exception e) {
                Logger.infoWithCause("syscellprd", "", e);
            }
            // False when phoneStateListener is still null or listen threw.
            return result;
        }

        /**
         * 移除基站变化监听
         */
        @Override
        public boolean collect(com.amap.location.support.manager.cell.Listener listener) {
            // This path checks only coarse location, while the other methods check fine location.
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                Logger.debug("syscellprd", "removeCellStatusListener: no loc permission");
                return false;
            }
            try {
                if (phoneStateListener != null) {
                    // A mask of 0 asks TelephonyManager to stop all events for this listener.
                    // cellListener is left as it was.
                    telephonyManager.listen(phoneStateListener, 0);
                }
            } catch (Exception e) {
                Logger.infoWithCause("syscellprd", "", e);
            }
            // Returns true whenever the permission is held, even if listen threw or no listener
            // existed.
            return true;
        }


        @Override
        public boolean isReady() {
            if (!PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                Logger.debug("syscellprd", "requestCellUpdate: no loc permission");
                return false;
            }
            try {
                // Below Q nothing is requested and the method falls through to false. From Q the
                // result arrives later on LocationExecutor.executor through cellInfoCallback, so
                // true only means the request was made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    telephonyManager.requestCellInfoUpdate(LocationExecutor.executor, cellInfoCallback);
                    return true;
                }
            } catch (Exception e) {
                Logger.infoWithCause("syscellprd", "", e);
            }
            return false;
        }

        @Override
        public int getSize() {
            try {
                // Returns the raw platform network type, or 0 when the query throws.
                return telephonyManager.getNetworkType();
            } catch (Exception e) {
                Logger.infoWithCause("syscellprd", "", e);
            }
            return 0;
        }

        //获取网络情况  0无网络，1 2G/3G/4G，2WIFI
        @Override
        public int getMaxSize() {
            // Stays 0 when there is no active network, when it is neither Wi-Fi nor mobile, or
            // when the lookup throws.
            int type = 0;
            try {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = 2;
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = 1;
                    }
                }
            } catch (Exception e) {
                Logger.infoWithCause("syscellprd", "", e);
            }
            return type;
        }

        @Override
        public int getPriority() {
            int pri = 10;
            // No network or an unrecognised connection keeps 10, and Wi-Fi gives 20. Mobile starts
            // at 10 and is raised according to the network type.
            int connectType = getMaxSize();
            //0无网络，1 2G/3G/4G，2WIFI
            if (connectType == 2) {
                pri = 20;
            } else if (connectType == 1) {
                try {
                    int networkType = telephonyManager.getNetworkType();
                    // Network type codes fall into four groups scoring 12, 13, 14 and 15. For
                    // example, a mobile connection reporting type 13 gets 14, while an unlisted
                    // type such as 0 keeps 10.
                    switch (networkType) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                        case 16:
                            pri = 12;
                            break;
                        case 13:
                        case 18:
                        case 19:
                            pri = 14;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            pri = 13;
                            break;
                        case 20:
                            pri = 15;
                            break;
                    }
                } catch (Exception e) {
                    Logger.infoWithCause("syscellprd", "", e);
                }
            }
            return pri;
        }

        /**
         * Cells from the CellInfo list come first and the single CellLocation-based cell last.
         * Either part may be missing; the result is never null, though it may be empty.
         */
        private List<CellBase> mergeCells(List<CellInfo> cellInfos, CellLocation cellLocation) {
            List<CellBase> results = new ArrayList<>();
            List<CellBase> mergeCells = getCellsFromInfo(cellInfos);
            // Uses the field signalStrength, the last value from onSignalStrengthsChanged, so this
            // cell's strength may be older than the cell list.
            List<CellBase> gsmCells = getGsmOrCdmaCells(cellLocation, signalStrength);
            if (mergeCells != null) {
                results.addAll(mergeCells);
            }
            if (gsmCells != null) {
                results.addAll(gsmCells);
            }
            return results;
        }

        private void notifyListener(final List<CellBase> list) {
            if ((list != null) && (list.size() > 0)) {
                // Copies cellListener once, so the null check and the call use the same reference
                // even if collectWithConfig replaces it in between.
                Listener listener = cellListener;
                if (listener != null) {
                    listener.onBatch(list);
                }
            }
        }

        /**
         * dBm of the serving cell's last signal reading, 99 before one.
         */
        @Override
        public int getSignalStrength() {
            // The field is read once into current, so the checks and the read below see the same
            // object.
            SignalStrength current = signalStrength;
            if (current == null || current.getCellSignalStrengths().isEmpty()) {
                return 99;
            }
            // Takes the first entry of getCellSignalStrengths and returns its dBm as reported.
            return current.getCellSignalStrengths().get(0).getDbm();
        }

        /**
         * elapsedRealtime of the last cell list read from the platform.
         */
        @Override
        public long getLastUpdate() {
            return lastUpdate;
        }

        @Override
        public String getKey() {
            // This operator string is split into mcc and mnc by splitOperator for cells that lack
            // their own codes.
            return telephonyManager.getNetworkOperator();
        }

        /**
         * 将GsmCellLocation、cdma类型的制作成CellBase，以方便返回
         */
        private List<CellBase> getGsmOrCdmaCells(CellLocation cellLocation, SignalStrength signalStrength) {
            List<CellBase> gsmCells = new ArrayList<>();
            try {
                // CellLocation carries no mcc or mnc, so both come from the network operator
                // string.
                String operator = getKey();
                String[] mccAndMnc = splitOperator(operator);
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    com.amap.location.support.model.cell.CellGsm cellGsm = new com.amap.location.support.model.cell.CellGsm(true, false);
                    cellGsm.mcc = mccAndMnc[0];
                    cellGsm.mnc = mccAndMnc[1];
                    cellGsm.lac = gsmCellLocation.getLac();
                    cellGsm.cid = gsmCellLocation.getCid();
                    cellGsm.psc = gsmCellLocation.getPsc();
                    if (signalStrength != null) {
                        int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                        // Unlike onSignalStrengthsChanged, an unknown raw 99 is stored here as
                        // Integer.MAX_VALUE; other values go through gsmToDbm.
                        if (gsmSignalStrength == 99) {
                            cellGsm.signalStrength = Integer.MAX_VALUE;
                        } else {
                            cellGsm.signalStrength = gsmToDbm(gsmSignalStrength);
                        }
                    }
                    // CellLocation has no timestamp of its own, so the current elapsedRealtime is
                    // recorded.
                    cellGsm.lastUpdateSystemMills = SupportRegistry.getClock().elapsedRealtime();
                    gsmCells.add(cellGsm);
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
                    com.amap.location.support.model.cell.CdmaCellData cdmaCellData = new com.amap.location.support.model.cell.CdmaCellData(true, false);
                    cdmaCellData.mcc = mccAndMnc[0];
                    cdmaCellData.mnc = mccAndMnc[1];
                    cdmaCellData.latitude = cdmaLocation.getBaseStationLatitude();
                    cdmaCellData.longitude = cdmaLocation.getBaseStationLongitude();
                    cdmaCellData.sid = cdmaLocation.getSystemId();
                    cdmaCellData.nid = cdmaLocation.getNetworkId();
                    cdmaCellData.bid = cdmaLocation.getBaseStationId();
                    if (signalStrength != null) {
                        cdmaCellData.signalStrength = signalStrength.getCdmaDbm();
                    }
                    cdmaCellData.lastUpdateSystemMills = SupportRegistry.getClock().elapsedRealtime();
                    gsmCells.add(cdmaCellData);
                }
            } catch (Throwable e) {
                // Any failure returns what was added so far: either an empty list or the one cell.
                Logger.infoWithCause("syscellprd", "", e);
            }
            return gsmCells;
        }

        /**
         * 将CellInfo类型的制作成CellBase，以方便返回
         */
        private List<CellBase> getCellsFromInfo(List<CellInfo> cellInfos) {
            // Set before any checks, so a null or empty list still advances lastUpdate.
            lastUpdate = SupportRegistry.getClock().elapsedRealtime();
            List<CellBase> mergeCells = new ArrayList<>();
            if (cellInfos != null) {
                try {
                    // An empty list returns null, the same as a null list. A non-empty list whose
                    // entries match no handled type returns an empty list.
                    if (cellInfos.size() <= 0) {
                        return null;
                    }
                    // Only CDMA cells, and NR cells lacking their own codes, use this split. GSM,
                    // WCDMA and LTE take mcc and mnc from the cell identity.
                    String[] mccAndMnc = splitOperator(getKey());
                    for (CellInfo cellInfo : cellInfos) {
                        CellBase cell = null;
                        if ((cellInfo instanceof CellInfoCdma)) {
                            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                            CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                            cell = new com.amap.location.support.model.cell.CdmaCellData(cellInfoCdma.isRegistered(), true);
                            com.amap.location.support.model.cell.CdmaCellData cdmaCellData = (com.amap.location.support.model.cell.CdmaCellData) cell;
                            cdmaCellData.mcc = mccAndMnc[0];
                            cdmaCellData.mnc = mccAndMnc[1];
                            cdmaCellData.latitude = identityCdma.getLatitude();
                            cdmaCellData.longitude = identityCdma.getLongitude();
                            cdmaCellData.sid = identityCdma.getSystemId();
                            cdmaCellData.nid = identityCdma.getNetworkId();
                            cdmaCellData.bid = identityCdma.getBasestationId();
                            cdmaCellData.signalStrength = cellInfoCdma.getCellSignalStrength().getCdmaDbm();
                            cdmaCellData.asuLevel = cellInfoCdma.getCellSignalStrength().getAsuLevel();
                            mergeCells.add(cdmaCellData);
                        } else if (((cellInfo instanceof CellInfoGsm))) {
                            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                            cell = new com.amap.location.support.model.cell.CellGsm(cellInfoGsm.isRegistered(), true);
                            com.amap.location.support.model.cell.CellGsm cellGsm = (com.amap.location.support.model.cell.CellGsm) cell;
                            // The int codes are turned into their decimal text as returned,
                            // whatever value the platform reports.
                            cellGsm.mcc = String.valueOf(identityGsm.getMcc());
                            cellGsm.mnc = String.valueOf(identityGsm.getMnc());
                            cellGsm.lac = identityGsm.getLac();
                            cellGsm.cid = identityGsm.getCid();
                            cellGsm.signalStrength = cellInfoGsm.getCellSignalStrength().getDbm();
                            cellGsm.asuLevel = cellInfoGsm.getCellSignalStrength().getAsuLevel();
                            cellGsm.arfcn = identityGsm.getArfcn();
                            cellGsm.bsic = identityGsm.getBsic();
                            cellGsm.timingAdvance = cellInfoGsm.getCellSignalStrength().getTimingAdvance();
                            mergeCells.add(cellGsm);
                        } else if (((cellInfo instanceof CellInfoWcdma))) {
                            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                            CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
                            cell = new com.amap.location.support.model.cell.CellWcdma(cellInfoWcdma.isRegistered(), true);
                            CellWcdma cellWcdma = (CellWcdma) cell;
                            cellWcdma.mcc = String.valueOf(identityWcdma.getMcc());
                            cellWcdma.mnc = String.valueOf(identityWcdma.getMnc());
                            cellWcdma.lac = identityWcdma.getLac();
                            cellWcdma.cid = identityWcdma.getCid();
                            cellWcdma.psc = identityWcdma.getPsc();
                            cellWcdma.signalStrength = cellInfoWcdma.getCellSignalStrength().getDbm();
                            cellWcdma.asuLevel = cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                            cellWcdma.uarfcn = identityWcdma.getUarfcn();
                            mergeCells.add(cellWcdma);
                        } else if ((cellInfo instanceof CellInfoLte)) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                            // LTE cells are stored as CellCdma objects, which carry the tac, ci,
                            // pci and earfcn fields filled below.
                            cell = new com.amap.location.support.model.cell.CellCdma(cellInfoLte.isRegistered());
                            com.amap.location.support.model.cell.CellCdma cellCdma = (com.amap.location.support.model.cell.CellCdma) cell;
                            cellCdma.mcc = String.valueOf(identityLte.getMcc());
                            cellCdma.mnc = String.valueOf(identityLte.getMnc());
                            cellCdma.tac = identityLte.getTac();
                            cellCdma.ci = identityLte.getCi();
                            cellCdma.pci = identityLte.getPci();
                            cellCdma.signalStrength = cellInfoLte.getCellSignalStrength().getDbm();
                            cellCdma.asuLevel = cellInfoLte.getCellSignalStrength().getAsuLevel();
                            cellCdma.earfcn = identityLte.getEarfcn();
                            cellCdma.timingAdvance = cellInfoLte.getCellSignalStrength().getTimingAdvance();
                            mergeCells.add(cellCdma);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                && (cellInfo instanceof CellInfoNr)) {
                            CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                            CellIdentityNr identityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                            CellSignalStrengthNr signalStrengthNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
                            cell = new CellNrInfo(cellInfoNr.isRegistered());
                            CellNrInfo cellNrInfo = (CellNrInfo) cell;
                            // The identity's own code wins. A string that LocationUtil.isEmpty
                            // rejects falls back to the operator split.
                            cellNrInfo.mcc = LocationUtil.isEmpty(identityNr.getMccString()) ? mccAndMnc[0] : String.valueOf(identityNr.getMccString());
                            cellNrInfo.mnc = LocationUtil.isEmpty(identityNr.getMncString()) ? mccAndMnc[1] : String.valueOf(identityNr.getMncString());
                            cellNrInfo.tac = identityNr.getTac();
                            // hwTac is -1 except where getNrTac can read the vendor-specific
                            // value. tac keeps the standard TAC.
                            cellNrInfo.hwTac = getNrTac(identityNr);
                            cellNrInfo.pci = identityNr.getPci();
                            cellNrInfo.nci = identityNr.getNci();
                            // For NR the stored strength is SS-RSRP, not getDbm as for the other
                            // types.
                            cellNrInfo.signalStrength = signalStrengthNr.getSsRsrp();
                            cellNrInfo.asuLevel = signalStrengthNr.getAsuLevel();
                            cellNrInfo.nrarfcn = identityNr.getNrarfcn();
                            mergeCells.add(cellNrInfo);
                        }
                        if (cell != null) {
                            // CellInfo.getTimeStamp is in nanoseconds, so dividing by 1,000,000
                            // gives milliseconds: 5,000,000,000 ns becomes 5000 ms.
                            cell.lastUpdateSystemMills = (cellInfo.getTimeStamp() / 1000000);
                        }
                    }
                } catch (Throwable e) {
                    // An exception partway through the loop keeps the cells already converted, and
                    // they are still returned.
                    Logger.infoWithCause("syscellprd", "", e);
                }
                return mergeCells;
            }
            return null;
        }

        /**
         * 获取华为的tac
         */
        private int getNrTac(CellIdentityNr identityNr) {
            // The manufacturer string is upper-cased and trimmed first, so any letter case
            // matches. Other devices skip the reflective getHwTac call, and a failed call is
            // logged; both cases return -1.
            if ("HUAWEI".equals(Build.MANUFACTURER.toUpperCase().trim())) {
                try {
                    return ReflectUtil.invokeIntMethod(identityNr, "getHwTac");
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            return -1;
        }

        /**
         * 分割网络运营商代码为 mcc ,mnc
         * 拆分mcc：460 ,mnc:00
         */
        private String[] splitOperator(String operator) {
            String[] mccAndMnc = defaultOperator;
            // Needs at least four characters: the first three become mcc and the rest mnc, so
            // "12345" gives "123" and "45". Shorter or empty input returns the shared
            // defaultOperator array itself.
            if (!LocationUtil.isEmpty(operator) && operator.length() >= 4) {
                mccAndMnc = new String[2];
                mccAndMnc[0] = operator.substring(0, 3);
                mccAndMnc[1] = operator.substring(3);
            }
            return mccAndMnc;
        }

        /**
         * Linear conversion from ASU: 0 gives -113 dBm and 31 gives -51 dBm.
         */
        public int gsmToDbm(int asu) {
            return asu * 2 - 113;
        }

    }

}
