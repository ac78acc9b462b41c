package com.belnetec.pkyz.aligames;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnetec.pkyz.aligames";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1410;
  public static final String VERSION_NAME = "1.41.0";
}
