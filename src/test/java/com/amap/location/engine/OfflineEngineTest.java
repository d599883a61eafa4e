/*
 * Drives the offline locating engine against its real database. Stored cell and access-point
 * positions are read back by locate, a contradicting network fix passed to report stops their use,
 * and a sync download from a local server fills the database for ids that earlier lookups marked
 * as seen. setUp registers the support parts, empties the database, builds a fingerprint of one
 * GSM cell and one access point, and starts the engine with offline enabled; tearDown releases the
 * engine so each test starts fresh.
 */
package com.amap.location.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.amap.android.location.nlp.NlpHttpAdapter;
import com.amap.location.config.ConfigManager;
import com.amap.location.core.LocationConfig;
import com.amap.location.core.LocationEngine;
import com.amap.location.core.offline.sync.entity.ScanEntry;
import com.amap.location.core.offline.sync.entity.ScanResult;
import com.amap.location.core.util.KeyBuilder;
import com.amap.location.core.util.NetworkStatus;
import com.amap.location.database.DbHelperProvider;
import com.amap.location.device.ContextHolder;
import com.amap.location.h.db.OfflineDatabase;
import com.amap.location.h.offline.PeakTrigger;
import com.amap.location.security.NativeCoreWrapper;
import com.amap.location.storage.PrefStoreFactory;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.Fingerprint;
import com.amap.location.support.model.cell.CellGsm;
import com.amap.location.support.model.location.LocationCallback;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.provider.AmapLocationProvider;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineEngineTest {
    /**
     * Used as the scanned bssid, the stored row id and the expected request id, so all three stay
     * equal.
     */
    private static final long MAC = 0x112233445566L;

    private final LocationConfig config = new LocationConfig();
    /**
     * Shared by each test's steps, which remove and re-add its access point, so the order of steps
     * matters.
     */
    private final Fingerprint fingerprint = new Fingerprint();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        SupportRegistry.init(context);
        SupportRegistry.register(new DbHelperProvider());
        SupportRegistry.register(new PrefStoreFactory());
        // The parts NlpInitializer registers.
        SupportRegistry.register(new NlpHttpAdapter());
        SupportRegistry.register(new AmapLocationProvider());
        SupportRegistry.register(new NativeCoreWrapper(context));
        // The database is a singleton, so rows from an earlier test would otherwise still be
        // found.
        OfflineDatabase.getInstance().clearAll();
        CellGsm cell = new CellGsm(true, true);
        cell.mcc = "460";
        cell.mnc = "0";
        cell.lac = 4096;
        cell.cid = 12345;
        fingerprint.mainAmapCell = cell;
        fingerprint.amapCellList.add(cell);
        WifiInfo2 wifi = new WifiInfo2(false);
        wifi.bssid = MAC;
        wifi.rssi = -50;
        wifi.timestamp = SystemClock.elapsedRealtime();
        fingerprint.amapWifiList.add(wifi);
        // Set before init so the engine starts with the offline path on.
        config.offlineEnabled = true;
        LocationEngine.getInstance().init(config, null);
    }

    @After
    public void tearDown() {
        LocationEngine.getInstance().release();
    }

    @Test
    public void locateReadsStoredPositionsBackForAFingerprint() {
        ScanResult stored = new ScanResult();
        // The cell row's id is the hash of the cell key built from this fingerprint, and the
        // access point's id is the raw bssid, so a lookup of this fingerprint finds both;
        // coordinates are micro-degrees, so 39900000 reads back as 39.9.
        stored.cells.add(new ScanEntry(KeyBuilder.hash(KeyBuilder.cellKey(fingerprint)), stored(39900000), stored(116400000), 500, 80));
        stored.aps.add(new ScanEntry(MAC, stored(39910000), stored(116410000), 30, 90));
        OfflineDatabase.getInstance().saveScanResult(stored);

        // With an access point present, its row answers: 39910000 and 116410000 micro-degrees give
        // 39.91 and 116.41, with provider wifioff.
        LocationCallback wifi = LocationEngine.getInstance().locate(fingerprint, false, null);
        assertEquals("wifioff", wifi.getProvider());
        assertEquals(39.91, wifi.getLatitude(), 1e-9);
        assertEquals(116.41, wifi.getLongitude(), 1e-9);

        // Without access points the cell answers, except for a user's request, which wants them.
        WifiInfo2 ap = fingerprint.amapWifiList.remove(0);
        // Only the cell row matches now, giving 39.9, 116.4 and its stored accuracy of 500, with
        // provider file.
        LocationCallback cell = LocationEngine.getInstance().locate(fingerprint, false, null);
        assertEquals("file", cell.getProvider());
        assertEquals(39.9, cell.getLatitude(), 1e-9);
        assertEquals(116.4, cell.getLongitude(), 1e-9);
        assertEquals(500f, cell.getAccuracy(), 0f);
        // The true flag marks a user's request, which gets null from a cell-only fingerprint.
        assertNull(LocationEngine.getInstance().locate(fingerprint, true, null));

        // A network fix far from both stored positions marks them unconfirmed: lookups stop using them.
        fingerprint.amapWifiList.add(ap);
        LocationCallback network = new LocationCallback();
        network.setLatitude(40.0);
        network.setLongitude(116.6);
        network.setAccuracy(30);
        // The fix at 40.0, 116.6 lies about 0.1 degrees of latitude and 0.2 of longitude from both
        // rows.
        LocationEngine.getInstance().report(fingerprint, network, "n1");
        // Null even with the access point back, because both rows are now unconfirmed.
        assertNull(LocationEngine.getInstance().locate(fingerprint, false, null));
    }

    @Test
    public void downloadStoresTheServersPositionsForSeenIdsAndAsksForRetryWhenItFails() throws Exception {
        // The reply echoes every requested cell and access-point id with the same coordinates the
        // first test stores by hand, so a successful sync leaves equivalent rows.
        EngineTestSupport.LocalServer server = new EngineTestSupport.LocalServer(args -> {
            try {
                JSONObject request = new JSONObject(new String((byte[]) args[0], "UTF-8"));
                JSONArray cells = new JSONArray();
                for (int i = 0; i < request.getJSONArray("cells").length(); i++) {
                    cells.put(new JSONObject().put("id", request.getJSONArray("cells").get(i))
                            .put("lat", stored(39900000)).put("lng", stored(116400000)).put("acc", 500).put("conf", 80));
                }
                JSONArray aps = new JSONArray();
                for (int i = 0; i < request.getJSONArray("aps").length(); i++) {
                    aps.put(new JSONObject().put("id", request.getJSONArray("aps").get(i))
                            .put("lat", stored(39910000)).put("lng", stored(116410000)).put("acc", 30).put("conf", 90));
                }
                return new JSONObject().put("cells", cells).put("aps", aps).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Static settings the trigger reads; plain http is needed to reach the local server.
        PeakTrigger.host = server.host();
        LocationConfig.offlineHttps = false;
        final AtomicInteger retries = new AtomicInteger();
        // The last argument is run when the trigger asks for a retry, so counting its calls shows
        // whether a download failed.
        PeakTrigger trigger = new PeakTrigger(config, ConfigManager.getDefaultConfig(), retries::incrementAndGet);

        // A lookup in an unknown place marks its cell and access point as seen.
        assertNull(LocationEngine.getInstance().locate(fingerprint, false, null));

        server.status = 500;
        // The byte argument shows up as the request's mode field, which the second download's
        // comparison relies on.
        trigger.download((byte) 1, 1);
        String request = server.requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/offline/sync "));
        // The cell goes by its unhashed cell key in quotes, while the access point goes as its
        // bare numeric bssid.
        assertTrue(request, request.contains("\"cells\":[\"" + KeyBuilder.cellKey(fingerprint) + "\"]"));
        assertTrue(request, request.contains("\"aps\":[" + MAC + "]"));
        // The download finishes off the test thread, so the retry count is read only after
        // waiting.
        waitWhileDownloading(trigger);
        assertEquals(1, retries.get());
        assertFalse(NetworkStatus.isWithinMobileQuota(1));
        assertTrue(NetworkStatus.isWithinQuota(2));

        server.status = 200;
        trigger.download((byte) 0, 2);
        // The second request equals the first with mode changed from 1 to 0, so the seen ids
        // survived the failed download.
        assertEquals(request.replace("\"mode\":1", "\"mode\":0"), server.requests.poll(10, TimeUnit.SECONDS));
        waitWhileDownloading(trigger);
        // The count stays at 1, because the successful download asks for no retry.
        assertEquals(1, retries.get());
        // The synced rows now answer the same fingerprint through the access point.
        assertEquals("wifioff", LocationEngine.getInstance().locate(fingerprint, false, null).getProvider());
    }

    /** A coordinate (micro-degrees) as the offline database stores it; the native cd undoes it. */
    private static int stored(int microDegrees) {
        // XOR applied twice returns the input, so one helper serves for the server reply and the
        // direct database rows alike.
        return microDegrees ^ 0x5A5A5A5A;
    }

    private static void waitWhileDownloading(PeakTrigger trigger) throws InterruptedException {
        // Polls at most 100 times with 50 ms waits, about 5 seconds, and returns quietly if the
        // download is still running, leaving the next assertion to fail.
        for (int i = 0; i < 100 && trigger.isDownloading(); i++) {
            Thread.sleep(50);
        }
    }
}
