/*
 * Drives one connection attempt at a time through a chain of ConnectionState steps, fed by
 * WebRtcManager callbacks and network replies. start resets the session, sets the key pair and
 * requests teleport info. onTeleportInfo then builds attributes, onAttributes opens a NAT
 * traversal connection, connectionCreated asks for a local SDP, localSdpGenerated sends it as an
 * offer, and onSdpAnswer passes the answer back. Each handler first checks for the state it
 * expects; otherwise it ignores the event or fails the session.
 */
package app.network.di.state

import app.api.di.ClientIdRepository
import app.api.di.TeleportInfo
import app.device.DeviceInfo
import app.device.Result
import app.mvi.state.StateStore
import app.mvi.state.UiEffect
import app.mvi.state.update
import app.rx.asObservable
import app.teleport.api.ClientConnectToSingle
import app.teleport.api.DeviceTokenApi
import app.teleport.api.TeleportApiClient
import com.alvavia.evostream.WebRtcAttr
import com.alvavia.evostream.WebRtcManager
import com.alvavia.evostream.WebRtcObserver
import com.alvavia.teleport.application.App
import com.alvavia.teleport.network.evostream.FailedToCreateLocalSdpException
import com.alvavia.teleport.network.evostream.FailedToGetIceServersException
import com.alvavia.teleport.network.evostream.FailedToGetSdpAnswerException
import com.alvavia.teleport.network.evostream.FailedToOpenConnectionException
import com.wireguard.crypto.KeyPair
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Serves as both the WebRtcManager observer and the state store; state reads and reduce calls go
 * to a StateSubjectStore that starts at Idle.
 */
