/*
 * Holds a batch of sample items keyed by long id, with a count, index, tag, label and optional
 * location, and renders it all as one '@'-separated string in braces.
 */
package com.amap.location.h.cache;

import com.amap.location.support.model.location.LocationCallback;

import java.util.HashMap;

public class SampleBatch {
    public int count = 0;

    public HashMap<Long, SampleItem> samples = new HashMap<>();

    public int index = 0;
    public StringBuilder tag = new StringBuilder();

    public StringBuilder label = new StringBuilder();

    public LocationCallback location;

    @Override
    public String toString() {
        // A null location prints as 0.0 for both coordinates, so the field positions in the string
        // never shift.
        return "{" +
                "" + count + '@' +
                "" + label + '@' +
                "" + index + '@' +
                "" + tag + '@' +
                (location != null ? location.getLatitude() : 0.0) + '@' +
                (location !=null ? location.getLongitude() : 0.0) + '@' +
                samples.toString() + '}';
    }
}
