package com.amap.location.engine;

import static com.amap.location.engine.EngineTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.amap.location.database.DbHelperProvider;
import com.amap.location.device.ContextHolder;
import com.amap.location.settings.IntSettings;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.manager.ComponentProvider;
import com.amap.location.support.manager.cell.Collector;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.manager.state.StateChecker;
import com.amap.location.tunnel.Tunnel;
import com.amap.location.tunnel.TunnelInfo;
import com.amap.location.uptunnel.db.DBProvider;

import java.time.Duration;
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
    public void writtenRecordIsUploadedOnConnectivityChangeAndKeptUntilTheServerTakesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        SupportRegistry.init(context);
        SupportRegistry.register(new DbHelperProvider());
        SupportRegistry.register(new EngineTestSupport.UrlClient());
        final List<JsonSink> sinks = new CopyOnWriteArrayList<>();
        SupportRegistry.register(stub(ComponentProvider.class,
                "getStateChecker", stub(StateChecker.class, "checkStateWith",
                        (EngineTestSupport.Answer) args -> sinks.add((JsonSink) args[0])),
                "getCollector", stub(Collector.class, "getMaxSize", 2)));
        EngineTestSupport.LocalServer server = new EngineTestSupport.LocalServer(args -> "");
        server.status = 500;
        Tunnel.host = server.host();
        Tunnel.verbose = false;
        TunnelInfo info = new TunnelInfo();
        info.primary = stub(IntSettings.class, "isEnabledFor", true, "getLimitFor", 50L, "getIntValue", 50,
                "getRetryDelay", 1000L, "getTimeout", 10000L);
        Tunnel.setConfig(info);

        Tunnel.writeBytes(7, "locoff:1".getBytes("UTF-8"));
        for (int i = 0; i < 100 && sinks.isEmpty(); i++) {
            Thread.sleep(50);
        }
        sinks.get(0).writeJson(4, null);
        String first = server.requests.poll(10, TimeUnit.SECONDS);
        assertTrue(first, first.startsWith("/uptunnel/upload?type=2 \0\0\0\7"));
        assertTrue(first, first.endsWith("\0\0\0\u0008locoff:1"));

        // The failed record stays stored and goes again at the next retry.
        server.status = 200;
        String second = null;
        for (int i = 0; i < 50 && second == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            second = server.requests.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(first, second);
        long left = -1;
        for (int i = 0; i < 100 && left != 0; i++) {
            Thread.sleep(50);
            left = DBProvider.getInstance().execute("log");
        }
        assertEquals(0, left);
    }
}
