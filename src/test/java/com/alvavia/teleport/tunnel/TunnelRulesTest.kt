/*
 * Tests the tunnel setup rules, starting with how Candidate builds a WireGuard config from the
 * router's WebRTC attributes. It also covers the relay wait, the nomination choice and timeout
 * mapping for router info, and how WebRtcSession reacts to each event in each state. Further tests
 * check Pinger's link states against the echo server, the 15-second reconnect rule under a
 * TestScheduler, and how errors and ping state map into VpnService.State and TunnelInfo. Tests
 * that need the app component or its servers build an AppDriver first. The session test sets the
 * state directly with reduce and then feeds one event at a time.
 */
package com.alvavia.teleport.tunnel

import android.os.Looper
import app.api.di.IceServer
import app.api.di.RouterInfo
import app.api.di.TeleportInfo
import app.api.di.TeleportInfoFactory
import app.api.di.TimeoutErrorMapper
import app.device.Result
import app.di.component.AppComponent
import app.network.RouterPlatform
import app.network.di.mapping.ErrorStateUpdater
import app.network.di.mapping.ReconnectOnFailure
import app.network.di.mapping.TunnelInfo
import app.network.di.mapping.VpnState
import app.network.di.state.Candidate
import app.network.di.state.ConnectionState
import app.network.di.state.WebRtcSession
import app.network.di.state.WgQuickParser
import app.teleport.ping.ConnectionState as Link
import app.teleport.ping.Pinger
import com.alvavia.evostream.WebRtcAttr
import com.alvavia.teleport.AppDriver
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.application.App
import com.alvavia.teleport.network.evostream.FailedToCreateLocalSdpException
import com.alvavia.teleport.network.evostream.FailedToGetIceServersException
import com.alvavia.teleport.network.evostream.FailedToOpenConnectionException
import com.alvavia.teleport.network.teleport.api.clientid.GetDeviceInfoTimeoutException
import com.alvavia.teleport.network.teleport.api.clientid.InvalidDeviceTokenException
import com.alvavia.teleport.network.teleport.api.clientid.RevokedDeviceTokenException
import com.alvavia.teleport.network.vpn.VpnService
import com.wireguard.config.BadConfigException
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.EchoServer

@RunWith(AppTestRunner::class)
class TunnelRulesTest {
    /**
     * Fixed key pairs, so the config built below can be compared with known keys.
     */
    private val keys = KeyPair(Key(ByteArray(32) { 0x40 }))
    private val routerKeys = KeyPair(Key(ByteArray(32) { 7 }))

    /**
     * Builds the router attributes: without drops one of them, and key replaces the tunnel public
     * key.
     */
    private fun attrs(without: String? = null, key: String = routerKeys.publicKey.toBase64()) = listOf(
        "amplifi_ipv4_addr" to "10.1.2.2/32",
        "amplifi_tunnel_pub_key" to key,
        "amplifi_ipv4_dns_addr0" to "10.1.2.1",
        "amplifi_friendly_name" to "Home",
        "amplifi_ipv4_echo_addr" to "10.1.2.1",
        "amplifi_ipv4_echo_port" to "7",
        "amplifi_platform" to "AFi-R-HD"
    ).filter { it.first != without }.map { WebRtcAttr(it.first, it.second) }.toTypedArray()

    /**
     * 51820 becomes the interface listen port, remoteIp with 4500 becomes the peer endpoint, and
     * the final true shows as isP2p, as the tests below check.
     */
    private fun candidate(attrs: Array<WebRtcAttr> = attrs(), remoteIp: String = "192.0.2.1") =
        Candidate.fromAttrs(3, 7, attrs, 51820, "10.0.0.5", remoteIp, 4500, true)

    /**
     * The cast means a state that is not an Error fails the test with ClassCastException.
     */
    private val ConnectionState.error get() = (this as ConnectionState.Error).error

    @Test
    fun candidateFromRouterAttributesBuildsTheTunnel() {
        // An IPv6 remote address is bracketed in the endpoint.
        assertEquals("[fd00::1]:4500", candidate(remoteIp = "fd00::1").endpoint)
        assertEquals(RouterPlatform.HD, candidate().platform)
        // A missing platform gives UNKNOWN, but a missing DNS address makes creation fail.
        assertEquals(RouterPlatform.UNKNOWN, candidate(attrs("amplifi_platform")).platform)
        assertThrows(NoSuchElementException::class.java) { candidate(attrs("amplifi_ipv4_dns_addr0")) }

        val tunnel = candidate().toTunnel(keys)
        assertEquals(listOf("Home", "10.1.2.1", 7, true), listOf(tunnel.deviceName, tunnel.echoIp, tunnel.echoPort, tunnel.isP2p))
        // The config text is parsed back so each field can be checked.
        val config = WgQuickParser.parse(tunnel.wgConfig)
        with(config.`interface`) {
            // The interface holds our key pair, the address and DNS given by the router, and the
            // local listen port.
            assertEquals(listOf(keys, "[10.1.2.2/32]", "10.1.2.1", 51820), listOf(keyPair, addresses.toString(), dnsServers.single().hostAddress, listenPort.get()))
        }
        with(config.peers.single()) {
            // The single peer holds the router key and the remote endpoint, and routes all IPv4
            // through it.
            assertEquals(listOf(routerKeys.publicKey, "192.0.2.1:4500", "[0.0.0.0/0]"), listOf(publicKey, endpoint.get(), allowedIps.toString()))
        }
        // A key that does not parse is accepted by fromAttrs and fails only in toTunnel.
        assertThrows(BadConfigException::class.java) { candidate(attrs(key = "not a key")).toTunnel(keys) }
    }

