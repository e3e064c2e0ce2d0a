package com.torrenia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.torrenia.rebirth";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100102;
  public static final String VERSION_NAME = "1.1.2";
  // Fields from build type: debug
  public static final String APP_VERSION_CODE = "appstore_v1.1.2_202304222335";
}
