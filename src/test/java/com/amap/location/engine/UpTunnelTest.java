package com.amap.location.engine;

import static com.amap.location.engine.EngineTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.amap.android.location.nlp.NlpHttpAdapter;
import com.amap.location.database.DbHelperProvider;
import com.amap.location.device.ContextHolder;
import com.amap.location.settings.IntSettings;
import com.amap.location.settings.LongSettings;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.ComponentProvider;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.tunnel.Tunnel;
import com.amap.location.tunnel.TunnelInfo;
import com.amap.location.uptunnel.db.DBProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpTunnelTest {

    @Test
    public void recordsAndCountsAreUploadedOnConnectivityChangeAndKeptUntilTheServerTakesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        SupportRegistry.init(context);
        SupportRegistry.register(new DbHelperProvider());
        SupportRegistry.register(new NlpHttpAdapter());
        final List<JsonSink> sinks = new CopyOnWriteArrayList<>();
        SupportRegistry.register(stub(ComponentProvider.class,
                "getStateChecker", stub(StateChecker.class, "checkStateWith",
                        (EngineTestSupport.Answer) args -> sinks.add((JsonSink) args[0])),
                "getCollector", stub(Collector.class, "getMaxSize", 2)));
        EngineTestSupport.LocalServer server = new EngineTestSupport.LocalServer(args -> "");
        server.status = 500;
        Tunnel.host = server.host();
        Tunnel.https = false;
        TunnelInfo info = new TunnelInfo();
        info.primary = stub(IntSettings.class, "isEnabledFor", true, "getLimitFor", 50L, "getIntValue", 50,
                "getRetryDelay", 1000L, "getTimeout", 10000L);
        info.first = stub(LongSettings.class, "isEnabledFor", true, "getLimitFor", 50L, "getLongValue", 50L,
                "getRetryDelay", 1000L, "getTimeout", 10000L);
        Tunnel.setConfig(info);

        Tunnel.writeBytes(7, "locoff:1".getBytes("UTF-8"));
        Tunnel.notifyStatus(300011);
        Tunnel.notifyStatus(300011);
        for (int i = 0; i < 100 && sinks.isEmpty(); i++) {
            Thread.sleep(50);
        }
        sinks.get(0).writeJson(4, null);
        List<String> first = take(server, 2, false);
        // Rows are type, time, value length (big-endian ints) and the value; a count row holds the count.
        assertTrue(first.get(0), first.get(0).startsWith("/uptunnel/upload?type=1 \0\u0004\u0093\u00eb"));
        assertTrue(first.get(0), first.get(0).endsWith("\0\0\0\u0004\0\0\0\u0002"));
        assertTrue(first.get(1), first.get(1).startsWith("/uptunnel/upload?type=2 \0\0\0\u0007"));
        assertTrue(first.get(1), first.get(1).endsWith("\0\0\0\u0008locoff:1"));

        // The failed rows stay stored and go again at the next retry.
        server.status = 200;
        assertEquals(first, take(server, 2, true));
        long left = -1;
        for (int i = 0; i < 100 && left != 0; i++) {
            Thread.sleep(50);
            left = DBProvider.getInstance().execute("log") + DBProvider.getInstance().execute("count");
        }
        assertEquals(0, left);
    }

    /** The next n requests, sorted; advance moves the clock on so that scheduled retries run. */
    private static List<String> take(EngineTestSupport.LocalServer server, int n, boolean advance) throws Exception {
        List<String> requests = new ArrayList<>();
        for (int i = 0; i < 50 && requests.size() < n; i++) {
            if (advance) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            }
            String request = server.requests.poll(200, TimeUnit.MILLISECONDS);
            if (request != null) {
                requests.add(request);
            }
        }
        Collections.sort(requests);
        return requests;
    }
}
