/*
 * Base result object whose code starts as ResultCode.SUCCESS and whose header and extra maps start
 * empty; the map setters replace the whole map reference.
 */
package com.autonavi.net.response;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class Response {

  public void setResultCode(ResultCode resultCode) {
    this.resultCode = resultCode;
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  public void setExtras(Map<String, String> extras) {
    this.extras = extras;
  }

  public ResultCode getResultCode() {
    return resultCode;
  }

  private Map<String, String> headers = new HashMap<String, String>();

  private Map<String, String> extras = new HashMap<String, String>();

  /**
   * Starts as SUCCESS, so a response that never calls setResultCode reports success.
   */
  private ResultCode resultCode = ResultCode.SUCCESS;
}
