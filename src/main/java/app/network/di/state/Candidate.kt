package app.network.di.state

import app.network.StreamQuality
import c.k.a.u
import com.alvavia.evostream.WebRtcAttr
import com.wireguard.config.BadConfigException
import com.wireguard.crypto.KeyFormatException

data class Candidate(
    val createdAt: Long,
    val expiresAt: Long,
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
    val platform: StreamQuality,
    private val turnWait: WebRtcAttr?
) {

    companion object {
        fun fromAttrs(
            createdAt: Long,
            expiresAt: Long,
            attrs: Array<WebRtcAttr>,
            listenPort: Int,
            localIp: String,
            remoteIp: String,
            endpointPort: Int,
            isP2p: Boolean
        ): Candidate {
            // first throws NoSuchElementException when a required attribute is missing; turn wait
            // and platform are optional.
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
            // A non-numeric echo port throws NumberFormatException.
            val echoPort = attrs.first { it.name == "amplifi_ipv4_echo_port" }.value.toInt()
            val turnTime = attrs.find { it.name == "amplifi_turn_wait" }
            val platformName = attrs.find { it.name == "amplifi_platform" }?.value
            val platform = StreamQuality.fromName(platformName)
            return Candidate(
                createdAt,
                expiresAt,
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

    /**
     * Builds a one-peer config whose private key comes from keyPair and whose peer key is the
     * candidate's publicKey.
     */
    fun toTunnel(keyPair: c.k.b.c_2): TunnelDescriptor {
        val deviceName = friendlyName
        val tunnelAddress = this.tunnelAddress
        val size = listenPort
        val localAddress = this.localAddress
        val endpoint = this.endpoint
        val publicKey = this.publicKey
        val dns = this.dns
        val interfaze = c.k.a.t.b()
            .apply {
                a(tunnelAddress as CharSequence)
                b(dns)
                a(size)
                a(localAddress)
                d = keyPair
            }
            .a()
        val peerBuilder = u.b()
        // The peer is allowed all IPv4 destinations.
        peerBuilder.a("0.0.0.0/0" as CharSequence)
        peerBuilder.a(endpoint)
        try {
            peerBuilder.e = c.k.b.b.a(publicKey)
        } catch (e: KeyFormatException) {
            throw BadConfigException(
                BadConfigException.c_2.PEER,
                BadConfigException.a.PUBLIC_KEY,
                e
            )
        }
        val peer = peerBuilder.a()

        val configBuilder = c.k.a.p_2.b()
            .apply {
                b_3 = interfaze
                a_4.add(peer)
            }
        if (configBuilder.b_3 == null)
            throw IllegalArgumentException("An [Interface] section is required")
        val config = c.k.a.p_2(configBuilder, null)
        // The private key is kept out of the log
        q.a.a.c.a("WG Config:\n${config.a().lines().filterNot { it.trimStart().startsWith("PrivateKey", ignoreCase = true) }.joinToString("\n")}")
        return TunnelDescriptor(deviceName, config.a(), echoIp, echoPort, isP2p)
    }

    /**
     * Returns 0 when relay is not preferred or the candidate is P2P; otherwise the attribute
     * value, or 15 when absent; a non-numeric value throws NumberFormatException.
     */
    fun getTurnWait(relayPreferred: Boolean): Long =
        if (!relayPreferred || isP2p) 0L else turnWait?.value?.toLong() ?: 15L

    override fun toString(): String {
        // Keys, DNS and name are left out of the text.
        return "Candidate(tunnel = $tunnelAddress, local=[$localAddress]:$listenPort remote = $endpoint, P2P = $isP2p)"
    }

}