    @Test
    fun turnWaitDelaysOnlyRelayCandidatesWhenRelayIsPreferred() {
        // Only a relay candidate waits, and only when relay is preferred: 15 by default, or the
        // value of the turnWait attribute.
        val relay = candidate().copy(isP2p = false)
        assertEquals(15L, relay.getTurnWait(true))
        assertEquals(7L, relay.copy(turnWait = WebRtcAttr.turnWait(7)).getTurnWait(true))
        assertEquals(0L, relay.getTurnWait(false))
        assertEquals(0L, candidate().getTurnWait(true))
    }

    @Test
    fun routerInfoChoosesNominationAndFallsBackOnTimeout() {
        val servers = arrayOf(IceServer(null, null, arrayOf("turn:127.0.0.1:3478")))
        // The first RouterInfo field decides legacyNomination: 97 gives true and 98 gives false.
        assertTrue(TeleportInfoFactory(servers, RouterInfo(97, "AFi-R", "Home")).legacyNomination)
        assertFalse(TeleportInfoFactory(servers, RouterInfo(98, "AFi-R", "Home")).legacyNomination)

        // A failure caused by GetDeviceInfoTimeoutException becomes a success with empty router
        // info, while any other failure passes through unchanged.
        assertEquals(Result.success(RouterInfo(0, "", "")), TimeoutErrorMapper.apply(Result.failure(Throwable(GetDeviceInfoTimeoutException()))))
        val failure = Result.failure<RouterInfo>(Throwable(InvalidDeviceTokenException()))
        assertEquals(failure, TimeoutErrorMapper.apply(failure))
    }

    @Test
    fun sessionActsOnlyOnTheEventsItExpects() {
        // Built before App.getComponent() is read.
        AppDriver()
        val session = WebRtcSession((App.getComponent() as AppComponent).clientIdRepositoryProvider.get())
        val info = TeleportInfo(emptyList(), false)
        // A Connecting state for connection 7, reused by the steps below.
        val connecting = ConnectionState.Connecting(keys, 7, "v=0", emptyList(), false, false)

        // A late event is ignored in a UiEffect state and fails a working one.
        session.localSdpGenerated(1, "v=0")
        // In Idle the late SDP leaves the state unchanged.
        assertEquals(ConnectionState.Idle, session.state)
        session.reduce { ConnectionState.GettingTeleportInfo("client", keys) }
        session.localSdpGenerated(1, "v=0")
        assertTrue(session.state.error is IllegalStateException)

        // An unexpected connection is closed and the session stops; a failed one is an error.
        session.reduce { ConnectionState.GettingTeleportInfo("client", keys) }
        session.connectionCreated(1, true)
        assertEquals(ConnectionState.Idle, session.state)
        session.reduce { ConnectionState.CreatingNatTraversalConnection("client", keys, info, emptyList()) }
        session.connectionCreated(1, false)
        assertTrue(session.state.error is FailedToOpenConnectionException)

        // The SDP of another connection is ignored, an empty one fails.
        session.reduce { ConnectionState.CreatingLocalSdp("client", keys, 7, info) }
        // Connection 8 is not the one being created (7), so the state stays.
        session.localSdpGenerated(8, "v=0")
        assertTrue(session.state is ConnectionState.CreatingLocalSdp)
        session.localSdpGenerated(7, "")
        assertTrue(session.state.error is FailedToCreateLocalSdpException)

        // A found candidate waits for its nomination, which yields the tunnel config.
        session.reduce { connecting }
        // Candidate 3 of connection 7 is held; nomination 99 names no held candidate, so the
        // session still waits with one.
        session.udpCandidateFound(7, 3, attrs(), true, 51820, "10.0.0.5", "192.0.2.1", 1)
        session.udpCandidateNominated(7, 99)
        assertEquals(1, (session.state as ConnectionState.Connecting).candidates.size)
        // Nominating 3 builds the tunnel from that candidate's attributes.
        session.udpCandidateNominated(7, 3)
        val configuring = session.state as ConnectionState.Configuring
        assertEquals("Home", configuring.config.deviceName)

        // A nomination for another connection or a candidate without the router's attributes fails.
        session.reduce { connecting }
        session.udpCandidateNominated(8, 3)
        assertTrue(session.state.error is IllegalStateException)
        session.reduce { connecting }
        // A missing attribute fails as soon as the candidate is found, before any nomination.
        session.udpCandidateFound(7, 3, attrs("amplifi_ipv4_echo_port"), true, 51820, "10.0.0.5", "192.0.2.1", 1)
        assertTrue(session.state.error is NoSuchElementException)
        // A nominated candidate whose tunnel cannot be built fails the session and stops its work.
        session.reduce { connecting }
        session.udpCandidateFound(7, 3, attrs(key = "not a key"), true, 51820, "10.0.0.5", "192.0.2.1", 1)
        // Adds a subscription that never ends, so its removal on failure can be seen.
        session.subscriptions.add(Completable.never().subscribe())
        session.udpCandidateNominated(7, 3)
        assertTrue(session.state.error is BadConfigException)
        // The failure emptied the session's subscriptions.
        assertEquals(0, session.subscriptions.size())

        // Stopping keeps a finished session and resets a running one; a late nomination keeps it too.
        session.reduce { ConnectionState.Configured(configuring.config) }
        session.udpCandidateNominated(7, 3)
        assertTrue(session.state is ConnectionState.Configured)
        session.fail(null)
        assertTrue(session.state is ConnectionState.Configured)
        session.reduce { connecting }
        session.fail(null)
        assertEquals(ConnectionState.Idle, session.state)
    }

