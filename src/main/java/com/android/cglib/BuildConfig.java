package com.android.cglib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.cglib";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7";
  public static final long VERSION_CODE = 1L;
}
