package com.alvavia.ssoandroidconsumer.entity.http;

import m.i_2;
import m.j0;

public class GenericHttpPostSuccess {
  public final i_2 call;
  public final j0 response;
  public final String tag;
  public GenericHttpPostSuccess(i_2 call, j0 response, String tag) {
    this.call = call;
    this.response = response;
    this.tag = tag;
  }
}
