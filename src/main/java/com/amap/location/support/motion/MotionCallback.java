package com.amap.location.support.motion;

/**
 * A party that wants the device's motion sensing kept on while it is registered with MotionSensor.
 */
public abstract class MotionCallback {
}
