/*
 * Encodes a point as a base-32 geohash by halving the longitude and latitude ranges in turn, one
 * bit per step.
 */
package com.amap.location.geocode.util;

public class GeoHashUtil {
  private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

  /**
   * The geohash of a point to precision bits (longitude and latitude halved in turn), as base-32
   * text of precision / 5 characters.
   */
  public static String encode(double latitude, double longitude, int precision) {
    double[] lat = {-90, 90};
    double[] lng = {-180, 180};
    StringBuilder hash = new StringBuilder();
    int value = 0;
    for (int bit = 0; bit < precision; bit++) {
      double[] range = bit % 2 == 0 ? lng : lat;
      double mid = (range[0] + range[1]) / 2;
      value <<= 1;
      // Using >= puts a value that lies exactly on a midpoint into the upper half.
      if ((bit % 2 == 0 ? longitude : latitude) >= mid) {
        value |= 1;
        range[0] = mid;
      } else {
        range[1] = mid;
      }
      // Every fifth bit emits one character, and leftover bits are dropped. For (0, 0) the first
      // five bits are 1, 1, 0, 0, 0, which gives value 24 and the character 's'.
      if (bit % 5 == 4) {
        hash.append(BASE32.charAt(value));
        value = 0;
      }
    }
    return hash.toString();
  }
}
