package co.beltenor.gleek.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.beltenor.gleek.core";
  public static final String BUILD_TYPE = "production";
  public static final String FLAVOR = "beltenor";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
