package com.veltarel;

/**
 * Build configuration constants.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltarel";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.21.1";
  public static final int VERSION_CODE = 160;
}
