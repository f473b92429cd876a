/*
 * Issues HTTP GET requests through a shared client created once when the class loads, and turns
 * each result into an EventBus event chosen by the caller's tag. get forwards straight to request.
 * request's completion callback posts GenericHttpFailureEvent when an exception arrives; otherwise
 * it hands the url, the result text and the tag to announceResult. That method treats the tag as
 * the name of a LocalWSMessage.MessageType constant.
 */
package com.alvavia.ssoandroidconsumer.entity.http;

import c.i.a.l0.c_2;
import c.i.a.l0.e_2;
import c.i.a.l0.h_2;

import com.alvavia.ssoandroidconsumer.entity.broadcast.http.GenericHttpFailureEvent;
import com.alvavia.ssoandroidconsumer.entity.local.LocalWSMessage;
import com.alvavia.ssoandroidconsumer.entity.local.response.LocalMACResponse;
import com.alvavia.ssoandroidconsumer.entity.sso.response.AdoptionKeyResponse;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class HttpRequester {

  public static c_2 mClient;

  static {
    mClient = c_2.a();
  }

  public static void get(final String url, final String tag) {
    request(url, tag);
  }

  /**
   * valueOf throws for a null tag or a tag that is not an exact constant name, such as
   * "mac_request" in lower case; that case is marked unrecognized, and no event is posted, only a
   * warning.
   */
  public static void announceResult(String url, String result, String tag) {
    Timber.d("onResponse from [" + url + "]: '" + result + "'");
    boolean recognized = true;

    try {
      LocalWSMessage.MessageType messageType = null;
      try {
        messageType = LocalWSMessage.MessageType.valueOf(tag);
      } catch (Exception e) {
        e.printStackTrace();
        recognized = false;
      }
      if (messageType != null) {
        switch (messageType) {
          case MAC_REQUEST:
            EventBus.getDefault().post(new LocalMACResponse(result));
            break;
          case ADOPTION_KEY_OFFER:
            EventBus.getDefault().post(new AdoptionKeyResponse(result));
            break;
          // Any other constant is also unrecognized, so only MAC_REQUEST and ADOPTION_KEY_OFFER
          // results become events.
          default:
            recognized = false;
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!recognized) {
      Timber.w("Call to unknown url: '" + url + "', result: '"+result+"'");
    }
  }

  public static void request(final String url, final String tag) {
    Timber.d("requesting: "+url.toString());
    e_2 builder = new e_2(url);

    mClient.a(builder, new c_2.j_2() {
      @Override
      public void onCompleted(Exception e, h_2 response, String result) {
        // A non-null exception takes precedence over any result, and its message, or "null" when
        // it has none, becomes the failure event's text.
        if (e != null) {
          Timber.w("exception arised: "+e.getMessage());
          EventBus.getDefault().post(new GenericHttpFailureEvent(""+e.getMessage()));
        } else {
          announceResult(url, result, tag);
        }
      }
    });
  }
}