    @Test
    fun pingerReportsLosingAndRecovers() {
        val d = AppDriver()
        val pinger = Pinger()
        val states = ArrayList<Link>()
        // Every link state is collected, including the first one, UNKNOWN.
        pinger.connectionStates().subscribe { states += it }
        try {
            // Without echo answers the pinger reports LOSING, and once answers return it reports
            // OK; settling for 500 lets any extra state show.
            EchoServer.setAnswering(false)
            pinger.connect("127.0.0.1", d.server.echoPort(), "client")
            d.until(5) { states.last() == Link.LOSING }
            EchoServer.setAnswering(true)
            d.until(5) { states.last() == Link.OK }.settle(500)
        } finally {
            // Restores answering and stops pinging even if a wait fails.
            EchoServer.setAnswering(true)
            pinger.disconnect()
        }
        // Exactly three states, so repeated pings in the same state add no entries.
        assertEquals(listOf(Link.UNKNOWN, Link.LOSING, Link.OK), states)
    }

    @Test
    fun reconnectFollowsOnlyALinkNotOkFor15Seconds() {
        val time = TestScheduler()
        // Computation timers run on the TestScheduler, so time moves only when advanced; the
        // handler is reset in finally.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            // A link that is OK completes at once with no value.
            ReconnectOnFailure.apply(true).test().assertComplete().assertNoValues()
            val lost = ReconnectOnFailure.apply(false).test()
            time.advanceTimeBy(14, TimeUnit.SECONDS)
            // The main looper is idled after each advance so that work queued on it runs before
            // the check.
            shadowOf(Looper.getMainLooper()).idle()
            lost.assertNoValues()
            time.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            // LOST comes at 15 seconds, not at 14.
            assertEquals(listOf(Link.LOST), lost.values())
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun errorsMarkRevokedAccessAndPingsDecideConnected() {
        // A revoked token, even as the cause of another error, sets wasAccessRevoked, while
        // disconnectError keeps the outer exception.
        val revoked = ErrorStateUpdater(ConnectionState.Error(FailedToGetIceServersException(RevokedDeviceTokenException())))(VpnService.State())
        assertTrue(revoked.wasAccessRevoked && revoked.disconnectError is FailedToGetIceServersException)
        assertTrue(ErrorStateUpdater(ConnectionState.Error(RevokedDeviceTokenException()))(VpnService.State()).wasAccessRevoked)
        // A later error of another kind clears the flag, and Idle clears both and records the Idle
        // state.
        val timeout = ErrorStateUpdater(ConnectionState.Error(TimeoutException()))(revoked)
        assertTrue(!timeout.wasAccessRevoked && timeout.disconnectError is TimeoutException)
        val idle = ErrorStateUpdater(ConnectionState.Idle)(revoked)
        assertEquals(listOf(false, null, ConnectionState.Idle), listOf(idle.wasAccessRevoked, idle.disconnectError, idle.evostreamState))

        // Connected until a ping is missed; a tunnel still being set up is not connected.
        val connected = TunnelInfo(connectionProgress = VpnState.Connected)
        // The default link state counts as connected, as does OK.
        assertTrue(connected.isConnected && connected.copy(connectionState = Link.OK).isConnected)
        assertFalse(connected.copy(connectionState = Link.LOSING).isConnected)
        // Not connected while the tunnel is still Connecting, even with pings OK.
        assertFalse(TunnelInfo(connectionProgress = VpnState.Connecting, connectionState = Link.OK).isConnected)
    }
}
