package de.id.regioportal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.id.innsalzach24";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "innsalzach24";
  public static final int VERSION_CODE = 30995;
  public static final String VERSION_NAME = "3.3.5";
}
