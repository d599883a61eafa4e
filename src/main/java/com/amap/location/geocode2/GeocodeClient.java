/*
 * Performs forward and reverse geocoding over HTTP. The constructor copies a GeocodeConfig into
 * the static GeoSettings that both lookups read, then creates a GeocodeCache and an HttpClient.
 * geocode sends one gzip GET built by ReverseGeocoder and parses the natively decoded body.
 * reverseGeocode tries the cache first; otherwise it posts a body through requestJson, follows an
 * isRedirect flag once, and parses the JSON data field. Each lookup hands a fresh list to its
 * parser object and returns that list.
 */
package com.amap.location.geocode2;

import android.content.Context;
import android.location.Address;

import com.amap.location.geocode.core.GeoConstants;
import com.amap.location.geocode.core.GeoSettings;
import com.amap.location.geocode.core.GeocodeCache;
import com.amap.location.net.response.GzipResponse;
import com.amap.location.net.response.ResponseFuture;
import com.amap.location.geocode.ReverseGeocodeHandler;
import com.amap.location.geocode.ReverseGeocoder;
import com.amap.location.geocode.util.AddressFactory;
import com.amap.location.geocode.util.GeoHashUtil;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.StringEncoder;
import com.autonavi.net.core.http.HttpClient;
import com.autonavi.b.http.request.BaseRequest;
import com.autonavi.b.http.request.ByteRequest;
import com.autonavi.b.http.request.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 地址解析客户端
 */
public class GeocodeClient {

	/**
	 * Read once when the instance is created; the constructor throws IllegalStateException if it
	 * is null.
	 */
	private Context context = SupportRegistry.getContext();

	private GeocodeCache cache;
	private HttpClient client;

	public static class GeocodeConfig {
		public static int timeoutMillis = 25000;
		public static int maxRetries = GeoConstants.MODE_DEFAULT;
		public String appKey;
		public String channel;
		public String baseUrl;
		public String referer;
		public String userAgent;
		public boolean useEncryption = false;
		public boolean enabled = true;
		public int retryMode = GeoConstants.MODE_SAFE;
	}

	/**
	 * Writes into static GeoSettings, so the most recently constructed client decides settings for
	 * every instance; timeoutMillis and maxRetries come from static GeocodeConfig fields, not from
	 * config.
	 */
	public GeocodeClient(GeocodeConfig config) {
		if (context == null) {
			throw new IllegalStateException("GeocodeClient not init");
		}
		GeoSettings.appKey = config.appKey;
		GeoSettings.channel = config.channel;
		GeoSettings.baseUrl = config.baseUrl;
		GeoSettings.userAgent = config.userAgent;
		GeoSettings.referer = config.referer;
		GeoSettings.useEncryption = config.useEncryption;
		// debugMode takes config.enabled, and reverseGeocode returns null whenever it is false;
		// errorCode takes retryMode.
		GeoSettings.debugMode = config.enabled;
		GeoSettings.errorCode = config.retryMode;
		GeoSettings.timeoutMillis = GeocodeConfig.timeoutMillis;
		GeoSettings.maxRetries = GeocodeConfig.maxRetries;

		cache = new GeocodeCache(context);
		client = new HttpClient();
		client.setPoolSize(5);
	}

