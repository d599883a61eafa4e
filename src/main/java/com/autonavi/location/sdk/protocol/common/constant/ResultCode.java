/*
 * Result codes of request encoding and response decoding.
 */
package com.autonavi.location.sdk.protocol.common.constant;

/**
 * Outcome of encoding a request or decoding a response. Callers compare codes by identity.
 */
public enum ResultCode {
  SUCCESS,

  REQ_DEC_MSG_IS_NULL,

  REQ_ENC_ERROR,

  REQ_ENC_SIZE_ERROR,

  RES_DEC_CONTEXT_PARSE_ERROR,

  RES_DEC_ERROR,

  RES_DEC_FORMAT_TYPE_ERROR,

  RES_DEC_INDOOR_PARSE_ERROR,

  RES_DEC_OBJECT_EMPTY,

  RES_DEC_RGEO_PARSE_ERROR,

  RES_ENC_ENCRYPT_ERROR,

  RES_ENC_FAILED_AND_RETURN_DEFAULT_MSG,

  RES_ENC_FORMAT_TYPE_ERROR;

  /**
   * Returns this same constant: the codes are shared and compared by identity, so no cause is
   * kept on them.
   */
  public ResultCode withCause(final Exception cause) {
    // The cause is not read, so null is accepted, and nothing about the cause can be recovered
    // from the returned code.
    return this;
  }
}
