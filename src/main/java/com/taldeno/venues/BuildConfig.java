package com.taldeno.venues;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldeno.venues.clubparkview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clubparkview";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "5.12.6.clubparkview";

  public static final Boolean DEBUG_MODE = false;

  public static final Boolean mule_mode = BuildConfig.DEBUG_MODE;
  public static final String ENVIRONMENT = "PRODUCTION";
  public static final String VENUE_NAME = "Club Parkview";
  public static final int venueId = 5011;
  public static final String APP_VENDOR = "ODYSSEY";
  public static final String COLOUR_THEME = "GOLD";
  public static final String PROFILE_LAYOUT_POSITION = "CENTER";
  public static final String GPS_MODE = "BACKGROUND";
}
