/*
 * Base type for decoded messages; it adds no members to CodeHolder.
 */
package com.autonavi.a.a.a.decode.message;

import com.autonavi.net.response.CodeHolder;

public abstract class AbstractMessage extends CodeHolder {

}
