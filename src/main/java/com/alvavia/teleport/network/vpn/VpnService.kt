/*
 * Keeps the tunnel's whole state as one immutable State inside a BehaviorSubject, and every change
 * goes through updateState. Start and stop intents arrive through the companion. Session states
 * drive configuration and establish. teardown releases whatever pinger, session, WireGuard handle
 * and interface are live. A combined stream of State and ping states is turned into TunnelInfo and
 * published to Network.
 */
package com.alvavia.teleport.network.vpn

import android.app.Notification
import android.content.Intent
import android.os.ParcelFileDescriptor
import app.device.Result
import app.di.component.AppComponent
import app.network.di.mapping.ClearTunnelState
import app.network.di.mapping.CloseVpnInterface
import app.network.di.mapping.ConnectedStateUpdater
import app.network.di.mapping.ConnectionOkMapper
import app.network.di.mapping.ErrorStateUpdater
import app.network.di.mapping.ReconnectOnFailure
import app.network.di.mapping.TunnelInfo
import app.network.di.mapping.TunnelInfoCombiner
import app.network.di.mapping.TurnOffTunnel
import app.network.di.mapping.VpnState
import app.network.di.state.ConnectionState
import app.network.di.state.ReadyStateReducer
import app.network.di.state.TunnelDescriptor
import app.network.di.state.WebRtcSession
import app.network.di.state.WgQuickParser
import app.prefs.AppPrefs
import app.teleport.ping.Pinger
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import com.alvavia.evostream.WebRtcManager
import com.alvavia.teleport.network.Network
import com.wireguard.android.backend.GoBackend
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Runs the tunnel: WebRtcSession finds the router and yields its WireGuard config, which is then
 * turned on over the VPN interface. The echo pings watch the link, a link not OK for 15 s is
 * reconnected, and every change is published to Network as TunnelInfo.
 */
class VpnService : android.net.VpnService() {

    /**
     * The defaults describe an idle, disconnected service. ACTION_STOP and onRevoke reset to a
     * fresh State, and connect does too while keeping only the client id.
     */
    data class State(
        val clientId: String? = null,
        val connectedAt: Int? = null,
        val connectionWasLost: Boolean = false,
        val evostreamState: ConnectionState = ConnectionState.Idle,
        val wasAccessRevoked: Boolean = false,
        val disconnectError: Throwable? = null,
        val wgHandle: Result<Int> = Result.idle(),
        val vpnInterface: Result<ParcelFileDescriptor> = Result.idle()
    )

    companion object {
        private const val ACTION_START = "com.alvavia.teleport.vpn.START"
        private const val ACTION_STOP = "com.alvavia.teleport.vpn.STOP"
        private const val EXTRA_CLIENT_ID = "client_id"
        private const val NOTIFICATION_ID = 1

        fun start(clientId: String) = send(Intent(ACTION_START).putExtra(EXTRA_CLIENT_ID, clientId))

        fun stop() = send(Intent(ACTION_STOP))

        private fun send(intent: Intent) {
            App.getContext().startService(intent.setClass(App.getContext(), VpnService::class.java))
        }
    }

    /**
     * Seeded with a default State, and the code here never completes or errors it, so the !! in
     * state always finds a value.
     */
    private val stateSubject = BehaviorSubject.createDefault(State())
    val state: State get() = stateSubject.value!!

    private val disposables = CompositeDisposable()
    /**
     * Holds only the current tunnel's reconnect watcher and is cleared by each teardown.
     * disposables, by contrast, lives until onDestroy.
     */
    private val tunnelDisposables = CompositeDisposable()
    private val pinger = Pinger()
    private lateinit var session: WebRtcSession
    private lateinit var network: Network

    /**
     * f receives the latest emitted State and its result replaces it. Successive calls therefore
     * build on each other in order, as in establish, where the interface, then the handle, then
     * the connected fields are added one after another.
     */
    fun updateState(f: (State) -> State) = stateSubject.onNext(f(state))

