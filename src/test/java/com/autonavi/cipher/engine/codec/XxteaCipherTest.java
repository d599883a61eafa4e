package com.autonavi.cipher.engine.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import com.autonavi.net.codec.GzipUtil;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XxteaCipherTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void gzippedBodyIsEncryptedAndRestored() throws Exception {
        byte[] body = "<rgc><lat>39.9</lat><lon>116.4</lon></rgc>".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = XxteaCipher.xxteaEncrypt(GzipUtil.compress(body), KEY);
        byte[] zipped = XxteaCipher.xxteaDecrypt(sealed, KEY);
        assertFalse(Arrays.equals(sealed, zipped));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            assertArrayEquals(body, in.readAllBytes());
        }
    }
}
