/*
 * Extends a position fix with the address fields and response status values that a network locate
 * returns; most members are plain accessors. getLocationType turns the inherited retype text into
 * a number. isOverChineseLand tests the position against a fixed latitude and longitude box.
 * isValid adds a positive accuracy to the coordinate check of LocationResult.
 */
package com.amap.location.support.model.location;

/**
 * A network location result: the position plus the address and status fields the server returned.
 */
public class LocationCallback extends LocationResult {
    /**
     * The address fields run from country down to street number, then codes and names; all stay
     * null until their setter runs.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String cityCode;
    private String adCode;
    private String poiName;
    private String aoiName;
    private String address;
    private String description;
    private String road;
    /**
     * statusCode through resultCode hold raw response values as text. They have setters only, and
     * nothing in this class parses or reads them.
     */
    private String statusCode;
    private String summary;
    private String title;
    private String zipCode;
    private String subValue;
    private String level;
    private String detail;
    private String tag;
    private String url;
    private String signature;
    private String subject;
    private String online;
    private String format;
    private String extra;
    private String resultCode;
    /**
     * cont and para have getters only; nothing in this class assigns them.
     */
    private String cont;
    private String para;
    /**
     * cacheFlag, errorCode, fallback and receiveTime start at 0 or false and are only ever written
     * in this class.
     */
    private int cacheFlag;
    private int errorCode;
    private boolean fallback;
    private long receiveTime;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getCont() {
        return cont;
    }

    public String getPara() {
        return para;
    }

    /**
     * The locate result type as a number; 0 when the server gave none.
     */
    public int getLocationType() {
        // Parses the retype text. null gives 0, and non-numeric text such as "ab" reaches the
        // catch and also gives 0, so 0 means no usable type. Example: "5" gives 5, but " 5" gives
        // 0 because parseInt does not trim.
        try {
            return getRetype() == null ? 0 : Integer.parseInt(getRetype());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when the position lies inside the box that holds mainland China.
     */
    public boolean isOverChineseLand() {
        // A rectangle test with exclusive bounds. Example: 39.9, 116.4 is inside, 22.3, 135.05 is
        // outside because the edge itself is excluded, and 0, 0 is outside.
        double lat = getLatitude();
        double lng = getLongitude();
        return lat > 3.86 && lat < 53.56 && lng > 73.66 && lng < 135.05;
    }

    /**
     * Needs a real coordinate from the static LocationResult.isValid and an accuracy above 0.
     * Since accuracy defaults to 0, a fix whose accuracy was never set fails even at a valid
     * position.
     */
    public boolean isValid() {
        return LocationResult.isValid(this) && getAccuracy() > 0;
    }

    public void setCacheFlag(int cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }
}
