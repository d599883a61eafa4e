/*
 * Builds a CipherEngine only after checking that the config has at least one key, and rejects a
 * null config or an empty key map with IllegalArgumentException.
 */
package com.autonavi.cipher;

import com.autonavi.cipher.engine.CipherEngine;
import com.autonavi.cipher.engine.config.CipherConfig;

public class CipherFactory {
    public static CipherEngine create(CipherConfig config) {
        if (null == config || config.getKeyMap().size() <= 0) {
            throw new IllegalArgumentException("Encrypt key is required");
        } else {
            CipherEngine engine = new CipherEngine();
            engine.setConfig(config);
            return engine;
        }
    }
}
