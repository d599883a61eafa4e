/*
 * Keeps a process-wide HashSet of Listener objects. register and unregister ignore null and lock
 * the set, and equal listeners are stored only once.
 */
package com.amap.location.support.listener;

import com.amap.location.support.manager.gnss.Record;

import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {
  private static Set<Record> observers = new HashSet<>();
  private static Set<Listener> listeners = new HashSet<>();
  private static Set<Object> tags = new HashSet<>();

  public static void register(Listener listener) {
    if (listener == null) {
      return;
    }
    // Locking on the set itself keeps concurrent register and unregister calls from corrupting the
    // HashSet.
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public static void unregister(Listener listener) {
    if (listener == null) {
      return;
    }
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }
}
