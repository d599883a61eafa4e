/*
 * Carries a ResultCode for converted messages; the code stays null until setCode is called.
 */
package com.autonavi.net.response;

import com.autonavi.location.sdk.protocol.common.constant.ResultCode;

/**
 * <pre>
 * 包含返回码
 *
 * </pre>
 */
public class CodeHolder {

  public void setCode(ResultCode code) {
    this.code = code;
  }

  public ResultCode getCode() {
    return code;
  }

  private ResultCode code;
}