class WebRtcSession(
	private val teleport: ClientIdRepository
) : WebRtcObserver, StateStore<ConnectionState> by StateStore.StateSubjectStore(ConnectionState.Idle) {

	/**
	 * Holds pending timers and requests. fail and generateConfig clear it, which disposes them, so
	 * a dropped attempt's timers and replies no longer run.
	 */
	val subscriptions = CompositeDisposable()

	init {
		// Registers this session as the observer, so manager events arrive at the overridden
		// callbacks below.
		WebRtcManager.init(this)
		WebRtcManager.setDebugDir(App.getContext().filesDir.absolutePath)
	}

	private fun scheduleAfter(seconds: Long, action: () -> Unit) {
		// A zero wait runs the action at once, on the caller's thread, with no timer.
		if (seconds == 0L) {
			action()
		} else {
			// A nonzero wait uses a timer delivered on the main thread and kept in subscriptions,
			// so fail can cancel it; with 5 seconds, the action runs 5 seconds later unless
			// cleared first.
			subscriptions.add(
				Completable.timer(seconds, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(InvokeAction(action))
			)
		}
	}

	/**
	 * Starts a new connection for the client: its key pair, then the teleport info, which
	 * TeleportInfoHandler hands to onTeleportInfo. A session still running is stopped first, and
	 * one that is not done within 60 seconds fails.
	 */
	fun start(clientId: String) {
		// Stops any earlier attempt: cancels its work, closes its connection, and returns to Idle
		// unless a UiEffect state is showing.
		fail(null)
		// Set before the request, so onTeleportInfo finds GettingTeleportInfo when the reply
		// comes.
		reduce(ClientKeyReducer(clientId))
		// The request and the 60 second timeout share subscriptions, so the next fail or
		// generateConfig also cancels the timeout.
		subscriptions.addAll(
			teleport.api.getTeleportInfo(clientId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(TeleportInfoHandler(this)),
			Completable.timer(60, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(TimeoutCheck(this))
		)
	}

	fun reduce(f: ConnectionState.() -> ConnectionState) {
		update(f)
		Timber.d("State = $state")
	}

	private fun unexpectedEvent(event: String) {
		fail(IllegalStateException("Unexpected $event during ${state.javaClass.simpleName}."))
	}

	private fun ignoreEvent(event: String) {
		Timber.d("Ignoring $event during ${state.javaClass.simpleName}")
	}

	fun fail(e: Throwable?) {
		// Cleared first so no pending timer or request can change the state after this; then any
		// connection the current state names is closed.
		subscriptions.clear()

		(state as? HasConnectionId)?.let { WebRtcManager.closeConnection(it.connectionId) }

		// With an error the session ends in Error; with null it goes Idle, except that a UiEffect
		// state stays as it is.
		if (e != null) {
			reduce { ConnectionState.Error(e) }
		} else if (state !is UiEffect) {
			reduce { ConnectionState.Idle }
		}
	}

	/// WebRtcObserver
	override fun udpCandidateFound(
		connectionId: Long,
		candidateId: Long,
		attrs: Array<WebRtcAttr>,
		p2p: Boolean,
		port: Int,
		localIp: String,
		remoteIp: String,
		priority: Int
	) {
		// Candidate.fromAttrs or addCandidate may throw; any throw fails the session instead of
		// reaching the caller.
		try {
			addCandidate(
				Candidate.fromAttrs(
					candidateId = candidateId,
					connectionId = connectionId,
					attrs = attrs,
					listenPort = port,
					localIp = localIp,
					remoteIp = remoteIp,
					endpointPort = port,
					isP2p = p2p
				)
			)
		} catch (e: Throwable) {
			fail(e)
		}
	}

	private fun addCandidate(candidate: Candidate) {
		(state as? ConnectionState.Connecting)?.let { connecting ->
			Timber.d("New candidate: $candidate")
			// Appends to the list of the captured Connecting state, then schedules a legacy
			// nomination after the candidate's turn wait; a wait of 0 nominates at once.
			reduce { connecting.copy(candidates = connecting.candidates + candidate) }
			scheduleAfter(candidate.getTurnWait(connecting.legacyNomination)) {
				nominateInLegacyMode(candidate)
			}
		}
	}

	override fun connectionCreated(connectionId: Long, success: Boolean) {
		(state as? ConnectionState.CreatingNatTraversalConnection)?.let { creating ->
			if (success) {
				// Set before createLocalSdp, so localSdpGenerated finds CreatingLocalSdp with the
				// id it must match.
				reduce {
					ConnectionState.CreatingLocalSdp(
						clientId = creating.clientId,
						keyPair = creating.keyPair,
						connectionId = connectionId,
						teleportInfo = creating.teleportInfo
					)
				}
				WebRtcManager.createLocalSdp(connectionId)
			} else {
				fail(FailedToOpenConnectionException())
			}
		} ?: run {
			// A connection not asked for in this state is closed if it opened, and the session is
			// reset.
			Timber.d("Unexpected connectionCreated during ${state.javaClass.simpleName}. Closing connection $connectionId and stopping.")
			if (success) {
				WebRtcManager.closeConnection(connectionId)
			}
			fail(null)
		}
	}

	override fun localSdpGenerated(connectionId: Long, sdp: String?) {
		(state as? ConnectionState.CreatingLocalSdp)?.let { creating ->
			if (creating.connectionId != connectionId) {
				// An SDP for another connection is stale; the state is left unchanged.
				Timber.d("Ignoring localSdpGenerated for connection $connectionId - was expecting SDP for ${creating.connectionId}.")
				return@let
			}
			if (sdp.isNullOrEmpty()) {
				fail(FailedToCreateLocalSdpException())
				return@let
			}
			reduce {
				ConnectionState.LocalSdp(
					clientId = creating.clientId,
					keyPair = creating.keyPair,
					connectionId = creating.connectionId,
					localSdp = sdp,
					legacyNomination = creating.teleportInfo.legacyNomination
				)
			}
			// The ICE servers from the teleport info go with the offer as STUN entries.
			val stuns = creating.teleportInfo.iceServers.map { it.toWebRtcStun() }.toTypedArray()
			// Sends the SDP offer; retry(1) resubscribes once after an error, and the result
			// reaches onSdpAnswer on the main thread.
			subscriptions.add(
				TeleportApiClient.mapErrors(teleport.api.api.connectClient(creating.clientId, DeviceTokenApi.Offer(sdp, stuns)))
					.flatMap(ClientConnectToSingle.instance)
					.retry(1)
					.asObservable()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe { onSdpAnswer(it) }
			)
		} ?: run {
			// Events that arrive after a UiEffect state are only logged; in any other state they
			// fail the session.
			when (state) {
				is UiEffect -> ignoreEvent("localSdpGenerated")
				else -> unexpectedEvent("localSdpGenerated")
			}
		}
	}

	private fun onSdpAnswer(result: Result<String>) {
		(state as? ConnectionState.LocalSdp)?.let { localSdp ->
			when (result) {
				is Result.Success -> {
					val connectionId = localSdp.connectionId
					val sdpAnswer = result.result
					// The state is reduced before the answer goes to WebRtcManager, so callbacks
					// the answer triggers see the new state.
					reduce(CreateSdpAnswerState(localSdp, connectionId, sdpAnswer))
					WebRtcManager.receiveSdpAnswer(connectionId, sdpAnswer)
				}
				is Result.Failure -> {
					fail(FailedToGetSdpAnswerException(result.throwable))
				}
				else -> Unit
			}
		} ?: run {
			when (state) {
				is UiEffect -> ignoreEvent("onSdpAnswer")
				else -> unexpectedEvent("onSdpAnswer")
			}
		}
	}

	/**
	 * Only logged; closing is handled by fail, not by this callback.
	 */
	override fun connectionClosed(connectionId: Long) {
		Timber.d("Connection $connectionId closed")
	}

	override fun udpCandidateNominated(connectionId: Long, candidateId: Long) {
		(state as? ConnectionState.Connecting)?.let { connecting ->
			if (connecting.connectionId != connectionId) {
				// A nomination on a connection other than the current one closes that connection
				// and fails the session.
				WebRtcManager.closeConnection(connectionId)
				unexpectedEvent("udpCandidateNominated")
				return@let
			}
			// An unknown candidate id is dropped with no state change.
			val candidate = connecting.candidates.find { it.candidateId == candidateId } ?: return@let
			// In legacy mode, a candidate with no turnWait and p2p true waits 5 seconds before
			// generateConfig. Any other mix, such as p2p false, runs it at once.
			scheduleAfter(if (connecting.legacyNomination && candidate.turnWait == null && candidate.isP2p) {
				5L
			} else {
				0L
			}) {
				generateConfig(candidate)
			}
		} ?: run {
			when (state) {
				is UiEffect -> ignoreEvent("udpCandidateNominated")
				else -> unexpectedEvent("udpCandidateNominated")
			}
		}
	}

	companion object {
		fun fetchAttributes(keyPair: KeyPair): Observable<Array<WebRtcAttr>> {
			// Each nickname emitted becomes one attribute array for the key pair.
			return DeviceInfo.getNickname().map { name ->
				createAttributes(keyPair, name)
			}
		}

		fun createAttributes(keyPair: KeyPair, friendlyName: String): Array<WebRtcAttr> {
			// The platform is TV when deviceType is "tv"; the public key is sent as Base64, and
			// turnWait is fixed at 5.
			return arrayOf(
				if (DeviceInfo.deviceType == "tv") WebRtcAttr.androidTvPlatform() else WebRtcAttr.androidPlatform(),
				WebRtcAttr.publicKey(keyPair.publicKey.toBase64()),
				WebRtcAttr.friendlyName(friendlyName),
				WebRtcAttr.turnWait(5)
			)
		}

		/**
		 * A failure while building the tunnel fails the session, which closes the connection.
		 */
		private fun WebRtcSession.generateConfig(candidate: Candidate) {
			(state as? ConnectionState.Connecting)?.let { connecting ->
				runCatching {
					// runCatching turns a throw from toTunnel into fail. Clearing only after
					// success cancels the 60 second timeout and pending nominations before
					// Configuring.
					val candidateTunnel = candidate.toTunnel(connecting.keyPair)
					subscriptions.clear()
					reduce(CandidateConfigReducer(candidate, candidateTunnel, connecting))
				}.onFailure { error ->
					fail(error)
				}
			} ?: run {
				ignoreEvent("generateConfig")
			}
		}

		private fun WebRtcSession.nominateInLegacyMode(candidate: Candidate) {
			(state as? ConnectionState.Connecting)?.let {
				// Does nothing when shouldNominate is false; ClearNomination is reduced before
				// WebRtcManager is asked to nominate.
				if (!it.shouldNominate) {
					return@let
				}
				Timber.d("Nominating in legacy mode: $candidate")
				reduce(ClearNomination(it))
				WebRtcManager.nominateCandidate(candidate.connectionId, candidate.candidateId)
			}
		}

		fun WebRtcSession.onTeleportInfo(result: Result<TeleportInfo>) {
			(state as? ConnectionState.GettingTeleportInfo)?.let { gettingTeleportInfo ->
				when (result) {
					is Result.Success -> {
						// Reduced before the nickname fetch, so the state has moved on by the time
						// onAttributes runs.
						reduce(CreateAttributesState(gettingTeleportInfo, result))
						subscriptions.add(fetchAttributes(gettingTeleportInfo.keyPair).subscribe { onAttributes(it) })
					}
					is Result.Failure -> fail(FailedToGetIceServersException(result.throwable))
					else -> Unit
				}
			} ?: run {
				when (state) {
					is UiEffect -> ignoreEvent("onTeleportInfo")
					else -> unexpectedEvent("onTeleportInfo")
				}
			}
		}

		fun WebRtcSession.onAttributes(attr: Array<WebRtcAttr>) {
			(state as? ConnectionState.CreatingAttributes)?.let { creatingAttributes ->
				reduce(CreateNatTraversalState(creatingAttributes, creatingAttributes.teleportInfo, attr))
				// WebRtcManager answers this later through connectionCreated.
				val stuns = creatingAttributes.teleportInfo.iceServers.map { it.toWebRtcStun() }.toTypedArray()
				WebRtcManager.createNatTraversalConnection(stuns, attr, creatingAttributes.teleportInfo.legacyNomination)
			} ?: run {
				when (state) {
					is UiEffect -> ignoreEvent("onAttributes")
					else -> unexpectedEvent("onAttributes")
				}
			}
		}
	}
}
