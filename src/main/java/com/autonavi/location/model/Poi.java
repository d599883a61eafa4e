/*
 * Plain holder of a point's name, coordinates and url, each null until set.
 */
package com.autonavi.location.model;

/**
 * Point of interest of a reverse-geocoding result; lon and lat are kept as the text received.
 */
public class Poi {

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getLon() {
    return lon;
  }

  public void setLon(final String lon) {
    this.lon = lon;
  }

  public String getLat() {
    return lat;
  }

  public void setLat(final String lat) {
    this.lat = lat;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    // Joins the four fields with commas and prints unset ones as null: name X, lon 116.3, lat 39.9
    // and no url give X,116.3,39.9,null.
    return name + ',' + lon + ',' + lat + ',' + url;
  }

  private String name = null;

  private String lon = null;

  private String lat = null;

  private String url = null;
}
