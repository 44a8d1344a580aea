package com.obmevo.palmhealth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obmevo.palmhealth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhoushanjiankang";
  public static final int VERSION_CODE = 310;
  public static final String VERSION_NAME = "1.0.30";
  public static final String CITY = "zhoushanjiankang";
}
