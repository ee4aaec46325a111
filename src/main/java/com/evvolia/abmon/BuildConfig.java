package com.evvolia.abmon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvolia.abmon";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 25071502;
  public static final String VERSION_NAME = "1.2.16";
}
