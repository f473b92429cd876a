package com.alvavia.ssoandroidconsumer;

public final class R {

  public static final class string {
    public static final int app_name = 2131689504;
  }

  public static final class raw {
    public static final int purifi_keystore = 2131623938;
  }
}
