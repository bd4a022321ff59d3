package com.calsatro.xxyytbkt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calsatro.xxyytbkt";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String innerVersion = "17100";
  public static final int VERSION_CODE = 171;
  public static final String VERSION_NAME = "1.71";
}
