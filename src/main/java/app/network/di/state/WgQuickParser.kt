/*
 * Parses wg-quick text into a Config. Each line loses its # comment and surrounding whitespace;
 * two flags track whether the current section is [Interface] or [Peer]. Peer lines go to
 * Config.Builder.parsePeer at each following header and at end of input. Interface lines are
 * gathered over the whole text and only afterwards applied to one Interface.Builder, matched by
 * lower-cased key. Unknown headers, lines before any header, text with no section, unknown
 * interface keys and bad values all throw BadConfigException.
 */
package app.network.di.state

import com.wireguard.config.Attribute
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import com.wireguard.config.Interface
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyFormatException
import com.wireguard.crypto.KeyPair
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.Locale

object WgQuickParser {
	fun parse(wgQuickString: String): Config {
		// readLine splits on \n, \r or \r\n and returns null at end, which ends the loop.
		val reader = BufferedReader(InputStreamReader(ByteArrayInputStream(wgQuickString.toByteArray(Charsets.UTF_8))))
		val config = Config.Builder()
		// interfaceLines is never cleared, so attributes from repeated [Interface] sections all go
		// into one builder.
		val interfaceLines = ArrayList<CharSequence>()
		val peerLines = ArrayList<CharSequence>()

		var inInterface = false
		var inPeer = false

		while (true) {
			val line = reader.readLine() ?: break
			val comment = line.indexOf('#')
			// Everything after the first '#' is dropped, e.g. "MTU = 1420 # note" becomes "MTU =
			// 1420".
			val realLine = if (comment == -1) line else line.substring(0, comment)
			// The predicate strips control characters as well as spaces.
			val trimmedLine = realLine.trim { it <= ' ' }

			if (trimmedLine.isEmpty()) continue
			else if (trimmedLine.startsWith("[")) {
				// The previous peer is flushed before the flags change, so each [Peer] section
				// becomes its own peer.
				if (inPeer)
					config.parsePeer(peerLines).also { peerLines.clear() }

				// Headers compare case-insensitively, so "[peer]" is accepted, but any text beside
				// the brackets makes it unknown.
				if ("[Interface]".equals(trimmedLine, ignoreCase = true)) {
					inInterface = true
					inPeer = false
				} else if ("[Peer]".equals(trimmedLine, ignoreCase = true)) {
					inInterface = false
					inPeer = true
				} else
					throw BadConfigException(
						BadConfigException.Section.CONFIG,
						BadConfigException.Location.TOP_LEVEL,
						BadConfigException.Reason.UNKNOWN_SECTION,
						trimmedLine
					)
			}
			else if (inInterface)
				interfaceLines.add(trimmedLine)
			else if (inPeer)
				// A line before any header sets neither flag and falls to the UNKNOWN_SECTION
				// throw.
				peerLines.add(trimmedLine)
			else
				throw BadConfigException(
					BadConfigException.Section.CONFIG,
					BadConfigException.Location.TOP_LEVEL,
					BadConfigException.Reason.UNKNOWN_SECTION,
					trimmedLine
				)
		}

		// The last peer has no header after it, so it is flushed here; text with no header at all
		// reaches MISSING_SECTION.
		if (inPeer)
			config.parsePeer(peerLines)
		else if (!inInterface)
			throw BadConfigException(
				BadConfigException.Section.CONFIG,
				BadConfigException.Location.TOP_LEVEL,
				BadConfigException.Reason.MISSING_SECTION,
				null
			)

		val interfaceBuilder = Interface.Builder()
		for (attr in interfaceLines) {
			// An empty parse result is turned into the interface's own parse error
			val attribute = Attribute.parse(attr).orElse(null) ?: throw BadConfigException(
				BadConfigException.Section.INTERFACE,
				BadConfigException.Location.TOP_LEVEL,
				BadConfigException.Reason.SYNTAX_ERROR,
				attr
			)
			// Locale.ENGLISH keeps lower-casing independent of the device locale, so "PrivateKey"
			// and "PRIVATEKEY" both match "privatekey".
			when (attribute.key.toLowerCase(Locale.ENGLISH)) {
				"privatekey" -> {
					try {
						// The key pair is built from the private key alone.
						interfaceBuilder.setKeyPair(KeyPair(Key.fromBase64(attribute.value)))
					} catch (e: KeyFormatException) {
						throw BadConfigException(
							BadConfigException.Section.INTERFACE,
							BadConfigException.Location.PRIVATE_KEY,
							e
						)
					}
				}
				"listenport" -> {
					try {
						// Only non-numeric text fails here; the value's range is not checked at
						// this point.
						interfaceBuilder.setListenPort(attribute.value.toInt())
					} catch (e: NumberFormatException) {
						throw BadConfigException(
							BadConfigException.Section.INTERFACE,
							BadConfigException.Location.LISTEN_PORT,
							attribute.value,
							e
						)
					}

				}
				"mtu" -> {
					try {
						val mtu = attribute.value.toInt()
						// Negative MTUs are rejected; zero leaves the MTU unset.
						if (mtu < 0)
							throw BadConfigException(
								BadConfigException.Section.INTERFACE,
								BadConfigException.Location.MTU,
								BadConfigException.Reason.INVALID_VALUE,
								mtu.toString()
							)
						if (mtu != 0) interfaceBuilder.setMtu(mtu)
					} catch (e: NumberFormatException) {
						throw BadConfigException(
							BadConfigException.Section.INTERFACE,
							BadConfigException.Location.MTU,
							attribute.value,
							e
						)
					}

				}
				"listenaddress" -> interfaceBuilder.setListenAddress(attribute.value)
				"excludedapplications" -> interfaceBuilder.excludeApplications(Attribute.split(attribute.value).asList())
				"address" -> interfaceBuilder.parseAddresses(attribute.value)
				"dns" -> interfaceBuilder.parseDnsServers(attribute.value)
				else -> throw BadConfigException(
					BadConfigException.Section.INTERFACE,
					BadConfigException.Location.TOP_LEVEL,
					BadConfigException.Reason.UNKNOWN_ATTRIBUTE,
					attribute.key
				)
			}
		}

		// Peers were already added inside the loop; the interface is attached last, just before
		// build().
		config.setInterface(interfaceBuilder.build())
		return config.build()
	}
}
