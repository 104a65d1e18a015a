package com.welvotor.ielts.vocabulary;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.welvotor.ielts.vocabulary";
  
  public static final String BUILD_TYPE = "release";
  
  public static final boolean DEBUG = false;
  
  public static final int VERSION_CODE = 135;
  
  public static final String VERSION_NAME = "9.4.5";
}
