/*
 * Alias of the result listener with no added methods and the same bound.
 */
package com.autonavi.b.http.response;

public interface ResultCallback<T extends ResponseTask> extends ResultListener<T> {
}
