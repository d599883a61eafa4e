package com.autonavi.net.response;

import com.autonavi.sdk.core.location.common.result.ResultCode;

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
