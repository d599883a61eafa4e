/*
 * POST request with body type 1 whose body is an ordered list of named file parts, each with a
 * content type.
 */
package com.autonavi.b.http.request;

import com.autonavi.foundation.network.http.util.HttpMethods;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MultipartRequest extends BaseRequest {
    /**
     * Final, and handed out directly by getParts, so callers add parts by mutating this list.
     */
    protected final List<Part> parts = new LinkedList<>();

    public MultipartRequest() {
        bodyType = 1;
        method = 1;
        options.method = HttpMethods.fromCode(method);
    }

    public List<Part> getParts() {
        return parts;
    }

    public static class Part {
        public String name;
        public File file;
        public String contentType;

        public long getLength() {
            // A part without a file counts as zero bytes, and File.length also gives 0 for a file
            // that does not exist.
            return (file == null) ? 0 : this.file.length();
        }
    }
}