	/**
	 * Argument checks run before the try, so a null locationName or out-of-range corners throw
	 * IllegalArgumentException directly. Later failures, including a missing response, are
	 * rethrown wrapped in IOException. Returns null when disabled or when maxResults <= 0. Returns
	 * an empty list on a non-200 status or a null decoded body.
	 */
	public List<Address> geocode(Locale locale, String locationName,
			int maxResults, double lowerLeftLatitude,
			double lowerLeftLongitude, double upperRightLatitude,
			double upperRightLongitude) throws IOException {
		Logger.infoFlagged("@_13_1_@", "@_13_1_1_@" + locale
				+ ",locationName=" + StringEncoder.encode(locationName)
				+ ",maxResults=" + maxResults + ",lowerLeftLatitude="
				+ StringEncoder.encode(String.valueOf(lowerLeftLatitude))
				+ ",lowerLeftLongitude="
				+ StringEncoder.encode(String.valueOf(lowerLeftLongitude))
				+ ",upperRightLatitude="
				+ StringEncoder.encode(String.valueOf(upperRightLatitude))
				+ ",upperRightLongitude="
				+ StringEncoder.encode(String.valueOf(upperRightLongitude)),
				true);

		if (!GeoSettings.enabled) {
			return null;
		}

		if (locationName == null) {
			throw new IllegalArgumentException("locationName == null");
		}
		validateCoordinates(lowerLeftLatitude, lowerLeftLongitude);
		validateCoordinates(upperRightLatitude, upperRightLongitude);
		if (maxResults <= 0) {
			return null;
		}
		locale = AddressFactory.normalizeLocale(locale);
		ArrayList<Address> addressList = new ArrayList<Address>();

		try {
			ReverseGeocoder geocoder = new ReverseGeocoder(context, locationName,
					lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude,
					upperRightLongitude, maxResults, locale, addressList);

			GetRequest request = new GetRequest();
			request.setTimeout(GeoSettings.timeoutMillis);
			request.putHeader("Accept-Encoding", "gzip");
			request.setUrl(geocoder.buildUrl());

			Logger.infoFlagged("@_13_1_@", "geo request", true);
			ResponseFuture future = new ResponseFuture();
			client.send(request, future);
			// Waits on the future's monitor for at most timeoutMillis; the isDone check skips the
			// wait if the response already arrived.
			synchronized (future) {
				if (!future.isDone()) {
					future.wait(GeoSettings.timeoutMillis);
				}
			}

			if (!future.hasResponse()) {
				throw new IOException(future.getError());
			}
			GzipResponse response = future.getResponse();

			if (response != null) {
				int statusCode = response.getStatusCode();
				Logger.infoFlagged("@_13_1_@", "geo response code:" + statusCode, true);
				if (statusCode == 200) {

					byte[] bytes = response.readBytes();

					// The raw body goes through the native xxt call before UTF-8 decoding; a null
					// result leaves the list empty.
					bytes = SupportRegistry.getNative().xxt(bytes, -1);
					if (bytes != null) {
						String result = new String(bytes, "UTF-8");
						geocoder.parseResponse(result);
					}
				} else {
					Logger.debug("@_13_1_@", "@_13_1_2_@" + statusCode);
				}
			}
		} catch (Exception e) {
			Logger.infoFlagged("@_13_1_@", "geo exception:" + e, true);
			throw new IOException(e);
		}
		return addressList;
	}

