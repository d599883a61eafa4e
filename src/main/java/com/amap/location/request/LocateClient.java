/*
 * Singleton that builds a cipher engine for the protocol version parsed from a key, then encodes
 * request packets and decodes response bytes with it. Callers must run init before execute or
 * sendRequest, because client stays null until then. init builds a new engine only when none
 * exists or the key has changed. sendRequest wraps the raw bytes in a Message2 tagged with the
 * current version.
 */
package com.amap.location.request;

import com.autonavi.cipher.CipherFactory;
import com.autonavi.cipher.engine.CipherEngine;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.a.a.a.decode.message.Message2;
import com.autonavi.a.a.a.decode.response.Response;
import com.autonavi.location.model.DataFormat;
import com.autonavi.net.request.RequestEncoder;
import com.autonavi.protocol.message.PacketBase;

import java.util.HashMap;

public class LocateClient {

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile LocateClient instance;
    private static Object lock = new Object();
    private CipherEngine client;
    private String key;



    private LocateClient(){
        this.key = "";
    }


    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each creating one.
     */
    public static LocateClient getInstance() {
        if (null == instance){
            synchronized (lock) {
                if (null == instance) {
                    instance = new LocateClient();
                }
            }
        }

        return instance;
    }

    private boolean hasInited = false;

    public void init(String key){
        // Re-initialising with the same key keeps the existing engine.
        if(client == null || !this.key.equals(key)){
            CipherConfig config = new CipherConfig();
            HashMap<ProtocolVersion, String> cipherMap = new HashMap<>();
            // The key map holds a single entry, keyed by the version parsed from the key.
            cipherMap.put(ProtocolVersion.fromString(key), "");
            config.setKeyMap(cipherMap);
            client = CipherFactory.create(config);
        }
        this.key = key;
    }

    /**
     * The protocol version of the key init was given: the version requests are built in.
     */
    public ProtocolVersion getVersion(){
        return ProtocolVersion.fromString(this.key);
    }

    public RequestEncoder execute(PacketBase aguRequest){
        return client.encodeRequest(aguRequest);
    }

    public Response sendRequest(byte[] bytes){
        Message2 output = new Message2();
        output.setData(bytes);
        // The message's status carries the version of the key last passed to init.
        output.setStatus(getVersion());
        output.setCached(false);
        output.setEncrypted(false);
        output.setFormat(DataFormat.XML);

        return (Response) client.decodeResponse(output);
    }

}
