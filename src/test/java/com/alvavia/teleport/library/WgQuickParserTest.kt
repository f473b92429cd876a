/*
 * Checks WgQuickParser on wg-quick text: a full config with an interface, two peers and most
 * attributes, and one malformed text for each BadConfigException case checked. Keys are built from
 * seeded byte arrays, so each one is a valid 32-byte key whose base64 form the test can compare.
 */
package com.alvavia.teleport.library

import app.network.di.state.WgQuickParser
import com.wireguard.config.BadConfigException
import com.wireguard.config.BadConfigException.Location
import com.wireguard.config.BadConfigException.Reason
import com.wireguard.config.BadConfigException.Section
import com.wireguard.crypto.Key
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test

class WgQuickParserTest {

    /**
     * Each seed gives a different key, so the peers can be told apart by public key.
     */
    private fun key(seed: Int) = Key(ByteArray(32) { (it + seed).toByte() }).toBase64()

    private val privateKey = "PrivateKey = ${key(1)}"

    @Test
    fun fullConfigRoundTripsThroughItsWgQuickText() {
        // The text mixes upper and lower case in section and attribute names, and includes a
        // comment line, a trailing comment, a blank line and comma lists with spaces; all of these
        // parse.
        val config = WgQuickParser.parse(
            """
            # tunnel to the router
            [interface]
            $privateKey
            ListenPort = 51820   # fixed port
            ListenAddress = 10.9.0.2

            mtu = 1420
            Address = 10.9.0.2/32, fd00::2/128
            DNS = 10.9.0.1, fd00::1
            ExcludedApplications = com.example.a, com.example.b
            [Peer]
            PublicKey = ${key(2)}
            AllowedIPs = 0.0.0.0/0, ::/0
            Endpoint = 192.0.2.1:51820
            PersistentKeepalive = 25
            [PEER]
            PublicKey = ${key(3)}
            AllowedIPs = 10.9.0.0/24
            """.trimIndent()
        )

        val tunnel = config.`interface`
        assertEquals(51820, tunnel.listenPort.get())
        assertEquals("10.9.0.2", tunnel.listenAddress.get())
        assertEquals(1420, tunnel.mtu.get())
        // Addresses come back in the library's string form, so the IPv6 address is written out in
        // full.
        assertEquals(listOf("10.9.0.2/32", "fd00:0:0:0:0:0:0:2/128"), tunnel.addresses.map { it.toString() })
        assertEquals(2, tunnel.dnsServers.size)
        assertEquals(listOf("com.example.a", "com.example.b"), tunnel.excludedApplications)
        assertEquals(listOf(key(2), key(3)), config.peers.map { it.publicKey.toBase64() })
        // Peers keep their order, and each peer keeps every entry of its allowed-ips list.
        assertEquals(listOf(2, 1), config.peers.map { it.allowedIps.size })
        assertEquals(25, config.peers[0].persistentKeepalive.get())
        // Writing the config back to wg-quick text and parsing it again gives an equal config.
        assertEquals(config, WgQuickParser.parse(config.toWgQuickString()))

        // An MTU of zero leaves it unset.
        assertFalse(WgQuickParser.parse("[Interface]\n$privateKey\nMTU = 0").`interface`.mtu.isPresent)
    }

    @Test
    fun eachFaultGivesItsBadConfigException() {
        fun assertBad(text: String, section: Section, location: Location, reason: Reason, culprit: String?) {
            try {
                WgQuickParser.parse(text)
                fail("parsed: $text")
            } catch (e: BadConfigException) {
                assertEquals(text, listOf(section, location, reason, culprit), listOf(e.section, e.location, e.reason, e.text?.toString()))
            }
        }
        // Each fault is reported with its section, location, reason and offending text. An
        // attribute before any section counts as an unknown section at the top level, text with no
        // section is a missing section, and a bad key carries no text.
        assertBad("[Interface]\n$privateKey\n[Tunnel]", Section.CONFIG, Location.TOP_LEVEL, Reason.UNKNOWN_SECTION, "[Tunnel]")
        assertBad("$privateKey\n[Interface]", Section.CONFIG, Location.TOP_LEVEL, Reason.UNKNOWN_SECTION, privateKey)
        assertBad("# nothing but a comment\n\n", Section.CONFIG, Location.TOP_LEVEL, Reason.MISSING_SECTION, null)
        assertBad("[Interface]\nPrivateKey = not-a-key", Section.INTERFACE, Location.PRIVATE_KEY, Reason.INVALID_KEY, null)
        // A number that does not parse gives INVALID_NUMBER, while a negative MTU parses and is
        // rejected as INVALID_VALUE.
        assertBad("[Interface]\n$privateKey\nListenPort = 51k", Section.INTERFACE, Location.LISTEN_PORT, Reason.INVALID_NUMBER, "51k")
        assertBad("[Interface]\n$privateKey\nMTU = big", Section.INTERFACE, Location.MTU, Reason.INVALID_NUMBER, "big")
        assertBad("[Interface]\n$privateKey\nMTU = -1", Section.INTERFACE, Location.MTU, Reason.INVALID_VALUE, "-1")
        // An unknown attribute reports only its name; a line without an equals sign is a syntax
        // error that reports the whole line.
        assertBad("[Interface]\n$privateKey\nColour = blue", Section.INTERFACE, Location.TOP_LEVEL, Reason.UNKNOWN_ATTRIBUTE, "Colour")
        assertBad("[Interface]\n$privateKey\nno equals sign", Section.INTERFACE, Location.TOP_LEVEL, Reason.SYNTAX_ERROR, "no equals sign")
    }
}
