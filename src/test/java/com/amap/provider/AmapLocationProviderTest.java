/*
 * Robolectric tests that register the provider through SupportRegistry, start it on a worker
 * thread from the registry's thread manager, and then push simulated platform signals through it.
 * The signals are Wi-Fi scan broadcasts, a telephony cell list and a location update, and each
 * test checks that the converted values reach the listener it handed to the matching manager.
 * Setup grants permissions and then calls startProvider. Each test attaches its listener together
 * with the worker and ends with the single-argument call on that same listener, and @After quits
 * the worker. The last test calls the beacon-record parser directly, without the provider.
 */
package com.amap.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;

import com.amap.a.a.e.util.SignalThreads;
import com.amap.a.a.e.util.SystemServices;
import com.amap.android.location.NlpStart;
import com.amap.location.device.ContextHolder;
import com.amap.provider.ble.BleScanResult;
import com.amap.provider.ble.ScanRecordUtils;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.manager.ComponentProvider;
import com.amap.location.support.manager.cell.Listener;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.manager.wifi.ListCallback;
import com.amap.location.support.manager.wifi.Reader;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.CellCdma;
import com.amap.location.support.model.cell.CellGsm;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.model.wifi.WifiInfo2;
import com.amap.location.support.request.CellRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

/**
 * The platform signals reach the engine's listeners through the component provider registered
 * the way NlpInitializer registers it and started on a worker looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmapLocationProviderTest {

    private Application app;
    private ComponentProvider provider;
    /**
     * Handle returned by startProvider; tests pass it to the two-argument attach calls, and
     * stopWorker quits it.
     */
    private CellRequest worker;

    @Before
    public void registerProvider() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application before startProvider, so the permissions are already
        // in place when the provider starts and when the tests' signals arrive.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        worker = startProvider(app);
        // Taken from the registry after startProvider, so tests use the same instance the registry
        // started rather than a separate one.
        provider = SupportRegistry.getComponentProvider();
    }

    /**
     * Registers the provider the way NlpInitializer registers it and starts it on a new worker
     * looper, which it returns.
     */
    public static CellRequest startProvider(Application app) throws InterruptedException {
        // Order matters: the context holder and registry are set up before the provider is
        // registered, and the provider is started only once the worker thread exists.
        ContextHolder.setContext(app);
        SupportRegistry.init(app);
        SupportRegistry.register(new AmapLocationProvider());
        // Capacity-one queue hands the request from the new thread's start callback to the calling
        // thread.
        final BlockingQueue<CellRequest> started = new ArrayBlockingQueue<>(1);
        SupportRegistry.getThreadManager().newThread("nlp-worker", 0, new ThreadStartListener() {
            @Override
            public void onThreadStarted(CellRequest request) {
                started.add(request);
            }
        }).start();
        // Blocks for up to 5 s until onThreadStarted has run on the new thread.
        CellRequest worker = started.poll(5, TimeUnit.SECONDS);
        // The provider is started with the request from the running worker, which is the same
        // handle the tests later pass to each attach call.
        SupportRegistry.getComponentProvider().start(worker);
        return worker;
    }

    @After
    public void stopWorker() {
        // Each test gets a fresh worker from registerProvider, so the one from the finished test
        // is quit here.
        worker.quit();
    }

    @Test
    public void wifiScanResultsReachReaderListener() throws Exception {
        final BlockingQueue<List<WifiInfo2>> lists = new ArrayBlockingQueue<>(4);
        ListCallback callback = new ListCallback() {
            @Override
            public void onList(List<WifiInfo2> items, boolean complete) {
                lists.add(items);
            }
        };
        Reader reader = provider.getListManager();
        // The test requires the attach call to report acceptance before any scan is broadcast.
        assertTrue(reader.readWithConfig(callback, worker));

        // Results are set on the shadow manager first, because the broadcast below only signals
        // that they are available.
        shadowOf(SystemServices.getWifiManager()).setScanResults(Arrays.asList(
                NlpStart.scanResult("00:11:22:33:44:55", -61, "ap"),
                NlpStart.scanResult("66:77:88:99:aa:bb", -80, "ap")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the broadcast receiver, which is queued on the main looper; without this step the
        // listener would never see the scan.
        shadowOf(Looper.getMainLooper()).idle();

        // Delivery can happen off the test thread, so the list is awaited on the queue with a 5 s
        // limit.
        List<WifiInfo2> list = lists.poll(5, TimeUnit.SECONDS);
        assertEquals(2, list.size());
        // The BSSID text becomes a long made of its hex digits in order, so "00:11:22:33:44:55"
        // gives 0x001122334455; the order of the scan results is kept.
        assertEquals(0x001122334455L, list.get(0).bssid);
        assertEquals(-61, list.get(0).rssi);
        assertEquals(0x66778899aabbL, list.get(1).bssid);
        assertEquals(-80, list.get(1).rssi);
        reader.read(callback);
    }

    @Test
    public void emptyScanIsReportedAsEmptyAndNotDelivered() throws Exception {
        final BlockingQueue<List<WifiInfo2>> lists = new ArrayBlockingQueue<>(4);
        ListCallback callback = new ListCallback() {
            @Override
            public void onList(List<WifiInfo2> items, boolean complete) {
                lists.add(items);
            }
        };
        Reader reader = provider.getListManager();
        reader.readWithConfig(callback, worker);

        shadowOf(SystemServices.getWifiManager()).setScanResults(Collections.<ScanResult>emptyList());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Marker task on SignalThreads' executor; waiting for it gives work queued there by the
        // empty broadcast a chance to finish before getList is read.
        final CountDownLatch drained = new CountDownLatch(1);
        SignalThreads.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertTrue(reader.getList().isEmpty());

        // The next non-empty scan is the first list the listener sees.
        shadowOf(SystemServices.getWifiManager()).setScanResults(
                Collections.singletonList(NlpStart.scanResult("00:11:22:33:44:55", -61, "ap")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // If the empty scan had been handed to the listener, this poll would return that empty
        // list first and the size check would fail.
        assertEquals(1, lists.poll(5, TimeUnit.SECONDS).size());
        reader.read(callback);
    }

    @Test
    public void cellInfoReachesCollectorListenerWithItsIds() throws Exception {
        List<CellInfo> cells = new ArrayList<>();
        // The LTE cell is marked registered and the GSM cell is not, so the main flag in the
        // result can be told apart for each.
        cells.add(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01")
                        .setTac(4321).setCi(123456).setPci(7).setEarfcn(1650).build()).build());
        cells.add(CellInfoGsmBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setLac(9876).setCid(5432).build()).build());
        // The cell list is set before the listener is attached, so the collection triggered by the
        // attach call already sees both cells.
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(cells);

        final BlockingQueue<List<CellBase>> batches = new ArrayBlockingQueue<>(4);
        Listener listener = new Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(int current, int max, int total) {
            }

            @Override
            public void onBatch(List<CellBase> batch) {
                batches.add(batch);
            }
        };
        assertTrue(provider.getCollector().collectWithConfig(listener, worker));
        shadowOf(Looper.getMainLooper()).idle();

        List<CellBase> batch = batches.poll(5, TimeUnit.SECONDS);
        // The LTE input arrives as CellCdma at index 0, which shows that the input order is kept.
        CellCdma lte = (CellCdma) batch.get(0);
        assertEquals("460", lte.mcc);
        assertEquals(4321, lte.tac);
        assertEquals(123456, lte.ci);
        assertEquals(7, lte.pci);
        // Follows setRegistered(true) on the LTE builder.
        assertTrue(lte.main);
        CellGsm gsm = (CellGsm) batch.get(1);
        assertEquals(9876, gsm.lac);
        assertEquals(5432, gsm.cid);
        provider.getCollector().collect(listener);
    }

    @Test
    public void gnssFixReachesRecord() throws Exception {
        final BlockingQueue<LocationResult> fixes = new ArrayBlockingQueue<>(4);
        // Only process records results; the other overrides are no-ops, so the queue sees each
        // delivered location.
        Record record = new Record("test") {
            @Override
            public void process(LocationResult result) {
                fixes.add(result);
            }

            @Override
            public void setName(String name) {
            }

            @Override
            public void update(String key, int value) {
            }

            @Override
            public void appendTag(String tag) {
            }
        };
        // Asks for at most one fix every 2 s, so the first fix goes through the interval filter.
        record.setTimestamp(2000);
        // Like the other attach calls, the offer has to be accepted before the location is
        // simulated.
        assertTrue(provider.getDispatcher().offer(record, worker));

        Location fix = new Location("gps");
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(8f);
        fix.setSpeed(12.5f);
        // Both wall-clock time and elapsed-realtime are set to the current time, so the location
        // is current on both clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(SystemServices.getLocationManager()).simulateLocation(fix);

        LocationResult result = fixes.poll(5, TimeUnit.SECONDS);
        // Coordinates must survive within 1e-9, and accuracy and speed must match exactly, so the
        // conversion may not round or change them.
        assertEquals(39.9087, result.getLatitude(), 1e-9);
        assertEquals(116.3975, result.getLongitude(), 1e-9);
        assertEquals(8f, result.getAccuracy(), 0f);
        assertEquals(12.5f, result.getSpeed(), 0f);
        provider.getDispatcher().offer(record);
    }

    @Test
    public void standardIBeaconRecordGivesItsBeaconDataWithUnsignedIds() {
        // The record is 30 bytes: the header fills the start, the tail starts at offset 25, and
        // the bytes in between stay zero.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] tail = {(byte) 0x80, 0x01, 0x00, 0x02, (byte) 0xC5};
        System.arraycopy(tail, 0, record, 25, tail.length);

        byte[] beacon = ScanRecordUtils.extractBeaconData(new BleScanResult(null, record, -60));

        assertNotNull(beacon);
        // The major is 0x8001, whose top bit is set, so reading its high byte as a signed value
        // would give a negative number; the test pins the unsigned value.
        assertEquals(0x8001, ScanRecordUtils.getMajor(beacon));
        assertEquals(2, ScanRecordUtils.getMinor(beacon));
    }
}
