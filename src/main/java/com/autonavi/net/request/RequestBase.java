/*
 * Holds the header, common parameters and raw body that request builders share. Output is the
 * plain holder that a build step fills with the header, the parameters and the final body bytes.
 */
package com.autonavi.net.request;

import com.autonavi.net.request.RequestEncoder.CommonParams;
import com.autonavi.net.request.RequestEncoder.RequestHeader;

public abstract class RequestBase extends RequestCore {

	private CommonParams params;
	private RequestHeader header;
	/**
	 * Protected so that subclasses can read it. When it is non-null, RequestEncoder.build returns
	 * it unchanged, ahead of any encoded body.
	 */
	protected byte[] body;

	public RequestHeader getHeader() {
		return header;
	}

	public void setHeader(RequestHeader header) {
		this.header = header;
	}

	public CommonParams getParams() {
		return params;
	}

	public void setParams(CommonParams params) {
		this.params = params;
	}

	public static class Output {
		private RequestHeader header;
		private CommonParams params;
		private byte[] body;

		public void setHeader(RequestHeader header) {
			this.header = header;
		}

		public void setParams(CommonParams params) {
			this.params = params;
		}

		public byte[] getBody() {
			return body;
		}

		public void setBody(byte[] body) {
			this.body = body;
		}
	}

}
