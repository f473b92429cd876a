/*
 * Holds the call, the response object and the caller's tag for a finished HTTP POST.
 */
package com.alvavia.ssoandroidconsumer.entity.http;

import okhttp3.Call;
import okhttp3.Response;

public class GenericHttpPostSuccess {
  public final Call call;
  public final Response response;
  public final String tag;
  public GenericHttpPostSuccess(Call call, Response response, String tag) {
    this.call = call;
    this.response = response;
    this.tag = tag;
  }
}
