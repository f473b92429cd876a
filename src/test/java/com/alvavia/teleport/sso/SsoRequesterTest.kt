/*
 * Tests SSORequester's static HTTP calls against a local server whose settings are copied into
 * system properties before the class is first used. The tests cover each login, profile and device
 * call and the session cookie they share, and the route fields that initializeDeviceRequester
 * moves. They also cover connection errors with the event posted for a failed Google login, bodies
 * with an error key, and how announceResponse picks a callback by URL and method. The error-text,
 * token-URL and connect-URL helpers are tested as well. Reply turns each asynchronous callback
 * into a value that the test thread waits for through a latch. The route fields are public, static
 * and writable, so they are read when each test instance is built and written back after each
 * test.
 */
package com.alvavia.teleport.sso

import com.alvavia.ssoandroidconsumer.entity.broadcast.google.GoogleTokenLoginFailedEvent
import com.alvavia.ssoandroidconsumer.entity.broadcast.sso.SSODeviceList
import com.alvavia.ssoandroidconsumer.entity.sso.response.AdoptionKeyResponse
import com.alvavia.ssoandroidconsumer.entity.sso.response.DeviceRegistrationResponse
import com.alvavia.ssoandroidconsumer.entity.sso.response.IceConfig
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSOAnswerResponse
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSOSuccessEvent
import com.alvavia.ssoandroidconsumer.entity.sso.response.SSOUser
import com.alvavia.ssoandroidconsumer.entity.sso.response.WxAccessTokenResult
import com.alvavia.ssoandroidconsumer.rtc.SSORequester
import com.alvavia.ssoandroidconsumer.rtc.SSORequester.SSOAnswerCallback
import com.alvavia.teleport.AppTestRunner
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(AppTestRunner::class)
class SsoRequesterTest {

    companion object {
        // SSORequester reads its bases in static initializers: set them before it is first used.
        @BeforeClass
        @JvmStatic
        fun pointAtTheStandIn() = StubServer.shared().settings().forEach { (key, value) -> System.setProperty(key, value) }

        /**
         * Names of public static route fields of SSORequester, reached by reflection so they can
         * be saved, restored and checked.
         */
        private val ROUTES = listOf("GOOGLE_TOKEN_URI", "FB_TOKEN_URI", "PROFILE_URI", "REGISTER_DEVICE_URI", "ADOPT_DEVICE_URI", "GET_DEVICES_URI")
    }

    /**
     * Wraps the onFailure text so that a failure is never mistaken for a success value.
     */
    private data class Failure(val text: String?)
    /**
     * The result left in a Reply that no callback reached.
     */
    private object Unrouted

    private class Reply : SSOAnswerCallback<Any?> {
        val done = CountDownLatch(1)
        /**
         * Written on the callback's thread and read on the test thread.
         */
        @Volatile var result: Any? = Unrouted
        override fun onSuccess(ssoAnswer: Any?) = answer(ssoAnswer)
        override fun onFailure(errorText: String?) = answer(Failure(errorText))
        private fun answer(value: Any?) {
            // Set before countDown, so a waiter released by the latch sees the new value.
            result = value
            done.countDown()
        }
    }

