/*
 * Builds an outgoing request. RequestHeader collects HTTP headers and derives flags from them, and
 * CommonParams collects query parameters. build() combines both with a body into an Output.
 * Callers set the header, params, key table and body before calling build(). The header's
 * compressed flag selects XXTEA encryption, with a key chosen by the params' protocol version, and
 * its gzipped flag then gzips the result.
 */
package com.autonavi.net.request;

import com.autonavi.cipher.engine.codec.BinaryUtil;
import com.autonavi.cipher.engine.codec.XxteaCipher;
import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.a.a.a.c.a.scanrecord.Language;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.location.model.DataFormat;
import com.autonavi.net.config.GlobalConfig;

import java.util.HashMap;

public class RequestEncoder extends RequestBase {

	/**
	 * Body given through setBody. Unlike the inherited body, build() transforms it according to
	 * the header flags.
	 */
	private byte[] body2;
	/**
	 * Maps protocol versions to key strings. build() reads it only when the header is compressed,
	 * so it must be set before that call.
	 */
	private CipherConfig keyTable;

	public RequestEncoder() {
	}

	public void setKeyTable(CipherConfig keyTable) {
		this.keyTable = keyTable;
	}

	/**
	 * Picks the body by precedence. With neither body set, the Output carries only the header and
	 * params. A non-null inherited body passes through as is. Otherwise body2 is encoded.
	 */
	public Output build() {
		Output output = new Output();
		output.setHeader(getHeader());
		output.setParams(getParams());

		if (body == null && body2 == null) {
			return output;
		}

		if (body != null) {
			output.setBody(body);
			return output;
		}

		byte[] ret = null;
		// The header is required only on the encoding path, because its flags decide which steps
		// run.
		if (getHeader() == null) {
			throw new RuntimeException("You need to assign Header value first.");
		}

		// When GlobalConfig.enabled is true, no step runs and ret stays null, so the Output body
		// is null even though body2 was set.
		if (!GlobalConfig.enabled) {
			if (getHeader().isCompressed()) {
				// The key is the keyTable entry for getParams().getVersion(), taken as bytes, so
				// params and keyTable must both be set. Any failure is rethrown as the unchecked
				// GzipException.
				try {
					ret = XxteaCipher.xxteaEncrypt(this.body2,
							keyTable.getKeyMap().get(getParams().getVersion())
									.getBytes());
				} catch (Exception e) {
					throw new GzipException();
				}
			} else {
				ret = this.body2;
			}
			// Gzip works on whatever the previous step produced, so encryption comes first. For
			// example, compressed plus gzipped yields gzip(xxtea(body2)), and gzipped alone yields
			// gzip(body2); a receiver must undo them in reverse order.
			if (getHeader().isGzipped()) {
				try {
					ret = BinaryUtil.gzipCompress(ret);
				} catch (Exception e) {
					throw new CipherException();
				}
			}
		}
		output.setBody(ret);
		return output;
	}

	/**
	 * Writes body2, not the inherited body, so bytes given here go through build()'s encoding path
	 * unless the inherited body is also set.
	 */
	public void setBody(byte[] body) {
		this.body2 = body;
	}

	public class GzipException extends RuntimeException {
	}

	public class CipherException extends RuntimeException {
	}

	/**
	 * Keeps a raw header map plus flags parsed from it. putHeader matches incoming names
	 * case-insensitively, while the typed setters write fixed key names and update the matching
	 * flag.
	 */
	public static class RequestHeader {

		/**
		 * Rank of each client-IP header. A lower number wins, and a header replaces appIp only
		 * when its rank is below the current priority.
		 */
		private static HashMap<String, Integer> priorities = new HashMap<String, Integer>() {
			{
				this.put("appip", 0);
				this.put("x-forwarded-for", 1);
				this.put("proxy-client-ip", 2);
				this.put("wl-proxy-client-ip", 3);
			}
		};
		/**
		 * Starts above every rank, so the first valid client-IP header is accepted. setAppIp does
		 * not reset it.
		 */
		private int priority = 99;

		private StatusFlags resultCode = new StatusFlags();
		private boolean responseCompressed = false;
		private boolean encrypted = false;
		private boolean compressed = false;
		private boolean gzipped = false;
		private boolean acceptsGzip = false;
		private String appIp = null;
		private boolean supportsOmac = false;
		private String osInfo = null;
		private String host = null;
		private String apsSrc = null;
		private String apsKey = null;

		private HashMap<String, String> headers = new HashMap<String, String>();

