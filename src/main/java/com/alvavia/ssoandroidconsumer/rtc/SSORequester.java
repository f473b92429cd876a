/*
 * Wraps a shared OkHttp client for a single-sign-on REST API. Each public helper builds a Request
 * from the static URI strings, with a JSON body from the shared Gson where needed, and passes it
 * to request, which enqueues it asynchronously. A reply body with an "error" key goes to the
 * callback's onFailure; any other body goes to announceResponse, which matches the request URL and
 * method against the same static strings to pick a Gson target type. One of the initialize methods
 * must run first, because it creates the cookie jar and client that every request and clearSession
 * use.
 */
package com.alvavia.ssoandroidconsumer.rtc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Request helper to work with SSO API.
 */
public class SSORequester {

  /**
   * Both bases can be overridden through JVM system properties; otherwise the defaults apply.
   * Endpoint strings below are built by appending paths, so each base keeps its trailing slash.
   */
  public static final String API_BASE = System.getProperty("sso.api", "https://client.amplifi.com/api/");
  public static final String API_BASE_SERVER = System.getProperty("sso.device.api", "https://device.amplifi.com/api/");
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * These endpoint strings are non-final so initializeDeviceRequester can repoint them. The same
   * strings are used to build requests and to classify responses, so changing one changes both
   * sides at once. The token URIs end in "access_token=" because callers append the raw token.
   */
  public static String GOOGLE_TOKEN_URI = API_BASE + "auth/google/token?access_token=";
  public static String FB_TOKEN_URI = API_BASE + "auth/facebook/token?access_token=";
  public static String PROFILE_URI = API_BASE + "user/self";
  public static String REGISTER_DEVICE_URI = API_BASE + "devices/register";
  public static String ADOPT_DEVICE_URI = API_BASE + "devices/adoption-key";
  public static String GET_DEVICES_URI = API_BASE + "devices";
  public static String ICE_CONFIG = API_BASE + "iceConfig";
  public static String WECHAT_API_BASE_URL = System.getProperty("sso.wechat.api", "https://api.weixin.qq.com/");
  public static String WECHAT_API_TOKEN_URL = WECHAT_API_BASE_URL + "sns/oauth2/access_token";
  public static String WECHAT_TOKEN_URI = API_BASE + "auth/weixin/token?access_token=";

  /**
   * Both stay null until initializeRequester or initializeDeviceRequester runs.
   */
  public static OkHttpClient httpClient;
  public static ClearableCookieJar cookieJar;
  public static final String TAG = SSORequester.class.getSimpleName();
  public static Gson mGson;

  // shared Gson instance used for request bodies and responses
  static {
    mGson = new GsonBuilder().disableHtmlEscaping().create();
  }


  public static void announce(Object o) {
    EventBus.getDefault().post(o);
  }

  /**
   * Branches are tested in order and the first match wins. Token and profile links use startsWith
   * because the token is appended to the URL. The device list needs an exact URL plus GET, while
   * DELETE matches any "devices/<id>". Connect is tested after the adoption and register POSTs,
   * and those two never end in "connect", so they cannot be claimed by it. A body matching no
   * branch is only logged, and the callback is not called.
   */
  public static void announceResponse(String link, String method, String response, SSOAnswerCallback callback) {
    Object o = null;
    try {
      if (link.startsWith(GOOGLE_TOKEN_URI) || link.startsWith(FB_TOKEN_URI)
              || link.startsWith(PROFILE_URI) || link.startsWith(WECHAT_TOKEN_URI)) {
        o = mGson.fromJson(response, SSOUser.class);
        callback.onSuccess(o);
      } else if (link.equals(GET_DEVICES_URI) && method.equals("GET")) {
        // The list endpoint returns a JSON array, so the result is wrapped in SSODeviceList before
        // it is handed over.
        SSODevice[] devices = new Gson().fromJson(response, SSODevice[].class);
        o = new SSODeviceList(Arrays.asList(devices));
        callback.onSuccess(o);
      } else if (link.startsWith(GET_DEVICES_URI + "/") && method.equals("DELETE")) {
        o = mGson.fromJson(response, SSOSuccessEvent.class);
        callback.onSuccess(o);
      } else if (link.equals(ADOPT_DEVICE_URI) && method.equals("POST")) {
        o = mGson.fromJson(response, AdoptionKeyResponse.class);
        callback.onSuccess(o);
      } else if (link.equals(REGISTER_DEVICE_URI) && method.equals("POST")) {
        o = mGson.fromJson(response, DeviceRegistrationResponse.class);
        callback.onSuccess(o);
      } else if (method.equals("POST") && isDeviceConnectUrl(link)) {
        o = mGson.fromJson(response, SSOAnswerResponse.class);
        callback.onSuccess(o);
      } else if (link.equals(ICE_CONFIG) && method.equals("GET")){
        o = mGson.fromJson(response, IceConfig[].class);
        callback.onSuccess(o);
      } else if (link.startsWith(WECHAT_API_TOKEN_URL)) {
        o = mGson.fromJson(response, WxAccessTokenResult.class);
        callback.onSuccess(o);
      }
      else {
        Timber.w("Unknown response type: " + response);
      }
    } catch (Exception e) {
      // Any parse or callback failure is sent to onFailure, if given, with the raw body appended.
      Timber.e(e, "Error when parsing response of '" + link + "'.\n Response value: " + response);
      if (callback != null) {
        callback.onFailure(e.getMessage() + " " + response);
      }
    }
  }

