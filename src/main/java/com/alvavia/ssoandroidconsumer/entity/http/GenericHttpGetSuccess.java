/*
 * Holds the call, the response text and the caller's tag for a finished HTTP GET.
 */
package com.alvavia.ssoandroidconsumer.entity.http;

import okhttp3.Call;

public class GenericHttpGetSuccess {
  public final Call call;
  public final String message;
  public final String tag;
  public GenericHttpGetSuccess(Call call, String message, String tag) {
    this.call = call;
    this.message = message;
    this.tag = tag;
  }
}
