/*
 * Unchecked exception for a bad value under a named key; the message quotes both, as in: Invalid
 * value set for 'radius', value is '-1'.
 */
package com.autonavi.net.response;

/**
 * <pre>
 * 属性值非法异常
 *
 * </pre>
 */
public class InvalidValueException extends RuntimeException {

  public InvalidValueException(final String key, final Object value) {
    super("Invalid value set for '" + key + "', value is '" + value + "'.");
    this.key = key;
    this.value = value;
  }

  private String key = null;

  private Object value = null;
}
