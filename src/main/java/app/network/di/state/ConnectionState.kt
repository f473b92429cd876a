/*
 * Models each stage of setting up a tunnel connection as an immutable sealed hierarchy, running
 * from Idle through teleport info, attributes, NAT traversal, local SDP, connecting and
 * configuring to Configured or Error. Stages that carry a connection id implement HasConnectionId,
 * and Idle, Configured and Error also implement UiEffect.
 */
package app.network.di.state

import app.api.di.TeleportInfo
import app.mvi.state.UiEffect
import com.alvavia.evostream.WebRtcAttr
import com.wireguard.crypto.KeyPair

/**
 * Lets callers read the connection id from any stage that has one without matching its exact
 * subtype.
 */
interface HasConnectionId {
    val connectionId: Long
}

sealed class ConnectionState {
    /**
     * Overrides toString to print just the name, since an object would otherwise print its class
     * name with a hash.
     */
    object Idle : ConnectionState(), UiEffect {
        override fun toString(): String {
            return "Idle"
        }
    }

    data class GettingTeleportInfo(
        val clientId: String,
        val keyPair: KeyPair
    ) : ConnectionState()

    data class CreatingAttributes(
        val clientId: String,
        val keyPair: KeyPair,
        val teleportInfo: TeleportInfo
    ) : ConnectionState()

    data class CreatingNatTraversalConnection(
        val clientId: String,
        val keyPair: KeyPair,
        val teleportInfo: TeleportInfo,
        val attributes: List<WebRtcAttr>
    ) : ConnectionState()

    data class CreatingLocalSdp(
        val clientId: String,
        val keyPair: KeyPair,
        override val connectionId: Long,
        val teleportInfo: TeleportInfo
    ) : ConnectionState(), HasConnectionId

    data class LocalSdp(
        val clientId: String,
        val keyPair: KeyPair,
        override val connectionId: Long,
        val localSdp: String,
        val legacyNomination: Boolean
    ) : ConnectionState(), HasConnectionId {
        /**
         * Prints only the id and nomination flag, keeping the key pair, client id and SDP text out
         * of the string.
         */
        override fun toString(): String {
            return this::class.java.simpleName +
                    "(connectionId=$connectionId, legacyNomination=$legacyNomination)"
        }
    }

    data class Connecting(
        val keyPair: KeyPair,
        override val connectionId: Long,
        val sdpAnswer: String,
        val candidates: List<Candidate>,
        val shouldNominate: Boolean,
        val legacyNomination: Boolean
    ) : ConnectionState(), HasConnectionId {
        /**
         * Leaves the key pair, SDP answer and legacy flag out of the string, showing the id,
         * candidates and nomination flag.
         */
        override fun toString(): String {
            return this::class.java.simpleName +
                    "(connectionId=$connectionId, candidates=$candidates, " +
                    "shouldNominate=$shouldNominate)"
        }
    }

    data class Configuring(
        val candidate: Candidate,
        val config: TunnelDescriptor,
        override val connectionId: Long,
        val keyPair: KeyPair
    ) : ConnectionState(), HasConnectionId

    data class Configured(
        val config: TunnelDescriptor
    ) : ConnectionState(), UiEffect

    data class Error(val error: Throwable) : ConnectionState(), UiEffect
}