    override fun onCreate() {
        super.onCreate()
        val component = App.getComponent() as AppComponent
        session = component.webRtcSessionProvider.get()
        network = component.network
        // Both subscriptions last for the service's lifetime. combineLatest emits only after State
        // and the ping states have each produced a value.
        disposables.addAll(
            session.stateSubject.subscribe { onSessionState(it) },
            Observable.combineLatest(stateSubject.map { tunnelInfo(it) }, pinger.connectionStates(), TunnelInfoCombiner)
                .subscribe { network.setTunnelInfo(it) }
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The !! throws if a start intent has no client id; start() always adds one.
            ACTION_START -> connect(intent.getStringExtra(EXTRA_CLIENT_ID)!!)
            ACTION_STOP -> {
                teardown()
                // teardown reads wgHandle and vpnInterface from state, so the reset to State()
                // must come after it.
                updateState { State() }
                stopForeground(true)
                stopSelf()
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Tears down and clears state but does not stop the service, unlike ACTION_STOP.
     */
    override fun onRevoke() {
        teardown()
        updateState { State() }
        super.onRevoke()
    }

    override fun onDestroy() {
        teardown()
        disposables.clear()
        super.onDestroy()
    }

    private fun connect(clientId: String) {
        // Any earlier tunnel is torn down first. The reconnect watcher also calls this, so a
        // reconnect rebuilds everything from a fresh State with the same client id.
        teardown()
        updateState { State(clientId = clientId) }
        startForeground(NOTIFICATION_ID, Notification.Builder(this, "CHANNEL_VPN")
            .setSmallIcon(R.drawable.ic_phone)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.connecting))
            .build())
        session.start(clientId)
    }

    private fun onSessionState(sessionState: ConnectionState) {
        // Every session state passes through ErrorStateUpdater before the Configuring or
        // Configured branch acts on it.
        updateState(ErrorStateUpdater(sessionState))
        when (sessionState) {
            is ConnectionState.Configuring -> {
                network.setRouterPlatform(sessionState.candidate.platform)
                // The router was found: its NAT traversal connection gives way to WireGuard.
                WebRtcManager.closeConnection(sessionState.connectionId)
                session.reduce(ReadyStateReducer(sessionState))
            }
            is ConnectionState.Configured -> establish(sessionState.config)
            else -> Unit
        }
    }

    /**
     * Opens the VPN interface with the config's addresses, DNS servers and routes, then hands it
     * to WireGuard and starts pinging the router's echo server through the tunnel.
     */
    private fun establish(descriptor: TunnelDescriptor) {
        // If a stop has already reset State, there is no client id and the config is ignored.
        val clientId = state.clientId ?: return
        try {
            val config = WgQuickParser.parse(descriptor.wgConfig)
            val builder = Builder().setSession(descriptor.deviceName)
            config.`interface`.addresses.forEach { builder.addAddress(it.address, it.mask) }
            config.`interface`.dnsServers.forEach { builder.addDnsServer(it) }
            // When the config has no MTU, the builder's default is left in place.
            config.`interface`.mtu.ifPresent { builder.setMtu(it) }
            // Every peer's allowed IPs become routes, so only traffic for those ranges enters the
            // interface.
            config.peers.flatMap { it.allowedIps }.forEach { builder.addRoute(it.address, it.mask) }
            // establish() returns null when the app is not prepared for VPN. Throwing here sends
            // that case into the catch below.
            val vpnInterface = builder.establish() ?: throw IllegalStateException("No VPN permission")
            // Recorded before wgTurnOn so that, if a later step fails, teardown still closes the
            // interface.
            updateState { it.copy(vpnInterface = Result.success(vpnInterface)) }
            val handle = GoBackend.wgTurnOn(descriptor.deviceName, vpnInterface.fd, config.toWgUserspaceString())
            // A negative handle is treated as failure; a good handle is stored so teardown can
            // turn it off.
            if (handle < 0) throw IllegalStateException("WireGuard refused the config ($handle)")
            updateState { it.copy(wgHandle = Result.success(handle)) }
            // The connection time is stored in whole seconds and truncated to Int; for example,
            // 12345678 ms becomes 12345.
            updateState(ConnectedStateUpdater(clientId, (System.currentTimeMillis() / 1000).toInt()))
            AppPrefs.savedConfig = descriptor
            pinger.connect(descriptor.echoIp, descriptor.echoPort, clientId)
            // The reconnect watcher: OK/not-OK changes from the pings go through
            // ReconnectOnFailure, and each value it emits reconnects from scratch.
            tunnelDisposables.add(
                pinger.connectionStates()
                    .map(ConnectionOkMapper)
                    .distinctUntilChanged()
                    .switchMap(ReconnectOnFailure)
                    .subscribe { connect(clientId) }
            )
        } catch (e: Exception) {
            // Undoes whatever partial setup exists and hands the exception to the session.
            teardown()
            session.fail(e)
        }
    }

    /**
     * Stops the pings and the session, turns WireGuard off and closes the interface.
     */
    private fun teardown() {
        // Clearing the watcher before stopping the pings means the non-OK states that follow
        // cannot trigger a reconnect.
        tunnelDisposables.clear()
        pinger.disconnect()
        session.fail(null)
        session.reduce { ConnectionState.Idle }
        state.wgHandle.ifSuccess(TurnOffTunnel(this))
        state.vpnInterface.ifSuccess(CloseVpnInterface(this))
        updateState(ClearTunnelState)
    }

    private fun tunnelInfo(state: State) = TunnelInfo(
        connectedAt = state.connectedAt,
        friendlyName = (state.evostreamState as? ConnectionState.Configured)?.config?.deviceName,
        connectionProgress = when {
            // A live WireGuard handle wins: it reports Connected whatever the session state is.
            state.wgHandle is Result.Success -> VpnState.Connected
            // Without a handle, Idle or Error reads as Disconnected carrying any stored error, and
            // every other session state reads as Connecting.
            state.evostreamState is ConnectionState.Idle || state.evostreamState is ConnectionState.Error ->
                VpnState.Disconnected(state.disconnectError)
            else -> VpnState.Connecting
        },
        isP2P = (state.evostreamState as? ConnectionState.Configured)?.config?.isP2p ?: true,
        wasAccessRevoked = state.wasAccessRevoked
    )
}
