package com.pritatec.idataair;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean LOG_DEBUG = false;
    public static final String APPLICATION_ID = "com.pritatec.idataair";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.1.3";
    public static final int VERSION_CODE = 213;
}
