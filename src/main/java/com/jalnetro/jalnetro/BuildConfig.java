package com.jalnetro.jalnetro;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.jalnetro.samplerestaurant";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 578;

  public static final String VERSION_NAME = "6.17.0";

  public static final String ServerStartPoint = "https://api.foodorders.example/api/";

  public static final String MobilePay = "MOBILEPAY_MERCHANT_ID";
}
