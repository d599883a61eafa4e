/*
 * Creates its value on the first get() through create(), using double-checked locking on a
 * volatile field; a null result is retried on the next call.
 */
package com.amap.a.a.e.bluetooth;

public abstract class Lazy<T> {

    private final Object lock = new Object();
    private volatile T value;

    public abstract T create();

    public T get() {
        if (value == null) {
            synchronized(lock) {
                if (value == null) {
                   value = create();
                }
            }
        }
        return value;
    }
}
