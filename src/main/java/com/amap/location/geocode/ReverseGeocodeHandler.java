/*
 * Turns a reverse-geocoding reply for one coordinate into Android Address objects, and builds the
 * URL and body of the request that asks for it. The constructor fixes the point, the result cap,
 * the locale and the caller's output list. parseResponse reads a JSON reply into per-instance area
 * fields (country, province, city, district, township, area codes). The formatted-address, POI and
 * street-number parsers then read those fields and add or enrich Address entries in a local list,
 * which appendResults copies into the caller's list up to maxResults. parseXml reads an XML reply
 * and adds straight to the caller's list, with no cap.
 */
package com.amap.location.geocode;

import android.location.Address;
import android.util.Xml;

import com.amap.location.geocode.core.GeoSettings;
import com.amap.location.geocode.util.AddressFactory;
import com.amap.location.geocode.util.StringEncoder;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.codec.DeviceInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.CommonParams;
import com.amap.location.support.util.LocationUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ReverseGeocodeHandler
{
  private String countryName;
  /**
   * These area strings start null and are set only by parseResponse; formatAddress and the parsers
   * call equals and length on them, so they must run after parseResponse has filled them.
   */
  private String city = null;
  private String province = null;
  private String district = null;
  private String township = null;
  private String cityCode = null;
  private String adCode = null;
  /**
   * Caps how many JSON-parsed entries appendResults copies; zero or a negative value copies none,
   * because the loop bound is min(maxResults, size).
   */
  private int maxResults = 0;

  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private Locale locale = null;
  /**
   * The caller's list is used directly, not copied; appendResults and parseXml both add to it, and
   * parseXml returns this same list.
   */
  private List<Address> results = null;

  public ReverseGeocodeHandler(double latitude, double longitude, int maxResults, Locale locale, List<Address> results)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.maxResults = maxResults;
    this.locale = locale;
    this.results = results;
  }

  /**
   * Only the point changes; the locale, the cap, the area fields from an earlier parse and the
   * entries already in the caller's list are kept.
   */
  public void setLocation(double latitude, double longitude)
  {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  /**
   * 最多添加 maxResults 条 Address 到结果列表
   */
  private void appendResults(List<Address> addresses) {
    // Example: with maxResults 3 and five parsed entries, the first three are added in order; an
    // exception part way is swallowed, so entries added before it stay.
    try {
      int size = addresses.size();
      int count = Math.min(this.maxResults, size);
      for (int i = 0; i < count; i++)
        this.results.add(addresses.get(i));
    } catch (Exception e) {
    }
  }

  /**
   * Builds the administrative part of an address from province, city and district, skipping a
   * level equal to the one above it so a repeated name appears once. The Chinese locale joins from
   * largest to smallest with no separator, e.g. province "A", city "A", district "B" gives "AB".
   * Other locales go smallest first: district "Chaoyang", city "Beijing", province "Beijing" with
   * addComma gives "Chaoyang, Beijing".
   */
  private String formatAddress(boolean addComma) {
    if (this.locale.equals(Locale.CHINA)) { //中文Locale
      String adminArea = this.province;

      if (!this.city.equals(adminArea))
        adminArea = adminArea + this.city;

      if (!this.district.equals(this.city)) {
        adminArea = adminArea + this.district;
      }

      return adminArea;
    }

    String adminArea = this.district;

    // Both branches differ only in the separator; an empty district or city is skipped, so no
    // leading separator is produced.
    if ((addComma)) {
      if ((this.city.length() > 0) && (!this.city.equals(this.district))) {
        if (adminArea.length() > 0) adminArea = adminArea + ", " + this.city;
        else
          adminArea = this.city;
      }

      if ((this.province.length() > 0) && (!this.province.equals(this.city))) {
        if (adminArea.length() > 0) adminArea = adminArea + ", " + this.province;
        else
          adminArea = this.province;
      }
    }
    else
    {
      if ((this.city.length() > 0) && (!this.city.equals(this.district))) {
        if (adminArea.length() > 0) adminArea = adminArea + " " + this.city;
        else
          adminArea = this.city;
      }

      if ((this.province.length() > 0) && (!this.province.equals(this.city))) {
        if (adminArea.length() > 0) adminArea = adminArea + " " + this.province;
        else {
          adminArea = this.province;
        }
      }
    }

    return adminArea;
  }

  /**
   * Called last by the parsers, so every entry from one reply carries the same area names and
   * codes.
   */
  private void applyAddressFields(Address address) {
    address.setAdminArea(this.province);
    address.setLocality(this.city);
    address.setSubLocality(this.district);
    AddressFactory.setAreaCodes(address, this.adCode, this.cityCode);
  }

  /**
   * Reads "location" as "longitude,latitude". A missing field splits to a single empty part, so it
   * falls back to the query point, as does any part count other than two. Example: "116.48,39.99"
   * gives longitude 116.48 and latitude 39.99.
   */
  private void applyLocation(Address addr, JSONObject json) {
    double longitude = this.longitude;
    double latitude = this.latitude;
    String location = json.optString("location");
    String[] loc = location.split(",");
    if ((loc != null) && (loc.length == 2)) {
      try {
        longitude = Double.parseDouble(loc[0]);
        latitude = Double.parseDouble(loc[1]);
      } catch (Exception e) {
        longitude = this.longitude;
        latitude = this.latitude;
      }
    }

    AddressFactory.setLatLng(addr, latitude, longitude);
  }

  /**
   * Builds the primary entry from formatted_address; parsePoi and parseStreetNumber later treat
   * results.get(0) as this entry. An empty formatted address adds nothing, so there is no primary
   * entry.
   */
  private void parseFormattedAddress(String fullAddress, List<Address> results)
  {
    // temp holds the space-separated admin part; its length is used to cut the admin area off the
    // full address, leaving the feature.
    String temp = formatAddress(false);
    if (!fullAddress.equals("")) {
      Address addr = AddressFactory.createAddress(this.locale);
      try
      {
        String formattedAddress = formatAddress(true);
        String feature;
        String addressLine;
        if (this.locale.equals(Locale.CHINA)) {
          if (this.township.endsWith("")) {
            temp = temp + this.township;
          }
          // For the Chinese locale the feature is whatever follows the admin-plus-township prefix.
          // If the full address is shorter than that prefix, substring throws and the catch skips
          // the address lines, but the entry is still added.
          feature = fullAddress.substring(temp.length());
          addressLine = formattedAddress + feature;
        } else {
          // Splitting on single spaces and rejoining drops the empty pieces left by runs of
          // spaces, so "a  b" becomes "a b".
          String[] parts = fullAddress.split(" ");
          StringBuilder builder = new StringBuilder();
          builder.append("");
          String joined;
          if (parts != null) {
            int count = parts.length;
            for (int i = 0; i < count; ++i) {
              if (!parts[i].equals("")) {
                builder.append(parts[i]);
                if (i < count - 1) {
                  builder.append(" ");
                }
              }
            }
            joined = builder.toString();
          } else {
            joined = "";
          }

          if (!this.township.equals("")) {
            if (temp.length() > 0)
              temp = this.township + " " + temp;
            else {
              temp = this.township;
            }
          }
          int end;
          // The full address is taken to end with the admin text after one separator character,
          // and both are cut off. Example: "12 Main St Chaoyang Beijing" (27 chars) with temp
          // "Chaoyang Beijing" (16) gives end 27-16-1=10, so the feature is "12 Main St".
          if (temp.length() > 0)
            end = joined.length() - temp.length() - 1;
          else {
            end = joined.length();
          }
          feature = "";
          if (end > 0) {
            feature = joined.substring(0, end);
          }
          // The township is shown after the feature unless it is empty or ends with "Residential
          // District".
          if ((!this.township.endsWith("Residential District")) && (!this.township.equals(""))) {
            if (!feature.equals(""))
              feature = feature + ", " + this.township;
            else {
              feature = this.township;
            }
          }
          if (!feature.equals("")) {
            if (formattedAddress.length() > 0)
              addressLine = feature + ", " + formattedAddress;
            else
              addressLine = feature;
          }
          else if (formattedAddress.length() > 0)
            addressLine = formattedAddress;
          else {
            addressLine = "";
          }

        }

        AddressFactory.fillAddressLines(addr, this.locale, feature, this.countryName, formattedAddress, addressLine, true);
      } catch (Exception e) {
        Logger.debugWithCause("ReverseGeocodeHandler", "", e);
      }
      // Unlike the POI and street-number entries, the primary entry always keeps the query point
      // rather than a parsed location.
      AddressFactory.setLatLng(addr, this.latitude, this.longitude);

      applyAddressFields(addr);
      results.add(addr);
    }
  }

  /**
   * Handles one POI object (neighborhood, building or business area). If its name, with the
   * township, is already in the formatted address (at the start for non-Chinese locales, at the
   * end for the Chinese locale), only the primary entry's coordinates move to the POI's location.
   * Otherwise a new entry is added. A null object, or a name that is empty or "[]", changes
   * nothing.
   */
  private void parsePoi(JSONObject poi, String param, List<Address> ret) { if (poi == null) return;
    String poiName = poi.optString("name");
    if ((!poiName.equals("")) && (!poiName.equals("[]"))) {
      String contact = poiName;
      if (this.locale.equals(Locale.CHINA))
      {
        if (!this.township.endsWith("")) {
          contact = this.township + poiName;
        }
      }
      else if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
      {
        contact = poiName + " " + this.township;
      }

      if (((!this.locale.equals(Locale.CHINA)) && (param.startsWith(contact))) || ((this.locale.equals(Locale.CHINA)) && (param.endsWith(contact))))
      {
        if (LocationUtil.isEmpty(param))
          return;
        try {
          // If there is no primary entry, get(0) throws and the POI is dropped without being
          // added.
          Address addr = ret.get(0);
          applyLocation(addr, poi);
        } catch (Exception e) {
          return;
        }
      } else {
        Address addr = AddressFactory.createAddress(this.locale);
        String any = formatAddress(true);
        String addressLine = "";

        if (this.locale.equals(Locale.CHINA)) {
          // A contact equal to this fixed country name is used alone, without the admin prefix.
          if (contact.equals("中华人民共和国"))
            addressLine = contact;
          else {
            addressLine = any + contact;
          }
        } else {
          // For non-Chinese locales the line reads "name, township, admin", and the feature is the
          // name with its township.
          if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
          {
            poiName = poiName + ", " + this.township;
          }
          if (any.length() > 0) {
            addressLine = poiName + ", " + any;
            contact = poiName;
          }
          else
          {
            addressLine = poiName;
            contact = addressLine;
          }

        }

        AddressFactory.fillAddressLines(addr, this.locale, contact, this.countryName, any, addressLine, true);
        applyLocation(addr, poi);
        applyAddressFields(addr);
        ret.add(addr);
      }
    }
  }

  /**
   * The JSON "street" value is held in subThoroughfare and written with setThoroughfare; "number"
   * is held in thoroughfare and written with setSubThoroughfare. As with POIs, a street already
   * present in the formatted address only enriches the primary entry; otherwise a new entry is
   * added.
   */
  private void parseStreetNumber(JSONObject street, String fullAddress, List<Address> results) {
    if (street == null) return;
    String subThoroughfare = street.optString("street");
    String thoroughfare = street.optString("number");
    if (thoroughfare.equals("[]")) {
      thoroughfare = "";
    } else if ((!thoroughfare.equals("")) && 
      (this.locale.equals(Locale.CHINA))) {
      char localeChince = thoroughfare.charAt(thoroughfare.length() - 1);
      if (Character.isDigit(localeChince)) {
        thoroughfare = thoroughfare + "";
      }
    }

    // Without a street name nothing is added or changed, even when a number is present.
    if ((subThoroughfare.equals("")) || (subThoroughfare.equals("[]")))
    {
      return;
    }
    String contact = subThoroughfare;
    if (this.locale.equals(Locale.CHINA)) {
      if (!this.township.endsWith(""))
        contact = this.township + subThoroughfare + thoroughfare;
      else
        contact = subThoroughfare + thoroughfare;
    }
    else
    {
      // This space-joined form "number street township" is used only for the contains test below.
      // The displayed form is rebuilt later with a comma before the township.
      if (!thoroughfare.equals(""))
        contact = thoroughfare + " " + subThoroughfare;
      else
        contact = subThoroughfare;
      if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
      {
        contact = contact + " " + this.township;
      }
    }
    // A new entry is added only when the formatted address does not already contain the street
    // text.
    if (!fullAddress.contains(contact)) {
      Address address = AddressFactory.createAddress(this.locale);
      String str = formatAddress(true);
      String addressLine = "";

      if (this.locale.equals(Locale.CHINA)) {
        if (contact.equals("中华人民共和国"))
          addressLine = contact;
        else {
          addressLine = str + contact;
        }
      } else {
        if (!thoroughfare.equals(""))
          contact = thoroughfare + " " + subThoroughfare;
        else
          contact = subThoroughfare;
        if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
        {
          contact = contact + ", " + this.township;
        }
        if (str.length() > 0)
          addressLine = contact + ", " + str;
        else {
          addressLine = contact;
        }
      }

      AddressFactory.fillAddressLines(address, this.locale, contact, this.countryName, str, addressLine, true);
      address.setThoroughfare(subThoroughfare);
      if (!thoroughfare.equals("")) {
        address.setSubThoroughfare(thoroughfare);
      }

      applyLocation(address, street);
      applyAddressFields(address);
      results.add(address);
    } else {
      if (LocationUtil.isEmpty(fullAddress))
        return;
      try {
        // Writes the street and number onto the primary entry and moves it to the street's
        // location; an empty list makes get(0) throw, which is logged.
        Address address = results.get(0);
        address.setThoroughfare(subThoroughfare);
        if (!thoroughfare.equals("")) {
          address.setSubThoroughfare(thoroughfare);
        }
        applyLocation(address, street);
      } catch (Exception e) {
        Logger.debugWithCause("ReverseGeocodeHandler", "parseStreetNumber", e);
      }
    }
  }

  /**
   * 解析json响应
   */
  public boolean parseResponse(String json) {
    // Entries gather in a local list and reach the caller's list only through appendResults at the
    // end. The method returns false only when adcode is missing; a status other than 1, a missing
    // "regeocode" and a JSON error all return true.
    List<Address> results = new ArrayList<Address>();
    try {
      JSONObject root = new JSONObject(json);
      if ((root.has("status")) && (root.getInt("status") == 1)) {
        if (root.has("regeocode")) {
          JSONObject regeocode = root.getJSONObject("regeocode");
          // 格式化地址
          String formattedAddr = regeocode.optString("formatted_address");
          // The service uses "[]" for absent values, so each field treats it as empty.
          if (formattedAddr.equals("[]")) {
            formattedAddr = "";
          }
          JSONObject addressComp = regeocode.getJSONObject("addressComponent");

          cityCode = addressComp.optString("citycode");
          if (cityCode.equals("[]")) {
            cityCode = "";
          }
          adCode = addressComp.optString("adcode");
          if (adCode.equals("[]")) {
            adCode = "";
          }
          countryName = addressComp.optString("country");
          if (countryName.equals("[]")) {
            countryName = "";
          }
          // Returning here happens before province, city, district and township are set, so those
          // fields keep any values from an earlier parse.
          if ("".equals(adCode))
            return false;
          if ("".equals(countryName))
          {
            if (this.locale.equals(Locale.CHINA))
              countryName = "";
            else
              countryName = "";
          }
          province = addressComp.optString("province");
          if (province.equals("[]")) {
            province = "";
          }
          district = addressComp.optString("district");
          if (district.equals("[]"))
            district = "";

          city = addressComp.optString("city");
          // A missing city falls back to the province when AddressFactory.isMunicipality accepts
          // it, otherwise to the district. formatAddress then prints the shared name only once.
          if ((city.equals("")) || (city.equals("[]"))) {
            if ((province != null) && AddressFactory.isMunicipality(province)) {
              city = province;
            } else {
              city = district;
            }
          }
          // With no area names at all, the method returns true having added nothing, and skips the
          // fallback entry below.
          if ((province.equals("")) && (city.equals("")) && (district.equals("")))
          {
            return true;
          }

          township = addressComp.optString("township");
          if (township.equals("[]")) {
            township = "";
          }

          addressComp.optString("").equals("[]");

          // Order matters: the primary entry must exist first, because the POI and street-number
          // parsers may enrich results.get(0) instead of adding.
          parseFormattedAddress(formattedAddr, results);
          parsePoi(addressComp.optJSONObject("neighborhood"), formattedAddr, results);
          parsePoi(addressComp.optJSONObject("building"), formattedAddr, results);
          parseStreetNumber(addressComp.optJSONObject("streetNumber"), formattedAddr, results);
          JSONArray businessAreas = addressComp.optJSONArray("businessAreas");
          if ((businessAreas != null) && (businessAreas.length() > 0)) {
            int len = businessAreas.length();
            for (int i = 0; i < len; ++i) {
              parsePoi(businessAreas.optJSONObject(i), formattedAddr, results);
            }
          }
        }
      } else {
        return true;
      }
    } catch (JSONException e) {
      // After a parse error, the entries built so far still go through the fallback and the capped
      // copy.
      Logger.debugWithCause("ReverseGeocodeHandler", "", e);
    } catch (Exception e) {
      Logger.debugWithCause("ReverseGeocodeHandler", "", e);
    }
    // If nothing was produced but a province is known, one entry is built from the area fields
    // alone. The admin string serves as feature, admin part and full line. After an error these
    // fields may still hold an earlier reply's values.
    if (results.size() == 0) {
      if ((this.province != null) && (!this.province.equals(""))) {
        Address addr = AddressFactory.createAddress(this.locale);
        addr.setCountryName(this.countryName);
        addr.setAdminArea(this.province);
        addr.setLocality(this.city);
        AddressFactory.setLatLng(addr, this.latitude, this.longitude);
        addr.setSubLocality(this.district);
        String str = formatAddress(true);
        AddressFactory.fillAddressLines(addr, this.locale, str, this.countryName, str, str, true);
        AddressFactory.setAreaCodes(addr, this.adCode, this.cityCode);
        results.add(addr);
      }

    }

    appendResults(results);
    return true;
  }

  public String buildUrl(boolean useDefaultUrl)
  {
    // The default URL uses GeoSettings.baseUrl when set, else a built-in host. The other branch
    // picks https or http from GeoSettings.useEncryption; both append the same type, query and
    // common parameters.
    if (useDefaultUrl) {
      String host = LocationUtil.isEmpty(GeoSettings.baseUrl) ? "https://rgeo.example" : GeoSettings.baseUrl;
      return host + "/rgeo/r?q=1&type=0" + buildQueryParams() + CommonParams.buildCommonParams(null);
    }

    StringBuilder builder = new StringBuilder();
    builder.append(GeoSettings.useEncryption ? "https://" : "http://");
    builder.append("");
    builder.append("");
    builder.append(1);
    builder.append("&type=0");
    builder.append(buildQueryParams()).append(CommonParams.buildCommonParams(null));
    return builder.toString();
  }

  /**
   * 构建查询参数
   */
  private String buildQueryParams()
  {
    StringBuilder builder = new StringBuilder();
    // The language sent is the locale's language code.
    String str = this.locale.getLanguage();
    if (!str.contains("")) {
      str = "";
    }

    builder.append("&csid=").append(AddressFactory.getCsid());

    builder.append("&language=").append(str);

    builder.append("&productId=").append(DeviceInfo.getProductId());
    return builder.toString();
  }

  /**
   * 构建请求体
   */
  public byte[] buildRequestBody(String packageName) {
    byte[] body = null;
    try {
      // Locale.US keeps the decimal separator a dot whatever the device locale; %f writes six
      // decimals, so a latitude of 39.9 appears as 39.900000.
      String xml = String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ReverseGeoRQ xmlns=\"http://rgeo.example/wps/2014\" version=\"2.24\" street-address-lookup=\"full\"><authentication version=\"2.2\"><key key=\"YOUR_API_KEY\" username=\"geo_client\" /></authentication><point><latitude>%f</latitude><longitude>%f</longitude></point></ReverseGeoRQ>", Double.valueOf(this.latitude), Double.valueOf(this.longitude));
      JSONObject json = new JSONObject();
      json.put("data", xml);
      JSONObject headers = new JSONObject();
      headers.put("restKey", GeoSettings.appKey);
      headers.put("imei", DeviceInfo.getImei());
      headers.put("utdid", "");
      headers.put("", DeviceInfo.getDeviceId());
      // sourcePackageName is sent only when a non-empty package name is given.
      if (!LocationUtil.isEmpty(packageName))
        headers.put("sourcePackageName", packageName);
      headers.put("productVersion", GeoSettings.userAgent);
      json.put("headers", headers);

      String jsonString = json.toString();
      byte[] jsonBytes = jsonString.getBytes("UTF-8");
      // The UTF-8 JSON bytes go to the native xxt call with argument 1. Any exception leaves body
      // null, so callers must handle a null return.
      body = SupportRegistry.getNative().xxt(jsonBytes, 1);
    }catch(Exception e){
      //ignore
    }
    return body;
  }

  public List<Address> parseXml(String xml)
  {
    try
    {
      String country = "";
      String street = "";
      String addressLine = "";
      Address addr = null;
      String text = "";
      // Pull parsing uses the XmlPullParser event codes 0 START_DOCUMENT, 1 END_DOCUMENT, 2
      // START_TAG, 3 END_TAG and 4 TEXT. Each street-address element starts a new entry at the
      // query point, and its children fill fields. street gathers the number, the address line
      // (space) and the neighborhood (comma). addressLine gathers metro2, county and state,
      // comma-separated.
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
      int evtType = parser.getEventType();
      while (evtType != 1) {
        switch (evtType) {
        case 0:
          break;
        case 2:
          if (parser.getName().equals(""))
            break;
          if (parser.getName().equals("street-address")) {
            street = "";
            addressLine = "";
            addr = new Address(this.locale);
            addr.setLatitude(this.latitude);
            addr.setLongitude(this.longitude);
          } else if (parser.getName().equals("street-number")) {
            // Advancing to read a child's text consumes that event; for an empty child the end tag
            // is consumed instead, and the loop's next() moves past it.
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              if (!LocationUtil.isEmpty(text)) {
                addr.setSubThoroughfare(text);
                street = text;
              }
            }
          } else if (parser.getName().equals("address-line")) {
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              if (!LocationUtil.isEmpty(text)) {
                addr.setThoroughfare(text);
                street = StringEncoder.join(street, text, " ");
              }
            }
          } else if (parser.getName().equals("neighborhood")) {
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              if (!LocationUtil.isEmpty(text))
                street = StringEncoder.join(street, text, ", ");
            }
          } else if (parser.getName().equals("metro2")) {
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              if (!LocationUtil.isEmpty(text)) {
                addr.setLocality(text);
                addressLine = StringEncoder.join(addressLine, text, ", ");
              }
            }
          } else if (parser.getName().equals("postal-code")) {
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              addr.setPostalCode(text);
            }
          } else if (parser.getName().equals("county")) {
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              if (!LocationUtil.isEmpty(text)) {
                addr.setSubAdminArea(text);
                addressLine = StringEncoder.join(addressLine, text, ", ");
              }
            }
          } else if (parser.getName().equals("state")) {
            parser.getAttributeValue(null, "code");
            evtType = parser.next();
            if (evtType == 4) {
              text = parser.getText();
              if (!LocationUtil.isEmpty(text)) {
                addr.setAdminArea(text);
                addressLine = StringEncoder.join(addressLine, text, ", ");
              }
            }
          } else if (parser.getName().equals("country")) {
            text = parser.getAttributeValue(null, "code");
            if (!LocationUtil.isEmpty(text)) {
              addr.setCountryCode(text);
            }
            evtType = parser.next();
            if (evtType == 4) {
              country = parser.getText();
              if (!LocationUtil.isEmpty(country)) {
                addr.setCountryName(country);
              }
            }
          }
          break;
        case 3:
          // An entry is kept only if a country name has been seen; country is not reset per
          // street-address, so a country from an earlier element still counts.
          if (parser.getName().equals("street-address") && !LocationUtil.isEmpty(country)) {
            String append = StringEncoder.join(street, addressLine, ", ");
            AddressFactory.fillAddressLines(addr, this.locale, street, country, addressLine, append, false);
            this.results.add(addr);
          }
          break;
        }

        evtType = parser.next();
      }
    }
    catch (Exception e) {
      // A child tag outside any street-address leaves addr null, so the exception stops parsing
      // here, and the entries added so far are still returned.
      Logger.debugWithCause("ReverseGeocodeHandler", "", e);
    }
    return this.results;
  }
}
