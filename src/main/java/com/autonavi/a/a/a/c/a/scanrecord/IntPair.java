package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.cipher.engine.codec.TextUtil;

/**
 * Equality and hashing use first only, while ordering uses second only.
 */
public class IntPair implements Comparable {
    public int first;
    public int second;

    @Override
    public int compareTo(Object object)
    {
        return this.compareSecond((IntPair) object);
    }

    public IntPair(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public int compareSecond(IntPair another)
    {
        // Never returns 0: equal seconds compare as -1 in either direction.
        if (this.second > another.second) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object object)
    {
        return (object instanceof IntPair)
                && (this.first == ((IntPair) object).first);
    }

    @Override
    public int hashCode()
    {
        return this.first;
    }

    @Override
    public String toString()
    {
        return TextUtil.join(new Object[]{this.first, this.second}, ",");
    }
}
