package com.autonavi.location.service;

import com.autonavi.net.convert.Converter;

/**
 * <pre>
 * 转换返回结果
 *
 * </pre>
 */
public interface ApiConverter extends Converter {

}
