package com.amap.location.support.security.gnssrtk;

/**
 * Data passed to and from the native RTK solver; it carries no fields of its own here.
 */
public class GnssObservation {
}
