/*
 * Wires up, in its constructor, handlers for three GET paths and an error callback on a server
 * object, then hands PORT to it. "/" is given a fixed greeting, "/mac" the wlan0 MAC from
 * WifiUtil, and "/adoptkey" an acknowledgment of its adoptkey query value. That key is then sent
 * to SSORequester.registerDevice together with the MAC. Progress and errors are posted as
 * ChatDebugOutputEvent on the default EventBus, and a successful registration is posted as its
 * DeviceRegistrationResponse.
 */
package com.alvavia.ssoandroidconsumer;

import android.content.Context;

import c.i.a.l0.g0.a;
import c.i.a.l0.g0.a$a$a;
import c.i.a.l0.g0.b;
import c.i.a.l0.g0.d_2;
import c.i.a.l0.g0.e_2;
import c.i.a.l0.g0.h_2;
import c.i.a.l0.u;

import com.alvavia.ssoandroidconsumer.entity.broadcast.ChatDebugOutputEvent;
import com.alvavia.ssoandroidconsumer.entity.sso.response.DeviceRegistrationResponse;
import com.alvavia.ssoandroidconsumer.rtc.SSORequester;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ChatServer {

  public a server;
  public static final int PORT = 8080;

  public ChatServer(Context context) {
    server = new a();

    Timber.d("listening on "+WifiUtil.getWifiIp(context)+":"+PORT+" ...");

    // respond to simple data fetches from the browser
    server.a("GET", "/", new h_2() {
      public void onRequest(b request, d_2 response) {
        ((e_2) response).a("Hello!!!");
      }
    });

    server.a("GET", "/mac", new h_2() {
      @Override
      public void onRequest(b request, d_2 response) {
        // When no wlan0 MAC is found, mac is null and the text "null" is what gets posted and
        // logged.
        String mac =WifiUtil.findAnyMAC();
        EventBus.getDefault().post(new ChatDebugOutputEvent("requested device MAC, sending: '" + mac+"'"));
        Timber.d("sending MAC:" + mac);
        ((e_2) response).a(mac);
      }
    });

    server.a("GET", "/adoptkey", new h_2() {
      @Override
      public void onRequest(b request, d_2 response) {
        Timber.d("simple adoptkey GET..");
        a$a$a req = (a$a$a) request;
        // The limit of 2 keeps any later '?' inside the second part, so the text
        // "/adoptkey?adoptkey=k1" yields "adoptkey=k1". Text with no '?' gives a single element
        // and takes the empty branch.
        String[] params = req.o.split("\\?",2);
        u query;
        if (params.length < 2)
          query = new u();
        else
          query = u.a(params[1], "&", false, u.e);

        String key = query.a("adoptkey");
        EventBus.getDefault().post(new ChatDebugOutputEvent("adoption key: '" + key +"'"));
        Timber.d("request with adoption key offer: '" + key+"'");
        requestRegistration(key, response);
      }
    });

    // listen for server errors
    server.c_4 = new c.i.a.j0.a() {
      // The "" prefix turns a null exception message into the text "null" instead of posting a
      // null string.
      public void onCompleted(Exception ex) {
        EventBus.getDefault().post(new ChatDebugOutputEvent("" + ex.getMessage()));
      }
    };

    server.a(PORT);
  }

  public void stopServer() {
  }

  private void requestRegistration(String authCode, d_2 response) {
    // The acknowledgment is produced before registration starts and does not wait for its outcome;
    // a null key appears as "null".
    String answerInfo = "Thank you, your key '"+escapeHtml(authCode)+"' has been requested";
    ((e_2) response).a(answerInfo);

    SSORequester.registerDevice(authCode, WifiUtil.findAnyMAC(), new SSORequester.SSOAnswerCallback() {
      @Override
      public void onSuccess(Object answer) {
        // The answer is cast to DeviceRegistrationResponse, so any other answer type would throw
        // inside this callback.
        EventBus.getDefault().post((DeviceRegistrationResponse)answer);
      }

      @Override
      public void onFailure(String error) {
      }
    });
  }

  /**
   * Replaces the five HTML-special characters so the key shows as literal text in the reply; for
   * example "<b>" becomes "&lt;b&gt;".
   */
  private static String escapeHtml(String text) {
    if (text == null)
      return null;
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
}
