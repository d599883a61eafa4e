/*
 * Static helpers shared by the geocoders. They build Address objects for a locale and set their
 * coordinates, lines, country and area codes; they tell municipalities apart; and they make the
 * per-request id and the MD5 signature of a query. Nothing is cached, and each call works only on
 * its arguments.
 */
package com.amap.location.geocode.util;

import android.location.Address;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds and fills the Address results of the geocoders, and the request id and signature of
 * their queries.
 */
public class AddressFactory {

  /** Cities at province level: a reply leaves their city empty, so the province stands for it. */
  private static final List<String> MUNICIPALITIES = Arrays.asList("北京市", "上海市", "天津市", "重庆市",
      "Beijing", "Shanghai", "Tianjin", "Chongqing");

  /** No locale means the device's. */
  public static Locale normalizeLocale(Locale locale) {
    return locale == null ? Locale.getDefault() : locale;
  }

  public static Address createAddress(Locale locale) {
    return new Address(locale);
  }

  public static void setLatLng(Address address, double latitude, double longitude) {
    address.setLatitude(latitude);
    address.setLongitude(longitude);
  }

  /**
   * feature is the feature name and line the whole address line (area, the district/city/province
   * part, is already in it). The country name is written when setCountry is true; the XML reply
   * sets its own while parsing.
   */
  public static void fillAddressLines(Address address, Locale locale, String feature, String country,
      String area, String line, boolean setCountry) {
    address.setFeatureName(feature);
    // Only index 0 is written, so the address holds a single line.
    address.setAddressLine(0, line);
    if (setCountry) {
      // When setCountry is false, the country name stays whatever the Address already holds.
      address.setCountryName(country);
    }
  }

  /** The area codes travel in the extras as "adcode" and "citycode". */
  public static void setAreaCodes(Address address, String adCode, String cityCode) {
    Bundle extras = new Bundle();
    extras.putString("adcode", adCode);
    extras.putString("citycode", cityCode);
    // setExtras replaces the whole bundle, so any earlier extras on this address are dropped.
    address.setExtras(extras);
  }

  public static boolean isMunicipality(String province) {
    // An exact, case-sensitive match against the list, so null or "beijing" gives false.
    return MUNICIPALITIES.contains(province);
  }

  /** A fresh id for each request. */
  public static String getCsid() {
    // A random UUID with its dashes removed: 32 hex characters.
    return UUID.randomUUID().toString().replace("-", "");
  }

  /** The query with "&sign=" and the MD5 (hex) of the query followed by the key. */
  public static String signQuery(String query, String key) {
    try {
      // The digest covers the UTF-8 bytes of the query directly followed by the key; the key
      // itself never appears in the result.
      byte[] digest = MessageDigest.getInstance("MD5").digest((query + key).getBytes(StandardCharsets.UTF_8));
      StringBuilder signed = new StringBuilder(query).append("&sign=");
      for (byte b : digest) {
        // Each byte becomes two lowercase hex digits, masked so negative bytes print as 80..ff.
        // The signature is therefore always 32 characters: "a=1" becomes "a=1&sign=" followed by
        // 32 hex digits.
        signed.append(String.format("%02x", b & 0xFF));
      }
      return signed.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, so this branch is not expected; the exception is
      // rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }
}