    /**
     * Public class and method so EventBus can find the subscriber; the count is atomic because the
     * event may be posted on another thread.
     */
    class Events {
        val googleFailures = AtomicInteger()
        @Subscribe
        fun on(event: GoogleTokenLoginFailedEvent) {
            googleFailures.incrementAndGet()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val field = { name: String -> SSORequester::class.java.getField(name) }
    /**
     * Read when JUnit builds the instance for a test, which is before that test changes any route.
     */
    private val savedRoutes = ROUTES.map { field(it).get(null) }

    @After
    fun restoreRoutes() = ROUTES.forEachIndexed { i, name -> field(name).set(null, savedRoutes[i]) }

    /** Sends a request and waits for its callback, which arrives on an OkHttp thread. */
    private fun call(send: (Reply) -> Unit): Any? = Reply().let {
        send(it)
        // Fails the test if no callback comes within 10 seconds.
        assertTrue("no answer", it.done.await(10, TimeUnit.SECONDS))
        it.result
    }

    @Suppress("UNCHECKED_CAST")
    private fun Reply.ice() = this as SSOAnswerCallback<Array<IceConfig>>

    @Test
    fun eachCallReachesTheStandInAndKeepsTheSession() {
        // Sets up the requester before any call; the calls below share its session.
        SSORequester.initializeRequester(app)

        assertEquals("Ann Lee", (call { SSORequester.loginWithGoogleToken("good-google", it) } as SSOUser).formatName)
        assertEquals("Ann Lee", (call { SSORequester.loginWithFacebookToken("good-facebook", it) } as SSOUser).formatName)
        // The WeChat flow exchanges a code for a token and openid, and the next call logs in with
        // them.
        val wx = call { SSORequester.getWechatAccessToken("wx-teleport", "wx-secret", "good-code", "authorization_code", it) } as WxAccessTokenResult
        assertEquals("o-ann-lee", wx.openid)
        assertEquals("Ann Lee", (call { SSORequester.loginWithWechatToken(wx.access_token, wx.openid, it) } as SSOUser).formatName)

        // The session cookie is sent with the calls that need a logged-in user.
        assertEquals("ann.lee@example.com", (call { SSORequester.getProfile(it) } as SSOUser).email)
        // The device list must include a connected d-home with a connected-since time.
        val devices = (call { SSORequester.getDevices(it) } as SSODeviceList).devices
        assertTrue(devices.any { it.id == "d-home" && it.isConnected && it.connectedSince != null })
        // A random id keeps this registration apart from any earlier one, and the same id is
        // removed again below.
        val id = "d-" + UUID.randomUUID()
        val registration = call { SSORequester.registerDevice(id, "public-key", it) } as DeviceRegistrationResponse
        assertEquals(id, registration.deviceId)
        assertTrue(registration.authKey.isNotEmpty())
        assertTrue((call { SSORequester.removeDevice(id, it) } as SSOSuccessEvent).success)
        val adoption = call { SSORequester.getAdoptionKey("d-new", it) } as AdoptionKeyResponse
        assertEquals("d-new", adoption.deviceId)
        assertTrue(adoption.adoptionKey.isNotEmpty())
        // A minimal SDP offer; the answer for d-home must hold at least one candidate line.
        val offer = "v=0\r\no=- 1 2 IN IP4 0.0.0.0\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
        assertTrue((call { SSORequester.connectToDevice("d-home", offer, it) } as SSOAnswerResponse).answer.contains("a=candidate:"))
        val ice = call { SSORequester.getIceConfig(it.ice()) } as Array<*>
        // The first ICE entry is the STUN server on loopback, and the second carries a credential.
        assertEquals("stun:127.0.0.1:3478", (ice[0] as IceConfig).urls[0])
        assertTrue((ice[1] as IceConfig).credential.isNotEmpty())

        // An {"error": ...} body reaches onFailure with its text.
        assertEquals(Failure("device offline"), call { SSORequester.connectToDevice("d-office", offer, it) })
        assertEquals(Failure("invalid token"), call { SSORequester.loginWithGoogleToken("bad-google", it) })

        // Dropping the session cookie makes the profile call fail as unauthorized.
        SSORequester.clearSession()
        assertEquals(Failure("unauthorized"), call { SSORequester.getProfile(it) })
    }

    @Test
    fun deviceRequesterMovesLoginProfileAndDeviceRoutesToTheDeviceBase() {
        SSORequester.initializeDeviceRequester(app)

        val deviceBase = SSORequester.API_BASE_SERVER
        ROUTES.forEach { assertTrue(it, (field(it).get(null) as String).startsWith(deviceBase)) }
        // ICE config and the WeChat token route stay on API_BASE, and the calls below still reach
        // the server after the switch.
        assertTrue(SSORequester.ICE_CONFIG.startsWith(SSORequester.API_BASE))
        assertTrue(SSORequester.WECHAT_TOKEN_URI.startsWith(SSORequester.API_BASE))
        assertEquals("Ann Lee", (call { SSORequester.loginWithGoogleToken("good-google", it) } as SSOUser).formatName)
        assertTrue(call { SSORequester.getDevices(it) } is SSODeviceList)
    }

    @Test
    fun unreachableServerIsAConnectionErrorAndGoogleLoginFailureIsPosted() {
        SSORequester.initializeRequester(app)
        // Binding to port 0 gets a free loopback port, and use closes it at once, so any
        // connection to it is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // Only the two login routes are moved, and @After restores them.
        SSORequester.GOOGLE_TOKEN_URI = "http://127.0.0.1:$closedPort/auth/google/token?access_token="
        SSORequester.FB_TOKEN_URI = "http://127.0.0.1:$closedPort/auth/facebook/token?access_token="
        val events = Events()
        EventBus.getDefault().register(events)
        try {
            // A refused connection reaches onFailure as "connection error"; a Facebook login posts
            // no event, while a Google login posts exactly one GoogleTokenLoginFailedEvent.
            assertEquals(Failure("connection error"), call { SSORequester.loginWithFacebookToken("good-facebook", it) })
            assertEquals(0, events.googleFailures.get())
            assertEquals(Failure("connection error"), call { SSORequester.loginWithGoogleToken("good-google", it) })
            assertEquals(1, events.googleFailures.get())
        } finally {
            // Unregistered even when an assertion fails, so the subscriber does not outlive the
            // test.
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun anErrorKeyFailsWhateverItsValueAndTheHttpStatus() {
        SSORequester.initializeRequester(app)
        // The status and body the server sends next, shared by the server's thread and the test
        // thread under the test instance's lock, which is what this refers to inside both lambdas.
        var answer = 200 to ""
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val (status, body) = synchronized(this) { answer }
            // The bodies here are ASCII, so their character length equals their byte length.
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            SSORequester.PROFILE_URI = "http://127.0.0.1:${server.address.port}/user/self"
            val profile = { status: Int, body: String ->
                synchronized(this) { answer = status to body }
                call { SSORequester.getProfile(it) }
            }
            // Any error key fails the call: a string value gives its text and a number gives its
            // printed form.
            assertEquals(Failure("denied"), profile(200, """{"error":"denied"}"""))
            assertEquals(Failure("42"), profile(200, """{"error":42}"""))
            // Without an error key even a 500 status parses as a user, so the status does not
            // decide the outcome.
            assertEquals("Ann", (profile(500, """{"firstName":"Ann"}""") as SSOUser).firstName)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun announceResponseRoutesByUrlAndMethod() {
        val route = { link: String, method: String, body: String ->
            Reply().also { SSORequester.announceResponse(link, method, body, it) }.result
        }
        val user = """{"firstName":"Ann","lastName":"Lee"}"""
        // A GET on each login route with a token appended, and on the profile route, parses the
        // body as a user.
        for (link in listOf(SSORequester.GOOGLE_TOKEN_URI + "t", SSORequester.FB_TOKEN_URI + "t",
                SSORequester.PROFILE_URI, SSORequester.WECHAT_TOKEN_URI + "t&openid=o")) {
            assertEquals(link, "Ann Lee", (route(link, "GET", user) as SSOUser).formatName)
        }
        val devices = SSORequester.GET_DEVICES_URI
        // The devices route parses by method: GET as a device list, DELETE on one device as
        // success, and POST on /connect as an SDP answer.
        assertEquals("d1", (route(devices, "GET", """[{"id":"d1"}]""") as SSODeviceList).devices[0].id)
        assertTrue((route("$devices/d1", "DELETE", """{"success":true}""") as SSOSuccessEvent).success)
        assertEquals("K1", (route(SSORequester.ADOPT_DEVICE_URI, "POST", """{"adoptionKey":"K1"}""") as AdoptionKeyResponse).adoptionKey)
        assertEquals("L1", (route(SSORequester.REGISTER_DEVICE_URI, "POST", """{"license":"L1"}""") as DeviceRegistrationResponse).license)
        assertEquals("v=0", (route("$devices/d1/connect", "POST", """{"answer":"v=0"}""") as SSOAnswerResponse).answer)
        assertEquals("stun:s", ((route(SSORequester.ICE_CONFIG, "GET", """[{"urls":["stun:s"]}]""") as Array<*>)[0] as IceConfig).urls[0])
        // The full token URL with its query also routes to WxAccessTokenResult.
        val wechat = SSORequester.getWechatApiTokenUrl("a", "s", "c", "authorization_code").toString()
        assertEquals("o", (route(wechat, "GET", """{"openid":"o"}""") as WxAccessTokenResult).openid)

        // Another method or URL reaches no callback at all.
        assertEquals(Unrouted, route(devices, "POST", "{}"))
        assertEquals(Unrouted, route("$devices/d1/connect", "GET", "{}"))
        assertEquals(Unrouted, route(SSORequester.ICE_CONFIG, "POST", "[]"))
        assertEquals(Unrouted, route("http://elsewhere.example/devices", "GET", "[]"))

        // A body that does not parse as the routed type reaches onFailure with the body appended.
        assertTrue((route(devices, "GET", "{}") as Failure).text!!.endsWith(" {}"))
        // A request sent without a callback has nobody to tell.
        SSORequester.announceResponse(devices, "GET", "{}", null)
    }

    @Test
    fun errorTextsWechatTokenUrlAndDeviceConnectUrls() {
        // Only ConnectException and SocketTimeoutException get texts; null gives an empty text and
        // any other IOException gives null.
        assertEquals("", SSORequester.guessErrorMessageByException(null))
        assertEquals("connection error", SSORequester.guessErrorMessageByException(ConnectException("refused")))
        assertEquals("timeout", SSORequester.guessErrorMessageByException(SocketTimeoutException("timeout")))
        assertNull(SSORequester.guessErrorMessageByException(IOException()))

        // Values containing a space, & and = are encoded into the query and read back unchanged,
        // in the order appid, secret, code, grant_type; without the query the URL equals
        // WECHAT_API_TOKEN_URL.
        val url = SSORequester.getWechatApiTokenUrl("wx id", "s&x", "c=1", "authorization_code")
        assertEquals(SSORequester.WECHAT_API_TOKEN_URL, url.newBuilder().query(null).build().toString())
        assertEquals(listOf("appid", "secret", "code", "grant_type"), url.queryParameterNames().toList())
        assertEquals(listOf("wx id", "s&x", "c=1", "authorization_code"), url.queryParameterNames().map { url.queryParameter(it) })

        val devices = SSORequester.GET_DEVICES_URI
        // A connect URL is a devices segment, one device id, then connect, with an optional
        // trailing slash and query; the host does not matter.
        assertTrue(SSORequester.isDeviceConnectUrl("$devices/d1/connect"))
        assertTrue(SSORequester.isDeviceConnectUrl("$devices/d1/connect/?x=1"))
        assertTrue(SSORequester.isDeviceConnectUrl("http://h/devices/d1/connect"))
        // A URL with no id, another last segment, an extra segment or no devices segment is not a
        // connect URL.
        assertFalse(SSORequester.isDeviceConnectUrl("$devices/connect"))
        assertFalse(SSORequester.isDeviceConnectUrl("$devices/d1/disconnect"))
        assertFalse(SSORequester.isDeviceConnectUrl("$devices/d1/x/connect"))
        assertFalse(SSORequester.isDeviceConnectUrl("http://h/d1/connect"))
    }
}
