/*
 * Holds one key string per ProtocolVersion, plus an AES encryptor and decryptor. CipherFactory
 * requires the key map to be non-empty, and CipherEngine passes this same object to both its
 * encoder and decoder.
 */
package com.autonavi.cipher.engine.config;

import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.net.codec.AesEncryptor;

import java.util.HashMap;

public class CipherConfig {
    private HashMap<ProtocolVersion, String> keyMap;
    private AesEncryptor encryptor;
    private AesEncryptor decryptor;

    public HashMap<ProtocolVersion, String> getKeyMap() {
        return this.keyMap;
    }

    public void setKeyMap(HashMap<ProtocolVersion, String> keyMap) {
        this.keyMap = keyMap;
    }

    public AesEncryptor getEncryptor() {
        return this.encryptor;
    }

    public AesEncryptor getDecryptor() {
        return this.decryptor;
    }
}
