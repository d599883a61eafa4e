/*
 * Empty interface that declares no methods, so implementing it adds only a type.
 */
package com.amap.location.support.task;

public interface Marker {
}
