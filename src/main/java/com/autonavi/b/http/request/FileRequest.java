/*
 * POST request with body type 1 whose payload is a file held in a protected field.
 */
package com.autonavi.b.http.request;

import com.autonavi.foundation.network.http.util.HttpMethods;

import java.io.File;

public class FileRequest extends BaseRequest {
    protected File file;

    public FileRequest() {
        bodyType = 1;
        method = 1;
        // Must follow the method assignment, since it converts that code into options.
        options.method = HttpMethods.fromCode(method);
    }

    public File getFile() {
        return file;
    }

}
