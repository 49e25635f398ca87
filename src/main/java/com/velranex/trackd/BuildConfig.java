package com.velranex.trackd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velranex.VR";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VR";
  public static final int VERSION_CODE = 221;
  public static final String VERSION_NAME = "8.0.2";
}
