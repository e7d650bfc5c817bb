package com.lanveria.capsasusun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanveria.capsasusun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "capsusun";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "5.0.0";
}
