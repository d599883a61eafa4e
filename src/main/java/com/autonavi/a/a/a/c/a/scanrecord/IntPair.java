/*
 * Pair of ints that orders by second but compares equal, and hashes, by first.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.autonavi.cipher.engine.codec.TextUtil;

public class IntPair implements Comparable {
    public int first;
    public int second;

    @Override
    public int compareTo(Object object)
    {
        // The cast throws ClassCastException when the argument is not an IntPair.
        return this.compareSecond((IntPair) object);
    }

    public IntPair(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public int compareSecond(IntPair another)
    {
        // Equal seconds compare as 0.
        return Integer.compare(this.second, another.second);
    }

    @Override
    public boolean equals(Object object)
    {
        // Only first is checked, so (3,1) equals (3,9); hashCode returns first to agree with this.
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
