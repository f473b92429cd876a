/*
 * Opens a WebSocket to a URL, keeps it alive with a pong-driven ping loop, and hands incoming
 * binary data to EventBus and to overridable hooks. The completion callback in request stores the
 * socket, attaches close, end, string and data callbacks, and then announces the open. Outgoing
 * messages use that socket, either as plain JSON text or as a header-plus-body byte frame numbered
 * by the superclass counter.
 */
package com.alvavia.ssoandroidconsumer.websocket.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.i.a.j0.d_2;
import c.i.a.l0.a0;
import c.i.a.l0.c0;
import c.i.a.l0.c_2;
import c.i.a.n_2;

import com.alvavia.ssoandroidconsumer.R;
import com.alvavia.ssoandroidconsumer.entity.broadcast.ChatDebugOutputEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.sso.WsBinaryMessageEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.sso.WsOpenedEvent;
import com.alvavia.ssoandroidconsumer.entity.websocket.WSRequestHeader;

import e.b.k.t;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WsKoushClient extends WsAbstractClient {

    /**
     * Null until the completion callback in request runs; each request call overwrites it, even
     * when the connection failed.
     */
    public a0 socket;

    // Sends a ping and, whenever a pong arrives, sends the next one 5 seconds later.
    public static void pingRunner(final a0 socket) {
        // request calls this before it checks the connect exception, so a null socket is simply
        // ignored.
        if (socket == null) {
            return;
        }

        ((c0) socket).a("");

        ((c0) socket).i = new a0.b() {
            @Override
            public void onPongReceived(String message) {
                Timber.d("WebRTC pong " + message);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public void run() {
                        ((c0) socket).a("");
                    }
                }, 5000);
            }
        };
    }

    /**
     * Every listed exception comes from loading or initialising, before any field on c_2.a().b is
     * assigned, so a failure leaves those fields untouched and is only printed.
     */
    public static void trustBundledKeystore(final Context context) {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(context.getResources().openRawResource(R.raw.purifi_keystore), "0303".toCharArray());
            factory.init(ks);
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, factory.getTrustManagers(), null);
            c_2.a().b.j = sslContext;
            c_2.a().b.n = false;
            c_2.a().b.k = factory.getTrustManagers();
            c_2.a().b.e_4 = true;
            // Delegates to the platform default verifier, so host names are still checked against
            // the certificate.
            c_2.a().b.l = new HostnameVerifier() {
                @Override public boolean verify(String hostname, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            };
        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException | KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so it can be chained before forUrl, which starts connecting at once.
     */
    public WsKoushClient withBundledKeystore(Context context) {
        trustBundledKeystore(context);
        return this;
    }

    public WsKoushClient(String tag) {
        super(tag);
    }

    public WsKoushClient forUrl(String serverUrl) {
        Timber.d("Connecting to " + serverUrl);

        request(serverUrl);

        return this;
    }

    @Override
    public void request(String location) {
        c_2.a().a(location, null, new c_2.k_2() {
            @Override
            public void onCompleted(final Exception ex, final a0 ws) {
                pingRunner(ws);
                Timber.d("onCompleted, got a WebSocket: '" + ws +
                                "', ex: " + (ex == null ? "no exception" : ex.getMessage())
                );
                socket = ws;
                // On failure it stops after logging, so no handlers are attached and neither
                // WsOpenedEvent nor onOpened fires.
                if (ex != null) {
                    ex.printStackTrace();
                    return;
                }

                a0.c_2 callback = new a0.c_2() {
                    @Override public void onStringAvailable(String s) {
                        Timber.d(" String available: '" + s + "'");
                    }
                };
                ((c0) ws).f = callback;

                ws.b(new c.i.a.j0.a() {
                    @Override public void onCompleted(Exception e) {
                        Timber.d("closed callback: "
                                + (e != null ? e.getClass().getCanonicalName() + " " + e.getMessage() : e));
                        // The close callback is the only path to onDisconnectedFromServer; the end
                        // callback below only logs.
                        onDisconnectedFromServer(tag);
                    }
                });

                ws.a(new c.i.a.j0.a() {
                    @Override public void onCompleted(Exception e) {
                        Timber.d("end callback: "
                                + (e != null ? e.getClass().getCanonicalName() + " " + e.getMessage() : e));
                    }
                });

                ws.a(new d_2() {
                    @Override
                    public void onDataAvailable(c.i.a.p_2 emitter, n_2 bb) {
                        Timber.d("onDAtaAvailable ..");
                        // Each data chunk becomes one event carrying this client's tag, posted to
                        // EventBus first and then passed to onBinary.
                        WsBinaryMessageEvent event = new WsBinaryMessageEvent(bb.c(), tag);
                        EventBus.getDefault().post(event);
                        onBinary(event);
                        bb.h();
                    }
                });

                // Posted only after every callback is attached, so listeners reacting to the open
                // will not miss data or close notices.
                EventBus.getDefault().post(new WsOpenedEvent(tag));
                onOpened(tag);
            }
        });
    }

    public void onOpened(String tag) {

    }

    public void onDisconnectedFromServer(String tag) {

    }

    /**
     * Sends JSON as text, without the WSRequestHeader framing that sendJson adds and without using
     * a request id.
     */
    public void send(Object response) {
        String stringMessage = mGson.toJson(response);
        sendString(stringMessage);
    }

    @Override
    public void sendJson(Object response) {
        sendJson(response, null);
    }

    /**
     * Needs a socket from a completed connection: a null socket throws NullPointerException here,
     * since nothing catches it, unlike send(byte[]).
     */
    public void sendString(String string) {
        c0 cws = (c0) socket;
        cws.c.a(new n_2(cws.d.a(1, string, -1)));
    }

    @Override
    public void sendJson(Object response, String type) {
        int requestId;

        // Sending response
        if (type != null && type.equals("response")) {
            requestId = mLastRequestId;
        } else {
            requestId = getNextCounter();
        }

        String headerStringMessage =
                mGson.toJson(new WSRequestHeader(requestId, type));

        String bodyStringMessage = mGson.toJson(response);

        Timber.d("sending header: " + headerStringMessage);

        Timber.d("sending body: " + bodyStringMessage);

        byte[] bytes = t.a(headerStringMessage, bodyStringMessage, false);

        EventBus.getDefault().post(new ChatDebugOutputEvent("header: '" +
                        headerStringMessage +
                        "', body: '" +
                        bodyStringMessage +
                        "'")
        );

        ((c0) socket).a(bytes);
    }

    public void send(byte[] array) {
        c0 cws = (c0) socket;
        // Any exception, including a NullPointerException from an unset socket, is caught and
        // printed, so callers get no failure signal.
        try {
            cws.a(array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook; it receives each binary event after that event has been posted to EventBus.
     */
    public void onBinary(WsBinaryMessageEvent event) {

    }


}
