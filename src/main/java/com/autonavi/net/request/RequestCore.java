/*
 * Empty abstract base that places requests under CodeHolder and adds no state.
 */
package com.autonavi.net.request;

import com.autonavi.net.response.CodeHolder;

public abstract class RequestCore extends CodeHolder {

	public RequestCore() {
	}

}