  /**
   * Also removes the persisted cookies, so the next request carries no session. This throws if no
   * initialize method has run yet.
   */
  public static void clearSession() {
    cookieJar.clear();
  }

  public static void connectToDevice(String deviceId, String message, SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(GET_DEVICES_URI + "/" + deviceId + "/connect");
    reqBuilder.method("POST", requestBody(new ConnectDeviceRequest(message)));
    request(reqBuilder.build(), callback);
  }

  public static void getAdoptionKey(String deviceId, SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(ADOPT_DEVICE_URI);
    reqBuilder.method("POST", requestBody(new AdoptionKeyRequest(deviceId)));
    request(reqBuilder.build(), callback);
  }

  public static void getDevices(SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(GET_DEVICES_URI);
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  public static void getIceConfig(SSOAnswerCallback<IceConfig[]> callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(ICE_CONFIG);
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  public static void getProfile(SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(PROFILE_URI);
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  /**
   * The resulting URL targets the WeChat token endpoint, not API_BASE. Its reply is routed to
   * WxAccessTokenResult by the startsWith check in announceResponse.
   */
  public static void getWechatAccessToken(String appid, String secret, String code, String grantType, SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(getWechatApiTokenUrl(appid, secret, code, grantType));
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  /**
   * addQueryParameter percent-encodes each value, so a code containing "&" or "=" cannot break the
   * query. The base URL must parse, or HttpUrl.parse returns null and newBuilder throws.
   */
  public static HttpUrl getWechatApiTokenUrl(String appid, String secret, String code,
          String grantType) {
    HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(SSORequester.WECHAT_API_TOKEN_URL).newBuilder();
    httpUrlBuilder.addQueryParameter("appid", appid);
    httpUrlBuilder.addQueryParameter("secret", secret);
    httpUrlBuilder.addQueryParameter("code", code);
    httpUrlBuilder.addQueryParameter("grant_type", grantType);
    return httpUrlBuilder.build();
  }

  /**
   * Returns "" for null and a fixed text for refused connections. Any other exception yields its
   * own message, which may itself be null.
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
   * Repoints the login, profile and device endpoints at API_BASE_SERVER. ICE_CONFIG,
   * WECHAT_TOKEN_URI and the WeChat URLs keep their earlier values. The method then builds the
   * same client as initializeRequester.
   */
  public static void initializeDeviceRequester(Context context) {
    String apiDeviceBase = API_BASE_SERVER;

    GOOGLE_TOKEN_URI = apiDeviceBase + "auth/google/token?access_token=";
    FB_TOKEN_URI = apiDeviceBase + "auth/facebook/token?access_token=";
    PROFILE_URI = apiDeviceBase + "user/self";
    REGISTER_DEVICE_URI = apiDeviceBase + "devices/register";
    ADOPT_DEVICE_URI = apiDeviceBase + "devices/adoption-key";
    GET_DEVICES_URI = apiDeviceBase + "devices";

    // Cookies are cached in memory and mirrored to SharedPreferences, so a session survives app
    // restarts. The read timeout is longer than the connect and write timeouts.
    cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

    httpClient = new OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .cookieJar(cookieJar)
        .build();
  }

  public static void initializeRequester(Context context) {
    cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
    httpClient = new OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .cookieJar(cookieJar)
        .build();
  }

  /**
   * Checks the path shape ".../devices/<id>/connect" by segment position. For example,
   * "api/devices/abc/connect" gives four segments: the last is "connect" and size-3 (index 1) is
   * "devices", so the result is true. Paths with fewer than three segments return false.
   */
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
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(FB_TOKEN_URI + token);
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  public static void loginWithGoogleToken(String token, SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(GOOGLE_TOKEN_URI + token);
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  /**
   * The token is appended as given, while openid is URL-encoded and added only when non-empty. The
   * try exists because URLEncoder.encode declares UnsupportedEncodingException. If it is thrown,
   * the request is still sent without openid.
   */
  public static void loginWithWechatToken(String token, String openid, SSOAnswerCallback callback) {
    String openIdParameter = "";
    try {
      if (!TextUtils.isEmpty(openid)) {
        openIdParameter = "&openid=" + URLEncoder.encode(openid, "utf-8");
      }
    } catch (Exception e) {
      Log.e(TAG, "Fail to add open id", e);
    }

    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(WECHAT_TOKEN_URI + token + openIdParameter);
    reqBuilder.get();
    request(reqBuilder.build(), callback);
  }

  public static void registerDevice(String deviceId, String publicKey, SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(REGISTER_DEVICE_URI);
    reqBuilder.method("POST", requestBody(new RegisterDeviceRequest(deviceId, publicKey)));
    request(reqBuilder.build(), callback);
  }

  public static void removeDevice(String deviceId, SSOAnswerCallback callback) {
    Request.Builder reqBuilder = new Request.Builder();
    reqBuilder.url(GET_DEVICES_URI + "/" + deviceId);
    // OkHttp's empty body is passed because the builder's method() rejects a null body for DELETE.
    reqBuilder.method("DELETE", Util.EMPTY_REQUEST);
    request(reqBuilder.build(), callback);
  }

  /**
   * Sends with no callback. The error-response and parse paths then only log.
   */
  public static void request(Request r) {
    request(r, null);
  }

  /**
   * HTML escaping is disabled in mGson, so characters such as '<' or '=' are written literally in
   * the JSON.
   */
  public static RequestBody requestBody(Object body) {
    return RequestBody.create(JSON, mGson.toJson(body));
  }

  // drops the query part, which may carry access tokens or the app secret
  private static String withoutQuery(String url) {
    int queryStart = url.indexOf('?');
    return queryStart < 0 ? url : url.substring(0, queryStart);
  }

  /**
   * Callbacks run from the asynchronous HTTP callback, not on the caller's thread. A transport
   * failure reaches onFailure with a text from guessErrorMessageByException. A received reply is
   * classified from its body alone; the HTTP status code is not consulted.
   */
  public static void request(final Request r, final SSOAnswerCallback callback) {
    Timber.d("requesting: " + r.method() + " " + withoutQuery(r.url().toString()));

    FirebasePerfOkHttpClient
        .enqueue(httpClient.newCall(r), new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            Timber.e(e, "onFailure: " + withoutQuery(r.url().toString()));
            // A failed Google token login also posts an event on the default EventBus, in addition
            // to any callback.
            if (r.url().toString().startsWith(GOOGLE_TOKEN_URI)) {
              announce(new GoogleTokenLoginFailedEvent());
            }
            if (callback != null) {
              callback.onFailure(guessErrorMessageByException(e));
            }
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            String body;
            ResponseBody respBody = response.body();
            // The body is read fully into a string and the response body is closed in finally, so
            // the connection is released even if reading fails.
            try {
              body = respBody.string();
            } finally {
              respBody.close();
            }
            Timber.d("onResponse from [" + withoutQuery(r.url().toString()) + "]: " + body);

            boolean fail = false;
            try {
              JSONObject json = new JSONObject(body);
              // getString throws JSONException when the key is absent, and JSONObject throws when
              // the body is not an object. A JSON array, such as the device list, or a plain
              // object without "error" therefore falls through as a success.
              String error = json.getString("error");
              if (error != null) {
                fail = true;
                Timber.w(" Error value: '" + error + "'");
                if (callback != null) {
                  callback.onFailure(error);
                }
              }

            } catch (JSONException je) {
              // not an error response
            }

            if (!fail) {
              announceResponse(r.url().toString(), r.method(), body, callback);
            }
          }
        });
  }

  /**
   * Exactly one of the two methods is expected per request, except for bodies that
   * announceResponse does not recognize.
   */
  public interface SSOAnswerCallback<T> {
    void onSuccess(T ssoAnswer);

    void onFailure(String errorText);
  }
}
