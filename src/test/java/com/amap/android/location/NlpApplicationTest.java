/*
 * Checks what the app's start registers. After waiting for the worker, each SupportRegistry slot
 * must hold the expected implementation, the worker thread must be named NlpThread, and a device
 * id must exist.
 */
package com.amap.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.android.location.nlp.NlpHttpAdapter;
import com.amap.location.database.DbHelperProvider;
import com.amap.location.device.provider.ProviderSource;
import com.amap.location.security.NativeCoreWrapper;
import com.amap.location.storage.PrefStoreFactory;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.provider.AmapLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NlpApplicationTest {

    @Test
    public void onCreateRegistersTheEngine() throws Exception {
        // null skips pointing the app at a location server; only the start itself is awaited.
        NlpStart.awaitStart(null);

        // The registry must hold the Robolectric application itself, not some other context.
        assertEquals(RuntimeEnvironment.getApplication(), SupportRegistry.getContext());
        assertTrue(SupportRegistry.getComponentProvider() instanceof AmapLocationProvider);
        assertTrue(SupportRegistry.getNetworkClient() instanceof NlpHttpAdapter);
        assertTrue(SupportRegistry.getNative() instanceof NativeCoreWrapper);
        assertTrue(SupportRegistry.getPrefsProvider() instanceof PrefStoreFactory);
        assertTrue(SupportRegistry.getDatabaseFactory() instanceof DbHelperProvider);
        assertTrue(SupportRegistry.getCellRequest() instanceof ProviderSource);
        // This is the worker whose looper awaitStart posts to, so the name identifies the thread
        // awaitStart waits on.
        assertEquals("NlpThread", SupportRegistry.getCellRequest().getThread().getName());
        assertFalse(DeviceInfo.getAdiu().isEmpty());
    }
}
