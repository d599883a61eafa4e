package com.alibaba.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * JSONObject under the short member names its callers use: a = put, b = parse, c = nested
 * object, d = string value.
 */
public class e_2 extends JSONObject {

    public e_2() {
    }

    private e_2(Map<String, Object> map) {
        super(map);
    }

    public e_2 a(String key, Object value) {
        put(key, value);
        return this;
    }

    public static e_2 b(String text) {
        return new e_2(JSON.parseObject(text));
    }

    /**
     * Null when the key is absent.
     */
    public e_2 c(String key) {
        JSONObject value = getJSONObject(key);
        return value == null ? null : new e_2(value);
    }

    public String d(String key) {
        return getString(key);
    }
}
