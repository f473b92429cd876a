/*
 * Turns one remote candidate's named attributes into a Candidate, and a Candidate into a WireGuard
 * tunnel. fromAttrs looks up values by attribute name and joins the remote IP and port into
 * endpoint text. toTunnel builds an Interface from the tunnel address, DNS, listen port, local
 * address and a key pair the caller supplies. It adds a single peer built from the stored public
 * key and endpoint. The wg-quick text of that Config goes out in a TunnelDescriptor together with
 * the name and echo target.
 */
package app.network.di.state

import app.network.RouterPlatform
import com.alvavia.evostream.WebRtcAttr
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyFormatException
import com.wireguard.crypto.KeyPair
import timber.log.Timber

/**
 * endpoint holds host:port text and publicKey holds base64 text; neither is checked until toTunnel
 * parses them.
 */
data class Candidate(
    val candidateId: Long,
    val connectionId: Long,
    val tunnelAddress: String,
    val listenPort: Int,
    val localAddress: String,
    val endpoint: String,
    val publicKey: String,
    val dns: String,
    val friendlyName: String,
    val echoIp: String,
    val echoPort: Int,
    val isP2p: Boolean,
    val platform: RouterPlatform,
    val turnWait: WebRtcAttr?
) {

    companion object {
        fun fromAttrs(
            candidateId: Long,
            connectionId: Long,
            attrs: Array<WebRtcAttr>,
            listenPort: Int,
            localIp: String,
            remoteIp: String,
            endpointPort: Int,
            isP2p: Boolean
        ): Candidate {
            // first throws NoSuchElementException when a name is missing, so any of the six
            // required attributes being absent fails the whole call.
            val tunnelAddress = attrs.first { it.name == "amplifi_ipv4_addr" }.value
            val peerKey = attrs.first { it.name == "amplifi_tunnel_pub_key" }.value

            // IPv6 addresses are put in brackets before the port
            val endpoint = buildString {
                val containsColon = remoteIp.any { it == ':' }
                if (containsColon)
                    append("[$remoteIp]")
                else
                    append(remoteIp)
                append(':')
                append(endpointPort)
            }
            val dns = attrs.first { it.name == "amplifi_ipv4_dns_addr0" }.value
            val friendlyName = attrs.first { it.name == "amplifi_friendly_name" }.value
            val echoIp = attrs.first { it.name == "amplifi_ipv4_echo_addr" }.value
            // A non-numeric echo port value throws NumberFormatException here.
            val echoPort = attrs.first { it.name == "amplifi_ipv4_echo_port" }.value.toInt()
            // These two lookups are optional: a missing turn-wait attribute leaves turnWait null,
            // and a missing platform passes null to fromCode.
            val turnTime = attrs.find { it.name == "amplifi_turn_wait" }
            val platformName = attrs.find { it.name == "amplifi_platform" }?.value
            val platform = RouterPlatform.fromCode(platformName)
            return Candidate(
                candidateId,
                connectionId,
                tunnelAddress,
                listenPort,
                localIp,
                endpoint,
                peerKey,
                dns,
                friendlyName,
                echoIp,
                echoPort,
                isP2p,
                platform,
                turnTime
            )
        }
    }

    fun toTunnel(keyPair: KeyPair): TunnelDescriptor {
        val interfaze = Interface.Builder()
            .apply {
                parseAddresses(tunnelAddress)
                parseDnsServers(dns)
                setListenPort(listenPort)
                setListenAddress(localAddress)
                setKeyPair(keyPair)
            }
            .build()
        val peerBuilder = Peer.Builder()
        // Only the IPv4 default route is allowed, so all IPv4 destinations go through this one
        // peer.
        peerBuilder.parseAllowedIPs("0.0.0.0/0")
        peerBuilder.parseEndpoint(endpoint)
        // A bad base64 key is rewrapped so callers see the same BadConfigException type that the
        // builder's other parse calls throw.
        try {
            peerBuilder.setPublicKey(Key.fromBase64(publicKey))
        } catch (e: KeyFormatException) {
            throw BadConfigException(
                BadConfigException.Section.PEER,
                BadConfigException.Location.PUBLIC_KEY,
                e
            )
        }
        val peer = peerBuilder.build()

        // Building without an [Interface] section throws IllegalArgumentException.
        val config = Config.Builder()
            .apply {
                setInterface(interfaze)
                addPeer(peer)
            }
            .build()
        // The private key is kept out of the log
        Timber.d("WG Config:\n${config.toWgQuickString().lines().filterNot { it.trimStart().startsWith("PrivateKey", ignoreCase = true) }.joinToString("\n")}")
        // The descriptor gets the unfiltered text, PrivateKey line included.
        return TunnelDescriptor(friendlyName, config.toWgQuickString(), echoIp, echoPort, isP2p)
    }

    /**
     * Returns 0 when relay is not preferred or the link is P2P, otherwise the attribute's value or
     * 15 if it is absent; e.g. relayPreferred true, isP2p false and no attribute gives 15.
     */
    fun getTurnWait(relayPreferred: Boolean): Long =
        if (!relayPreferred || isP2p) 0L else turnWait?.value?.toLong() ?: 15L

    /**
     * Leaves out the public key, DNS, name and echo target, so logging a candidate shows no key
     * material.
     */
    override fun toString(): String {
        return "Candidate(tunnel = $tunnelAddress, local=[$localAddress]:$listenPort remote = $endpoint, P2P = $isP2p)"
    }

}