	/**
	 * Has the same early null returns as geocode, plus exact (0.0, 0.0) and debugMode false. A
	 * cached entry that parses is returned with no network call. One that fails to parse is
	 * logged, and the request proceeds as on a miss.
	 */
	public List<Address> reverseGeocode(Locale locale, double latitude,
			double longitude, int maxResult, String byAoiId)
			throws IOException {
		Logger.infoFlagged("@_13_1_@", "rgeo lat:"
				+ StringEncoder.encode(String.valueOf(latitude))
				+ ",lon:" + StringEncoder.encode(String.valueOf(longitude))
				+ ",maxResults:" + maxResult + "locale:" + locale, true);

		if (!GeoSettings.enabled) {
			return null;
		}

		if (latitude == 0.0 && longitude == 0.0) {
			return null;
		}
		validateCoordinates(latitude, longitude);
		if (maxResult <= 0) {
			return null;
		}
		locale = AddressFactory.normalizeLocale(locale);
		ArrayList<Address> addressList = new ArrayList<Address>();
		try {
			String address = null;

			// 配置控制是否启用逆地理编码
			String language = locale.getLanguage();
			if (!GeoSettings.debugMode) {
				Logger.debug("@_13_1_@", "@_13_1_4_@");
				return null;
			}

			ReverseGeocodeHandler handler = new ReverseGeocodeHandler(latitude, longitude,
					maxResult, locale, addressList);
			// The geohash and locale language form the cache key, so the same point in another
			// language is a separate entry.
			String geohash = GeoHashUtil.encode(latitude, longitude, 50);
			GeocodeCache.CacheEntry entry = cache.get(geohash, language);
			if (entry != null) {
				address = entry.getResult();
				try {
					handler.parseResponse(address);
					return addressList;
				} catch (Exception e) {
					Logger.debugWithCause("@_13_1_@", String.format("%s:%s", e.toString(),
							StringEncoder.encode(address)), e);
				}
			}

			// buildUrl(true) gives the first URL; buildUrl(false) is used only when the reply sets
			// isRedirect to 1.
			address = handler.buildUrl(true);
			byte[] body = handler.buildRequestBody(byAoiId);
			JSONObject json = null;
			boolean isRequestOffline = true;

			ByteRequest request = new ByteRequest();
			request.setTimeout(GeoSettings.timeoutMillis);
			request = new ByteRequest();
			request.putHeader("et", "111");
			request.setBody(body);

			request.setUrl(address);
			json = requestJson(request);
			// getString throws if the key is absent, so an empty object from requestJson (all
			// attempts used) ends in the outer catch as an IOException.
			if ("1".equals(json.getString("isRedirect"))) {
				//设置线上请求url
				address = handler.buildUrl(false);
				request.setUrl(address);
				json = requestJson(request);
			}
			// dataSource 1 sends the data text to parseResponse; any other value sends it to
			// parseXml.
			isRequestOffline = "1".equals(json.getString("dataSource"));
			String tmp = json.getString("data");

			if (isRequestOffline) {
				//离线不请求时,设置离线原location
				if (!handler.parseResponse(tmp)) {
					// A failed parse gives the handler the input coordinates instead.
					handler.setLocation(latitude, longitude);
				} else if (addressList.size() > 0) {
					// Cached with source 0 only when at least one address was produced, so empty
					// results are not stored.
					cache.put(geohash, tmp, language, 0);
				}
			} else {
				handler.parseXml(tmp);
			}

		} catch (Exception e) {
			Logger.infoFlagged("@_13_1_@", "rgeo exception:", true);
			throw new IOException(e);
		}
		return addressList;
	}

	/**
	 * Bounds are inclusive: e.g. latitude 90.0 passes while 90.1 throws IllegalArgumentException.
	 */
	private void validateCoordinates(double latitude, double longitude) {
		if (latitude < -90.0d || latitude > 90.0d) {
			throw new IllegalArgumentException("latitude == " + latitude);
		}
		if (longitude < -180.0d || longitude > 180.0d) {
			throw new IllegalArgumentException("longitude == " + longitude);
		}
	}

	/**
	 * Sends the same request up to GeoSettings.maxRetries times and returns the first 200 body as
	 * JSON. A null response, a null decoded body or a non-200 status uses up an attempt. A missing
	 * response, or a body that fails to decode or parse, throws at once. With maxRetries 1, a
	 * single 500 reply ends the loop with an empty JSONObject; with 0, nothing is sent.
	 */
	public JSONObject requestJson(BaseRequest request) throws IOException,
			InterruptedException {
		JSONObject json = new JSONObject();

		// 非200的响应及空响应计入重试次数
		int i = 0;
		while (i < GeoSettings.maxRetries) {
			Logger.infoFlagged("@_13_1_@", "rgeo request", true);
			ResponseFuture future = new ResponseFuture();
			client.send(request, future);
			synchronized (future) {
				if (!future.isDone()) {
					future.wait(GeoSettings.timeoutMillis);
				}
			}

			if (!future.hasResponse()) {
				throw new IOException(future.getError());
			}

			GzipResponse response = future.getResponse();
			// A null response, like a null decrypted body below, loops again and counts toward
			// maxRetries.
			if (response == null) {
				i++;
				continue;
			}

			int statusCode = response.getStatusCode();
			if (statusCode == 200) { // 200表示请求成功
				try {
					byte[] bytes = response.readBytes();
					bytes = SupportRegistry.getNative().xxt(bytes, -1);
					if (bytes == null) {
						i++;
						continue;
					}
					String result = new String(bytes, "UTF-8");
					json = new JSONObject(result);
				} catch (Exception e1) {
					throw new IOException(e1.getMessage());
				}
				break;
			} else {
				Logger.debug("@_13_1_@", "@_13_1_5_@" + statusCode);
				i++;
			}
		}
		return json;
	}
}
