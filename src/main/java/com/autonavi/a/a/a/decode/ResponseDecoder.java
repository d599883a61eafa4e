/*
 * Decodes a Message2 into an AbstractResponse. A missing message or a missing status
 * short-circuits to a plain Response coded REQ_DEC_MSG_IS_NULL, and every other message goes to
 * the CellResponseCodec obtained with the stored config.
 */
package com.autonavi.a.a.a.decode;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.location.response.codec.CellResponseCodec;
import com.autonavi.a.a.a.decode.message.Message2;
import com.autonavi.a.a.a.decode.response.AbstractResponse;
import com.autonavi.a.a.a.decode.response.Response;

public class ResponseDecoder {
    private CipherConfig config;

    public void setConfig(final CipherConfig config) {
        this.config = config;
    }

    public AbstractResponse decode(final Message2 srcMessage) {
        // Message2 starts with status UNKNOWN, so this status check only fires after an explicit
        // setStatus(null).
        if (null == srcMessage || null == srcMessage.getStatus()) {
            final AbstractResponse dstResponse = new Response();
            dstResponse.setResultCode(ResultCode.REQ_DEC_MSG_IS_NULL);

            return dstResponse;
        }

        // Passes the config from the latest setConfig call, or null if setConfig was never called.
        return CellResponseCodec.getInstance(config).decode(srcMessage);
    }
}
