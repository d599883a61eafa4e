/*
 * Sends a free-text address query and turns the JSON geocode reply into Android Address objects
 * that lie inside a bounding box. buildUrl produces the signed request URL from the query, the
 * locale and GeoSettings. parseResponse checks the reply and hands it to parseGeocodes, which
 * writes each entry's province, city, district and codes into shared fields. buildProvinceCityText
 * and buildDistrictText read those fields, so they only give meaningful text after parseGeocodes
 * has set them for the current entry. filterByBounds then appends the kept results to the caller's
 * fallback list, up to maxCount.
 */
package com.amap.location.geocode;

import android.content.Context;
import android.location.Address;

import com.amap.location.geocode.core.GeoSettings;
import com.amap.location.geocode.util.AddressFactory;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.net.UrlEncoder;
import com.amap.location.support.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoder
{
  private Context con;
  private String query = null;
  private String city = null;
  private String province = null;
  private String district = null;
  private String township = null;
  private String cityCode = null;
  private String adCode = null;
  private double minLat = 0.0D;
  private double minLng = 0.0D;
  private double maxLat = 0.0D;
  private double maxLng = 0.0D;

  private int maxCount = 0;
  private Locale locale = null;
  /**
   * Kept results are appended to this list in place, and it is returned unchanged when the reply
   * fails the status check.
   */
  private List<Address> fallbackList = null;
  private String separator;

  public ReverseGeocoder(Context con, String address, double minLat, double minLng, double maxLat, double maxLng, int maxCount, Locale locale, List<Address> fallbackList)
  {
    this.con = con;
    this.query = address;
    this.minLat = minLat;
    this.minLng = minLng;
    this.maxLat = maxLat;
    this.maxLng = maxLng;

    // Four zero bounds mean no box was given, so the whole globe is used instead.
    if ((minLat == 0.0D) && (minLng == 0.0D) && (maxLat == 0.0D) && (maxLng == 0.0D)) {
      this.minLat = -90.0D;
      this.minLng = -180.0D;
      this.maxLat = 90.0D;
      this.maxLng = 180.0D;
    }
    this.maxCount = maxCount;
    this.locale = locale;
    this.fallbackList = fallbackList;

    if (locale.equals(Locale.CHINA))
      this.separator = "";
    else
      this.separator = "";
  }

  /**
   * Chinese locale joins province, city and district with no separator, dropping a level equal to
   * the one above it; other locales go from smallest to largest with ", ". For example, district
   * Chaoyang, city Beijing and province Beijing give "Chaoyang, Beijing".
   */
  private String buildProvinceCityText()
  {
    String s = "";
    if (this.locale.equals(Locale.CHINA)) {
      s = this.province;
      if (!this.city.equals(s))
        s = s + this.city;
      if (!this.district.equals(this.city))
        s = s + this.district;
    }
    else {
      s = this.district;
      if ((this.city.length() > 0) && (!this.city.equals(this.district))) {
        if (s.length() > 0)
          s = s + ", " + this.city;
        else {
          s = this.city;
        }
      }
      if ((this.province.length() > 0) && (!this.province.equals(this.city)))
      {
        if (s.length() > 0)
          s = s + ", " + this.province;
        else {
          s = this.province;
        }
      }
    }
    return s;
  }

  /**
   * Builds the prefix that parseGeocodes strips from formatted_address: for non-Chinese locales it
   * runs from largest to smallest, space-joined, so province Beijing, city Beijing and district
   * Chaoyang give "Beijing Chaoyang".
   */
  private String buildDistrictText()
  {
    String s = "";
    if (this.locale.equals(Locale.CHINA)) {
      s = this.province;
      if (!this.city.equals(s))
        s = s + this.city;
      if (!this.district.equals(this.city))
        s = s + this.district;
    }
    else
    {
      s = this.province;
      if ((this.city.length() > 0) && (!this.city.equals(this.province))) {
        if (s.length() > 0)
          s = s + " " + this.city;
        else {
          s = this.city;
        }
      }
      if ((this.district.length() > 0) && (!this.district.equals(this.city)))
      {
        if (s.length() > 0)
          s = s + " " + this.district;
        else {
          s = this.district;
        }
      }
    }
    return s;
  }

  /**
   * Returns rst itself, so a null fallback list yields null and a null ads leaves rst untouched.
   */
  private List<Address> filterByBounds(List<Address> rst, List<Address> ads)
  {
    if ((ads == null) || (rst == null)) {
      return rst;
    }

    // Wrap example: with minLng 170 and maxLng -170, longitude 175 is kept and 0 is skipped; when
    // minLng equals maxLng every entry is skipped.
    for (Address ad : ads) {
      double lng = ad.getLongitude();
      double lat = ad.getLatitude();
      // a longitude range with minLng > maxLng wraps around the 180th meridian
      if (((this.minLng >= this.maxLng) || (lng > this.maxLng) || (lng < this.minLng)) && (
        (this.minLng <= this.maxLng) || ((lng > this.maxLng) && (lng < this.minLng))))
        continue;
      if ((lat > this.maxLat) || (lat < this.minLat)) {
        continue;
      }
      // The cap counts entries already in rst, so a fallback list that already holds maxCount
      // items gets nothing new, and maxCount 0 adds nothing.
      if (rst.size() >= this.maxCount) {
        break;
      }
      rst.add(ad);
    }

    return rst;
  }

  public List<Address> parseResponse(String response)
  {
    List<Address> ads = new ArrayList();
    try
    {
      JSONObject json = new JSONObject(response);
      // A reply without status 1 or without a count field returns the fallback list with no
      // filtering.
      if ((!json.has("status")) || (json.getInt("status") != 1) || 
        (!json.has("count")))
      {
        return this.fallbackList;
      }

      ads = parseGeocodes(json);
    }
    catch (JSONException e)
    {
    } catch (Exception e) {
    }
    // If parsing threw, ads is still the empty list and the fallback list comes back unchanged.
    return filterByBounds(this.fallbackList, ads);
  }

  private ArrayList<Address> parseGeocodes(JSONObject json)
  {
    ArrayList ads = new ArrayList();
    try {
      int count = json.getInt("count");
      if (count > 0) {
        JSONArray jsad = json.getJSONArray("geocodes");
        for (int i = 0; i < jsad.length(); i++) {
          JSONObject objs = jsad.getJSONObject(i);
          String formattedAddress = objs.optString("formatted_address");
          // The service sends "[]" for empty values, so each text field maps it to "".
          if (formattedAddress.equals("[]"))
            formattedAddress = "";
          this.province = objs.optString("province");
          if (this.province.equals("[]"))
            this.province = "";
          this.district = objs.optString("district");
          if (this.district.equals("[]"))
            this.district = "";
          this.city = objs.optString("city");
          // With no city, a municipality's province stands in for it; otherwise the district does,
          // which keeps the duplicate checks in the text builders working.
          if ((this.city.equals("")) || 
            (this.city.equals("[]")))
          {
            if ((this.province != null) && (AddressFactory.isMunicipality(this.province)))
              this.city = this.province;
            else {
              this.city = this.district;
            }

          }

          this.township = objs.optString("township");
          if (this.township.equals("[]")) {
            this.township = "";
          }
          this.cityCode = objs.optString("citycode");
          this.adCode = objs.optString("adcode");

          // location holds "lng,lat", longitude first; any other shape or a parse failure skips
          // the entry.
          String coorsString = objs.optString("location");
          try {
            String[] coorsStringArray = coorsString.split(",");

            if ((coorsStringArray != null) && (coorsStringArray.length == 2)) {
              double lng = Double.parseDouble(coorsStringArray[0]);

              double lat = Double.parseDouble(coorsStringArray[1]);
              Address ad = AddressFactory.createAddress(this.locale);
              AddressFactory.setLatLng(ad, lat, lng);
              ad.setAdminArea(this.province);
              ad.setSubLocality(this.district);
              ad.setLocality(this.city);
              String provinceCity = buildProvinceCityText();

              try
              {
                String district = buildDistrictText();
                String streetInfo;
                String fullAddress;
                if (this.locale.equals(Locale.CHINA)) {
                  // The street part is whatever follows the province/city/district prefix; if
                  // formatted_address is shorter, substring throws, the address lines are skipped,
                  // but area codes are still set and the address is still added.
                  streetInfo = formattedAddress.substring(district.length());
                  if (streetInfo.equals("中华人民共和国"))
                    fullAddress = streetInfo;
                  else
                    fullAddress = provinceCity + streetInfo;
                }
                else {
                  // Splitting on single spaces and skipping empty tokens collapses runs of spaces
                  // before the prefix length is applied.
                  String tArray2[] = formattedAddress.split(" ");
                  String street = "";
                  if (tArray2 != null) {
                    int size = tArray2.length;
                    for (int i2 = 0; i2 < size; i2++) {
                      if (!tArray2[i2].equals("")) {
                        street += tArray2[i2];
                        if (i2 < size - 1) {
                          street += " ";
                        }
                      }
                    }
                  }
                  fullAddress = street;
                  int provinceLen = 0;
                  int districtLen = district.length();
                  // The extra 1 skips the space after the prefix: "Beijing Chaoyang Jianguo Rd"
                  // minus the 16-character prefix plus 1 leaves "Jianguo Rd", giving "Jianguo Rd,
                  // Chaoyang, Beijing".
                  if (districtLen > 0) {
                    provinceLen = districtLen + 1;
                  }
                  if (provinceLen >= street.length()) {
                    streetInfo = "";
                  } else {
                    streetInfo = street.substring(provinceLen);

                    if (provinceCity.length() <= 0) {
                      fullAddress = streetInfo;
                    } else {
                      fullAddress = streetInfo + ", " + provinceCity;
                    }
                  }
                }
                AddressFactory.fillAddressLines(ad, this.locale, streetInfo, this.separator, provinceCity, fullAddress, true);
              }
              catch (Exception e1)
              {
              }

              // Codes are read from the shared fields set for this same entry.
              AddressFactory.setAreaCodes(ad, this.adCode, this.cityCode);

              ads.add(ad);
            }
          }
          catch (Exception e1)
          {
          }
        }
      }
    }
    catch (JSONException e) {
    } catch (Exception e) {
    }
    return ads;
  }

  public String buildUrl()
  {
    // GeoSettings.baseUrl overrides the built-in host when it is non-empty.
    String host = (LocationUtil.isEmpty(GeoSettings.baseUrl) ? "https://rgeo-aloc.amap.com" : GeoSettings.baseUrl) + "/geo/r?";
    String query = buildQuery();

    return host + query;
  }

  private String buildQuery()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("address=").append(UrlEncoder.encode(this.query));

    sb.append("&").append("csid").append("=").append(AddressFactory.getCsid());

    sb.append("").append(DeviceInfo.getDeviceId());

    sb.append("&").append("key").append("=").append(GeoSettings.appKey);

    String lan = this.locale.getLanguage();
    if (!lan.contains(""))
      lan = "";
    sb.append("&").append("language").append("=").append(lan);

    sb.append("&").append("encryption").append("=").append("111");

    // The whole parameter string, including the fixed encryption flag, is signed together with the
    // device key suffix, so any parameter has to be added before this call.
    String signQuery = AddressFactory.signQuery(sb.toString(), DeviceInfo.getKeySuffix());
    return signQuery;
  }
}
