package com.alvavia.ssoandroidconsumer.rtc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import c.f.c.k_2;
import c.f.c.l_2;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.alvavia.ssoandroidconsumer.entity.broadcast.google.GoogleTokenLoginFailedEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.sso.SSODeviceList;
import com.alvavia.ssoandroidconsumer.entity.sso.request.AdoptionKeyRequest;
import com.alvavia.ssoandroidconsumer.entity.sso.request.ConnectDeviceRequest;
import com.alvavia.ssoandroidconsumer.entity.sso.request.RegisterDeviceRequest;
import com.alvavia.ssoandroidconsumer.entity.sso.response.AdoptionKeyResponse;
import com.alvavia.ssoandroidconsumer.entity.sso.response.DeviceRegistrationResponse;
import com.alvavia.ssoandroidconsumer.entity.sso.response.IceConfig;
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSOAnswerResponse;
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSODevice;
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSOSuccessEvent;
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSOUser;
import com.alvavia.ssoandroidconsumer.entity.sso.response.WxAccessTokenResult;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.b0;
import m.e0;
import m.i0;
import m.i_2;
import m.j0;
import m.j_2;
import m.l0;
import m.p0.e_2;
import m.x;
import m.z;

import o.a.a.c_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request helper to work with SSO API.
 */
public class SSORequester {

  /**
   * Request routing in announceResponse compares against the current values of these URI fields,
   * so they must not change while a request is in flight.
   */
  public static final String API_BASE = "https://client.amplifi.com/api/";
  public static final String API_BASE_SERVER = "https://device.amplifi.com/api/";
  public static final z JSON = z.b("application/json; charset=utf-8");

  /**
   * Token endpoints end with "access_token=" so the raw token can be appended; routing therefore
   * matches them by prefix.
   */
  public static String GOOGLE_TOKEN_URI = API_BASE + "auth/google/token?access_token=";
  public static String FB_TOKEN_URI = API_BASE + "auth/facebook/token?access_token=";
  public static String PROFILE_URI = API_BASE + "user/self";
  public static String REGISTER_DEVICE_URI = API_BASE + "devices/register";
  public static String ADOPT_DEVICE_URI = API_BASE + "devices/adoption-key";
  public static String GET_DEVICES_URI = API_BASE + "devices";
  public static String ICE_CONFIG = API_BASE + "iceConfig";
  public static String WECHAT_API_BASE_URL = "https://api.weixin.qq.com/";
  public static String WECHAT_API_TOKEN_URL = WECHAT_API_BASE_URL + "sns/oauth2/access_token";
  public static String WECHAT_TOKEN_URI = API_BASE + "auth/weixin/token?access_token=";

  public static b0 httpClient;
  public static ClearableCookieJar cookieJar;
  public static final String TAG = SSORequester.class.getSimpleName();
  public static k_2 mGson;

  // shared Gson instance used for request bodies and responses
  static {
    l_2 builder = new l_2();
    builder.m = false;
    mGson = builder.a();
  }


  public static void announce(Object o) {
    c_2.a().a(o);
  }

  /**
   * Picks the response type from the URL and method the request was sent with. A URL that matches
   * no branch is only logged, and the callback is never called.
   */
  public static void announceResponse(String link, String method, String response, SSOAnswerCallback callback) {
    Object o = null;
    try {
      if (link.startsWith(GOOGLE_TOKEN_URI) || link.startsWith(FB_TOKEN_URI)
              || link.startsWith(PROFILE_URI) || link.startsWith(WECHAT_TOKEN_URI)) {
        o = mGson.a(response, SSOUser.class);
        callback.onSuccess(o);
      } else if (link.equals(GET_DEVICES_URI) && method.equals("GET")) {
        SSODevice[] devices = new k_2().a(response, SSODevice[].class);
        o = new SSODeviceList(Arrays.asList(devices));
        callback.onSuccess(o);
      } else if (link.startsWith(GET_DEVICES_URI + "/") && method.equals("DELETE")) {
        o = mGson.a(response, SSOSuccessEvent.class);
        callback.onSuccess(o);
      } else if (link.equals(ADOPT_DEVICE_URI) && method.equals("POST")) {
        o = mGson.a(response, AdoptionKeyResponse.class);
        callback.onSuccess(o);
      } else if (link.equals(REGISTER_DEVICE_URI) && method.equals("POST")) {
        o = mGson.a(response, DeviceRegistrationResponse.class);
        callback.onSuccess(o);
      } else if (method.equals("POST") && isDeviceConnectUrl(link)) {
        o = mGson.a(response, SSOAnswerResponse.class);
        callback.onSuccess(o);
      } else if (link.equals(ICE_CONFIG) && method.equals("GET")){
        o = mGson.a(response, IceConfig[].class);
        callback.onSuccess(o);
      } else if (link.startsWith(WECHAT_API_TOKEN_URL)) {
        o = mGson.a(response, WxAccessTokenResult.class);
        callback.onSuccess(o);
      }
      else {
        q.a.a.c.b("Unknown response type: " + response, new Object[0]);
      }
    } catch (Exception e) {
      // Any parse or callback failure is sent to onFailure with the raw body appended.
      q.a.a.c.c(e, "Error when parsing response of '" + link + "'.\n Response value: " + response, new Object[0]);
      callback.onFailure(e.getMessage() + " " + response);
    }
  }

