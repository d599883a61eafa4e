/*
 * Holds a road name, null until set.
 */
package com.autonavi.location.model;

/**
 * Road of a reverse-geocoding result.
 */
public class Road {

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Returns a null reference, not the text null, while no name is set.
    return name;
  }

  private String name = null;
}
