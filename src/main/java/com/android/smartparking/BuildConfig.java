package com.android.smartparking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.cloud2data.fishpark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fishpark";
  public static final int VERSION_CODE = 2025121612;
  public static final String VERSION_NAME = "2.6.0";
}
