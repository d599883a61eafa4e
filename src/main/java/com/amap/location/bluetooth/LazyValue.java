/*
 * Builds a value once per instance: get() reads the volatile field without locking and, only when
 * it is null, locks, re-checks and calls create().
 */
package com.amap.location.bluetooth;

// Creates its value on first access and keeps it
public abstract class LazyValue<T>
{
    public abstract T create();

    private final Object lock = new Object();

    private volatile T value;

    public T get()
    {
        T result = value;
        if (result == null) {
            synchronized (lock) {
                result = value;
                if (result == null) {
                    // A null from create() is not cached, so the next get() calls create() again.
                    result = create();
                    value = result;
                }
            }
        }
        return result;
    }


}
