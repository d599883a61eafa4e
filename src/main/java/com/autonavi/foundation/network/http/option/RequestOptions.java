/*
 * Target of a request as HttpClient.execute uses it: the url is opened directly and the method is
 * sent by its name.
 */
package com.autonavi.foundation.network.http.option;

import com.autonavi.foundation.network.http.util.HttpMethods;

/**
 * Where and how a request is sent; BaseRequest keeps it in step with its url and method code.
 */
public class RequestOptions {
    public String url;
    public HttpMethods method;
}
