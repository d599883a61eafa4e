/*
 * Raw task whose result is the body decoded to text, or null without one.
 */
package com.autonavi.b.http.response;

public class StringResultTask extends ResponseTask {
    @Override
    protected String computeResult() {
        return getString();
    }

    protected String getString() {
        return readString();
    }
}