		/**
		 * Null keys are ignored. The value is trimmed and stored under the key exactly as given,
		 * then the key is matched in lower case, so "Host" and "host" both set host.
		 */
		public RequestHeader putHeader(String key, String value) {

			if (key == null) {
				return this;
			}

			if (value != null) {
				value = value.trim();
			}

			headers.put(key, value);

			key = key.toLowerCase();

			if ("rc".equals(key)) {
				// Decodes into the existing StatusFlags instance rather than replacing it.
				resultCode.decodeFlags(value);
			}

			if ("resp_c".equals(key)) {
				if ("1".equals(value)) {
					responseCompressed = true;
				} else {
					responseCompressed = false;
				}
			}

			if ("et".equals(key)) {
				if (value != null) {
					// et is read as three characters. Position 0 must be '1' for either flag;
					// position 2 then marks encryption and position 1 marks compression. For
					// example, "111" sets both, "110" sets only compressed, "011" sets neither,
					// and any other length clears both.
					char[] chars = value.toCharArray();
					if (chars.length == 3 && chars[2] == '1' && chars[0] == '1') {
						encrypted = true;
					} else {
						encrypted = false;
					}
					if (chars.length == 3 && chars[1] == '1' && chars[0] == '1') {
						compressed = true;
					} else {
						compressed = false;
					}
				} else {
					encrypted = false;
					compressed = false;
				}
			}

			if ("gzipped".equals(key)) {
				if ("1".equals(value)) {
					gzipped = true;
				} else {
					gzipped = false;
				}
			}

			if ("accept-encoding".equals(key)) {
				if (value == null) {
					acceptsGzip = false;
				} else if (value.toLowerCase().indexOf("gzip") > -1) {
					acceptsGzip = true;
				} else {
					acceptsGzip = false;
				}
			}

			if ("issupportomac".equals(key)) {
				if (value.equals("1")) {
					supportsOmac = true;
				} else {
					supportsOmac = false;
				}
			}

			// Empty and "unknown" values are skipped, and only the first comma-separated entry is
			// kept. Example: proxy-client-ip "A" sets priority 2, a later x-forwarded-for "B,C"
			// replaces it with "B" at priority 1, and a later wl-proxy-client-ip is then ignored
			// because 3 is not below 1.
			if ("appip".equals(key) && value != null
					&& value.length() != 0 && !"unknown".equalsIgnoreCase(value) && priority > priorities.get(key)) {
				appIp = value.split(",")[0];
				priority = priorities.get("appip");
			}

			if ("x-forwarded-for".equals(key) && value != null
					&& value.length() != 0 && !"unknown".equalsIgnoreCase(value) && priority > priorities.get(key)) {
				appIp = value.split(",")[0];
				priority = priorities.get("x-forwarded-for");
			}
			if ("proxy-client-ip".equals(key) && value != null
					&& value.length() != 0 && !"unknown".equalsIgnoreCase(value) && priority > priorities.get(key)) {
				appIp = value.split(",")[0];
				priority = priorities.get("proxy-client-ip");
			}
			if ("wl-proxy-client-ip".equals(key) && value != null
					&& value.length() != 0 && !"unknown".equalsIgnoreCase(value) && priority > priorities.get(key)) {
				appIp = value.split(",")[0];
				priority = priorities.get("wl-proxy-client-ip");
			}

			if ("osinfo".equals(key)) {
				osInfo = value;
			}

			if ("host".equals(key)) {
				host = value;
			}

			if ("aps_c_src".equals(key)) {
				apsSrc = value;
			}

			if ("aps_c_key".equals(key)) {
				apsKey = value;
			}

			return this;
		}

		public RequestHeader setResultCode(StatusFlags resultCode) {
			this.resultCode = new StatusFlags();
			if (resultCode == null) {
				headers.remove("rc");
			} else {
				headers.put("rc", resultCode.toString());
			}
			return this;
		}

		public RequestHeader setResponseCompressed(boolean responseCompressed) {
			this.responseCompressed = responseCompressed;
			if (responseCompressed) {
				headers.put("resp_c", "1");
			} else {
				headers.remove("resp_c");
			}
			return this;
		}

		/**
		 * Creates "et" as "100" if it is absent. Enabling sets positions 0 and 2 to '1'; disabling
		 * clears only position 2 and leaves the other positions alone. Example: with no et header,
		 * setEncrypted(true) gives "101", and a following setCompressed(true) gives "111".
		 */
		public RequestHeader setEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
			if (!headers.containsKey("et")) {
				headers.put("et", "100");
			}
			if (encrypted) {
				char[] chars = headers.get("et").toCharArray();
				chars[2] = '1';
				chars[0] = '1';
				headers.put("et", new String(chars));
			} else {
				char[] chars = headers.get("et").toCharArray();
				chars[2] = '0';
				headers.put("et", new String(chars));
			}
			return this;
		}

