package com.autonavi.location.model;

import java.util.ArrayList;

public class PoiResult {
  /**
   * Returns title.
   *
   * @return title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Sets title.
   *
   * @param title
   *          title
   */
  public void setTitle(final String title) {
    this.title = (title == null ? "" : title);
  }

  /**
   * Returns summary.
   *
   * @return summary
   */
  public String getSummary() {
    return summary;
  }

  /**
   * Sets summary.
   *
   * @param summary
   *          summary
   */
  public void setSummary(final String summary) {
    this.summary = (summary == null ? "" : summary);
  }

  /**
   * Returns district.
   *
   * @return district
   */
  public String getDistrict() {
    return district;
  }

  /**
   * Sets district.
   *
   * @param district
   *          district
   */
  public void setDistrict(final String district) {
    this.district = (district == null ? "" : district);
  }

  /**
   * Returns zipCode.
   *
   * @return zipCode
   */
  public String getZipCode() {
    return zipCode;
  }

  /**
   * Sets zipCode.
   *
   * @param zipCode
   *          zipCode
   */
  public void setZipCode(final String zipCode) {
    this.zipCode = (zipCode == null ? "" : zipCode);
  }

  /**
   * Returns province.
   *
   * @return province
   */
  public String getProvince() {
    return province;
  }

  /**
   * Sets province.
   *
   * @param province
   *          province
   */
  public void setProvince(final String province) {
    this.province = (province == null ? "" : province);
  }

  /**
   * Returns address.
   *
   * @return address
   */
  public String getAddress() {
    return address;
  }

  /**
   * Sets address.
   *
   * @param address
   *          address
   */
  public void setAddress(final String address) {
    this.address = (address == null ? "" : address);
  }

  /**
   * Returns url.
   *
   * @return url
   */
  public String getUrl() {
    return url;
  }

  /**
   * Sets url.
   *
   * @param url
   *          url
   */
  public void setUrl(final String url) {
    this.url = (url == null ? "" : url);
  }

  /**
   * Returns subResult.
   *
   * @return subResult
   */
  public Road getSubResult() {
    return subResult;
  }

  /**
   * Sets subResult.
   *
   * @param subResult
   *          subResult
   */
  public void setSubResult(final Road subResult) {
    this.subResult = subResult;
  }

  /**
   * Returns items.
   *
   * @return items
   */
  public ArrayList<Poi> getItems() {
    return items;
  }

  /**
   * Sets items.
   *
   * @param items
   *          items
   */
  public void setItems(final ArrayList<Poi> items) {
    this.items = items;
  }

  /**
   * Returns detail.
   *
   * @return detail
   */
  public String getDetail() {
    return detail;
  }

  /**
   * Sets detail.
   *
   * @param detail
   *          detail
   */
  public void setDetail(final String detail) {
    this.detail = (detail == null ? "" : detail);
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(final String level) {
    this.level = level;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(final String tag) {
    this.tag = tag;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(this.title);
    sb.append(',');
    sb.append(this.summary);
    sb.append(',');
    sb.append(this.address);
    sb.append(',');
    sb.append(this.city);
    sb.append(',');
    sb.append(this.district);
    sb.append(',');
    sb.append(this.province);
    sb.append(',');
    sb.append(this.zipCode);
    sb.append(',');
    sb.append(this.url);
    sb.append(',');
    sb.append(this.code);
    sb.append(',');
    sb.append(this.detail);
    sb.append(',');
    sb.append(this.level);
    sb.append(',');
    sb.append(this.tag);
    sb.append(',');
    sb.append(this.subResult == null ? "" : this.subResult.toString());
    sb.append(',');
    if (this.items == null) {
      sb.append("null");
    } else {
      for (final Poi poi : this.items) {
        sb.append(poi.toString());
        sb.append(',');
      }
    }
    return sb.toString();
  }

  private String title = null;

  private String summary = null;

  private String address = null;

  private String city = null;

  private String district = null;

  private String province = null;

  private String zipCode = null;

  private String url = null;

  private Road subResult = null;

  private ArrayList<Poi> items = null;

  private String code = null;

  private String detail = null;

  private String level = null;

  private String tag = null;
}
