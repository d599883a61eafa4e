package com.autonavi.net.convert;

import com.autonavi.net.response.CodeHolder;
import com.autonavi.net.response.Response;

/**
 * <pre>
 * 转换返回结果
 * Vo要继承{@link Response}，Message要继承{@link CodeHolder}
 *
 * </pre>
 */
public interface Converter<Vo extends Response, Message extends CodeHolder> {

  /**
   * 转换类型
   */
  public Message encode(final Vo response);
}