		/**
		 * Same scheme as setEncrypted, applied to position 1. Starting from "100", true gives
		 * "110", and false afterwards restores "100".
		 */
		public RequestHeader setCompressed(boolean compressed) {
			this.compressed = compressed;
			if (!headers.containsKey("et")) {
				headers.put("et", "100");
			}
			if (compressed) {
				char[] chars = headers.get("et").toCharArray();
				chars[1] = '1';
				chars[0] = '1';
				headers.put("et", new String(chars));
			} else {
				char[] chars = headers.get("et").toCharArray();
				chars[1] = '0';
				headers.put("et", new String(chars));
			}
			return this;
		}

		public RequestHeader setGzipped(boolean gzipped) {
			this.gzipped = gzipped;
			if (gzipped) {
				headers.put("gzipped", "1");
			} else {
				headers.remove("gzipped");
			}
			return this;
		}

		public RequestHeader setAcceptsGzip(boolean acceptsGzip) {
			this.acceptsGzip = acceptsGzip;
			if (acceptsGzip) {
				headers.put("accept-encoding", "gzip");
			} else {
				headers.remove("accept-encoding");
			}
			return this;
		}

		/**
		 * Setters write keys with fixed casing (Host, osInfo, appIP). The map is case-sensitive,
		 * so an entry added through putHeader under other casing stays a separate key.
		 */
		public RequestHeader setHost(String host) {
			if (host != null) {
				headers.put("Host", host);
			} else {
				headers.remove("Host");
			}
			this.host = host;
			return this;
		}

		public RequestHeader setOsInfo(String osInfo) {
			if (osInfo != null) {
				headers.put("osInfo", osInfo);
			} else {
				headers.remove("osInfo");
			}
			this.osInfo = osInfo;
			return this;
		}

		public RequestHeader setSupportsOmac(boolean supportsOmac) {
			this.supportsOmac = supportsOmac;
			if (supportsOmac) {
				headers.put("issupportomac", "1");
			} else {
				headers.remove("issupportomac");
			}
			return this;
		}

		/**
		 * Sets appIp directly, bypassing the priority ranking. It removes the forwarded-IP headers
		 * only under these exact mixed-case names, so entries that putHeader stored under other
		 * casings remain.
		 */
		public RequestHeader setAppIp(String appIp) {
			this.appIp = appIp;
			if (appIp != null) {
				headers.put("appIP", appIp);
			} else {
				headers.remove("appIP");
			}
			headers.remove("x-forwarded-for");
			headers.remove("Proxy-Client-IP");
			headers.remove("WL-Proxy-Client-IP");
			return this;
		}

		public boolean isCompressed() {
			return compressed;
		}

		public boolean isGzipped() {
			return gzipped;
		}

		/**
		 * The outgoing HTTP headers, as the setters wrote them.
		 */
		public HashMap<String, String> getHeaders() {
			return headers;
		}
	}

	/**
	 * Typed query parameters mirrored into extraParams. A null or off value removes its key
	 * instead of storing it.
	 */
	public static class CommonParams {

		private ProtocolVersion version = ProtocolVersion.UNKNOWN;
		private DataFormat responseType = DataFormat.XML;
		private Language language = Language.CHINESE;
		private boolean hasQuality = false;

		private HashMap<String, String> extraParams = new HashMap<String, String>();

		public CommonParams setVersion(ProtocolVersion version) {
			this.version = version;
			if (version == null) {
				extraParams.remove("ver");
			} else if (version.getCode() <= ProtocolVersion.V30.getCode()) {
				extraParams.remove("ver");
			} else {
				extraParams.put("ver", this.version.toString());
			}
			return this;
		}

		public CommonParams setResponseType(DataFormat responseType) {
			this.responseType = responseType;
			if (responseType == null) {
				extraParams.remove("rt");
			} else {
				extraParams.put("rt", responseType.toString());
			}
			return this;
		}

		public CommonParams setLanguage(Language language) {
			this.language = language;
			if (language == null) {
				extraParams.remove("language");
			} else {
				extraParams.put("language", language.toString());
			}
			return this;
		}

		public CommonParams setQuality(boolean hasQuality) {
			this.hasQuality = hasQuality;
			if (hasQuality) {
				extraParams.put("q", "1");
			} else {
				extraParams.remove("q");
			}
			return this;
		}

		public ProtocolVersion getVersion() {
			return version;
		}
	}
}