  /**
   * Call an initializer first; before that cookieJar is null.
   */
  public static void clearSession() {
    cookieJar.clear();
  }

  public static void connectToDevice(String deviceId, String message, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(GET_DEVICES_URI + "/" + deviceId + "/connect");
    reqBuilder.a("POST", requestBody(new ConnectDeviceRequest(message)));
    request(reqBuilder.a(), callback);
  }

  public static void getAdoptionKey(String deviceId, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(ADOPT_DEVICE_URI);
    reqBuilder.a("POST", requestBody(new AdoptionKeyRequest(deviceId)));
    request(reqBuilder.a(), callback);
  }

  public static void getDevices(SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(GET_DEVICES_URI);
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static void getIceConfig(SSOAnswerCallback<IceConfig[]> callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(ICE_CONFIG);
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static void getProfile(SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(PROFILE_URI);
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static void getWechatAccessToken(String appid, String secret, String code, String grantType, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(getWechatApiTokenUrl(appid, secret, code, grantType));
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static x getWechatApiTokenUrl(String appid, String secret, String code,
          String grantType) {
    x.a httpUrlBuilder = x.e(SSORequester.WECHAT_API_TOKEN_URL).g();
    httpUrlBuilder.a("appid", appid);
    httpUrlBuilder.a("secret", secret);
    httpUrlBuilder.a("code", code);
    httpUrlBuilder.a("grant_type", grantType);
    return httpUrlBuilder.a();
  }

  /**
   * Returns "" for null input, and a fixed text for ConnectException. Otherwise it returns the
   * exception message, which may be null.
   */
  public static String guessErrorMessageByException(IOException e) {
    if (e != null) {
      if (e instanceof ConnectException) {
        return "connection error";
      } else {
        return e.getMessage();
      }
    } else {
      return "";
    }
  }

  /**
   * Moves the login, profile and device routes to the device base. ICE_CONFIG and WECHAT_TOKEN_URI
   * stay on API_BASE. Each call replaces the cookie jar and the client.
   */
  public static void initializeDeviceRequester(Context context) {
    String apiDeviceBase = "https://device.amplifi.com/api/";

    GOOGLE_TOKEN_URI = apiDeviceBase + "auth/google/token?access_token=";
    FB_TOKEN_URI = apiDeviceBase + "auth/facebook/token?access_token=";
    PROFILE_URI = apiDeviceBase + "user/self";
    REGISTER_DEVICE_URI = apiDeviceBase + "devices/register";
    ADOPT_DEVICE_URI = apiDeviceBase + "devices/adoption-key";
    GET_DEVICES_URI = apiDeviceBase + "devices";

    cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));


    b0.b bau = new b0.b();
    bau.a(10L, TimeUnit.SECONDS);
    bau.c(10L, TimeUnit.SECONDS);
    bau.b(60L, TimeUnit.SECONDS);

    if (cookieJar == null) {
      throw new NullPointerException("cookieJar == null");
    }

    bau.i = cookieJar;

    httpClient = new b0(bau);
  }

  /**
   * Must run before any request; until then httpClient is null. Calling it again replaces the
   * client and the cookie jar.
   */
  public static void initializeRequester(Context context) {
    cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

    b0.b bau = new b0.b();
    bau.a(10L, TimeUnit.SECONDS);
    bau.c(10L, TimeUnit.SECONDS);
    bau.b(60L, TimeUnit.SECONDS);

    if (cookieJar == null) {
      throw new NullPointerException("cookieJar == null");
    }

    bau.i = cookieJar;

    httpClient = new b0(bau);
  }

  public static boolean isDeviceConnectUrl(String link) {
    Uri uri = Uri.parse(link);
    List<String> segments = new ArrayList<>();
    segments.addAll(uri.getPathSegments());
    boolean result = false;
    int size = segments.size();
    if (size >= 3) {
      result = segments.get(size - 1).equals("connect") && segments.get(size - 3).equals("devices");
    }
    return result;
  }

  public static void loginWithFacebookToken(String token, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(FB_TOKEN_URI + token);
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static void loginWithGoogleToken(String token, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(GOOGLE_TOKEN_URI + token);
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static void loginWithWechatToken(String token, String openid, SSOAnswerCallback callback) {
    // Only openid is URL-encoded; the token is appended as given. A null or empty openid, or an
    // encoding failure, sends the request without the openid parameter.
    String openIdParameter = "";
    try {
      if (!TextUtils.isEmpty(openid)) {
        openIdParameter = "&openid=" + URLEncoder.encode(openid, "utf-8");
      }
    } catch (Exception e) {
      Log.e(TAG, "Fail to add open id", e);
    }

    e0.a reqBuilder = new e0.a();
    reqBuilder.a(WECHAT_TOKEN_URI + token + openIdParameter);
    reqBuilder.b();
    request(reqBuilder.a(), callback);
  }

  public static void registerDevice(String deviceId, String publicKey, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(REGISTER_DEVICE_URI);
    reqBuilder.a("POST", requestBody(new RegisterDeviceRequest(deviceId, publicKey)));
    request(reqBuilder.a(), callback);
  }

  public static void removeDevice(String deviceId, SSOAnswerCallback callback) {
    e0.a reqBuilder = new e0.a();
    reqBuilder.a(GET_DEVICES_URI + "/" + deviceId);
    reqBuilder.a("DELETE", e_2.e);
    request(reqBuilder.a(), callback);
  }

  /**
   * Sends with no callback. The error-response and parse paths still call the callback without a
   * null check.
   */
  public static void request(e0 r) {
    request(r, null);
  }

  public static i0 requestBody(Object body) {
    return i0.a(JSON, mGson.a(body));
  }

  // drops the query part, which may carry access tokens or the app secret
  private static String withoutQuery(String url) {
    int queryStart = url.indexOf('?');
    return queryStart < 0 ? url : url.substring(0, queryStart);
  }

  /**
   * Success or failure is decided only from the body, not from the HTTP status.
   */
  public static void request(final e0 r, final SSOAnswerCallback callback) {
    q.a.a.c.a("requesting: " + r.b + " " + withoutQuery(r.a_4.i), new Object[0]);

    FirebasePerfOkHttpClient
        .enqueue(httpClient.a(r), new j_2() {
          @Override
          public void onFailure(i_2 call, IOException e) {
            q.a.a.c.c(e, "onFailure: " + withoutQuery(r.a_4.i), new Object[0]);
            // Google login failures are also broadcast, whether or not a callback is present.
            if (r.a_4.i.startsWith(GOOGLE_TOKEN_URI)) {
              announce(new GoogleTokenLoginFailedEvent());
            }
            if (callback != null) {
              callback.onFailure(guessErrorMessageByException(e));
            }
          }

          @Override
          public void onResponse(i_2 call, j0 response) {
            String body;
            l0 respBody = response.k;
            try {
              // The body is read fully and closed in finally, so it is released even if reading
              // throws.
              body = respBody.p();
            } finally {
              respBody.close();
            }
            q.a.a.c.a("onResponse from [" + withoutQuery(r.a_4.i) + "]: " + body, new Object[0]);

            boolean fail = false;
            // Any JSON object with an "error" key is treated as a failure, whatever its value. A
            // missing key, or a body that is not a JSON object (such as the device or ICE arrays),
            // throws JSONException and falls through to normal parsing.
            try {
              JSONObject json = new JSONObject(body);
              String error = json.getString("error");
              if (error != null) {
                fail = true;
                q.a.a.c.b(" Error value: '" + error + "'", new Object[0]);
                callback.onFailure(error);
              }

            } catch (JSONException je) {
              // not an error response
            }

            if (!fail) {
              announceResponse(r.a_4.i, r.b, body, callback);
            }
          }
        });
  }

  /**
   * onSuccess receives a type that depends on the route chosen in announceResponse. onFailure text
   * may be empty or null.
   */
  public interface SSOAnswerCallback<T> {
    void onSuccess(T ssoAnswer);

    void onFailure(String errorText);
  }
}
