package com.alvavia.ssoandroidconsumer.entity.http;

import m.i_2;

public class GenericHttpGetSuccess {
  public final i_2 call;
  public final String message;
  public final String tag;
  public GenericHttpGetSuccess(i_2 call, String message, String tag) {
    this.call = call;
    this.message = message;
    this.tag = tag;
  }
}
