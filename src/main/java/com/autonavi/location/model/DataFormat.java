/*
 * Wire formats with lowercase labels; toString returns the label, so BIN prints as bin.
 */
package com.autonavi.location.model;

public enum DataFormat {
  BIN("bin"),

  JSON("json"),

  XML("xml");

  private static final DataFormat[] VALUES = { BIN, JSON, XML };

  @Override
  public String toString() {
    return this.label;
  }

  private DataFormat(String label) {
    this.label = label;
  }

  private String label = null;
}
