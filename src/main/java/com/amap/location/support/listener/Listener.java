/*
 * Empty marker type; ListenerRegistry keeps a set of its instances.
 */
package com.amap.location.support.listener;

public interface Listener {
}
