package com.example.swiftprocessorv1;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.swiftprocessorv1";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.0";
    public static final int VERSION_CODE = 1;
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static boolean SKIP_WAF_WEBVIEW = false;
    public static final String BASE_URL = "http://localhost:8089/";
}
