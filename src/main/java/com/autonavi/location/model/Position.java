/*
 * Holds a geographic point with an integer radius, rounds coordinates to seven decimals on every
 * set, including through the three-argument constructor, and renders itself as a JSON member
 * fragment.
 */
package com.autonavi.location.model;

import java.math.BigDecimal;

public class Position {

  public Position() {
  }

  public Position(final double lat, final double lon, final int radius) {
    this.setLat(lat);
    this.setLon(lon);
    this.radius = radius;
  }

  /**
   * Returns lat.
   *
   * @return lat
   */
  public double getLat() {
    return lat;
  }

  /**
   * Returns lon.
   *
   * @return lon
   */
  public double getLon() {
    return lon;
  }

  /**
   * Returns radius.
   *
   * @return radius
   */
  public int getRadius() {
    return radius;
  }

  /**
   * Sets lat.
   *
   * @param lat
   *          lat
   */
  public void setLat(final double lat) {
    // BigDecimal.valueOf uses the double's shortest decimal text, which is then rounded half up,
    // so 39.12345675 becomes 39.1234568.
    this.lat = BigDecimal.valueOf(lat).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  /**
   * Sets lon.
   *
   * @param lon
   *          lon
   */
  public void setLon(final double lon) {
    this.lon = BigDecimal.valueOf(lon).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

  @Override
  public String toString() {
    final String lonString = "\"lon\":" + this.lon;
    final String latString = ",\"lat\":" + this.lat;
    final String radString = ",\"radius\":" + this.radius;

    // Produces a named member, not a whole object, such as
    // "pos":{"lon":116.4,"lat":39.9,"radius":30}, so it has to sit inside an enclosing object.
    return "\"pos\":{" + lonString + latString + radString + "}";
  }

  private double lat;

  private double lon;

  private int radius;
}
