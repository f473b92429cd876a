package app.network.di.state

import com.wireguard.config.BadConfigException
import com.wireguard.crypto.KeyFormatException
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.Locale

/**
 * Parses wg-quick text into a config; an [Interface] section is required, while [Peer] sections
 * may be absent or repeated.
 */
object WgQuickParser {
	fun parse(wgQuickString: String): c.k.a.p_2 {
		val reader = BufferedReader(InputStreamReader(ByteArrayInputStream(wgQuickString.toByteArray(Charsets.UTF_8))))
		val config = c.k.a.p_2.b()
		val interfaceLines = ArrayList<CharSequence>()
		val peerLines = ArrayList<CharSequence>()

		var inInterface = false
		var inPeer = false

		while (true) {
			val line = reader.readLine() ?: break
			// Everything after the first '#' is dropped, including a '#' inside a value.
			val comment = line.indexOf('#')
			val realLine = if (comment == -1) line else line.substring(0, comment)
			// Trimming removes spaces and control characters, so blank and comment-only lines are
			// skipped.
			val trimmedLine = realLine.trim { it <= ' ' }

			if (trimmedLine.isEmpty()) continue
			else if (trimmedLine.startsWith("[")) {
				// A new header ends the current peer; clearing keeps its lines from leaking into
				// the next [Peer].
				if (inPeer)
					config.a(peerLines).also { peerLines.clear() }

				// Header names match without regard to case; any other bracketed header throws
				// UNKNOWN_SECTION.
				if ("[Interface]".equals(trimmedLine, ignoreCase = true)) {
					inInterface = true
					inPeer = false
				} else if ("[Peer]".equals(trimmedLine, ignoreCase = true)) {
					inInterface = false
					inPeer = true
				} else
					throw BadConfigException(
						BadConfigException.c_2.CONFIG,
						BadConfigException.a.TOP_LEVEL,
						BadConfigException.b.UNKNOWN_SECTION,
						trimmedLine
					)
			}
			else if (inInterface)
				interfaceLines.add(trimmedLine)
			else if (inPeer)
				// Lines before the first header fall through to the UNKNOWN_SECTION error.
				peerLines.add(trimmedLine)
			else
				throw BadConfigException(
					BadConfigException.c_2.CONFIG,
					BadConfigException.a.TOP_LEVEL,
					BadConfigException.b.UNKNOWN_SECTION,
					trimmedLine
				)
		}

		// The last peer has no following header, so it is flushed here; input with no section at
		// all throws MISSING_SECTION.
		if (inPeer)
			config.a(peerLines)
		else if (!inInterface)
			throw BadConfigException(
				BadConfigException.c_2.CONFIG,
				BadConfigException.a.TOP_LEVEL,
				BadConfigException.b.MISSING_SECTION,
				null
			)

		val interfaceBuilder = c.k.a.t.b()
		for (attr in interfaceLines) {
			// An empty parse result is turned into the interface's own parse error
			val attribute = c.k.a.o_2.a(attr).a as c.k.a.o_2? ?: throw c.k.a.t.a(attr) as Throwable
			// Locale.ENGLISH keeps lowercasing independent of the device locale, so keys like
			// "PrivateKey" match in every locale.
			when (attribute.a.toLowerCase(Locale.ENGLISH)) {
				"privatekey" -> {
					try {
						interfaceBuilder.d = c.k.b.c_2(c.k.b.b.a(attribute.b))
					} catch (e: KeyFormatException) {
						throw BadConfigException(
							BadConfigException.c_2.INTERFACE,
							BadConfigException.a.PRIVATE_KEY,
							e
						)
					}
				}
				"listenport" -> {
					try {
						// A non-numeric port throws LISTEN_PORT with the raw value.
						interfaceBuilder.a(attribute.b.toInt())
					} catch (e: NumberFormatException) {
						throw BadConfigException(
							BadConfigException.c_2.INTERFACE,
							BadConfigException.a.LISTEN_PORT,
							attribute.b,
							e
						)
					}

				}
				"mtu" -> {
					try {
						val mtu = attribute.b.toInt()
						// Negative MTUs are rejected; zero is stored as i.a.o_2.b instead of a
						// wrapped value.
						if (mtu < 0)
							throw BadConfigException(
								BadConfigException.c_2.INTERFACE,
								BadConfigException.a.LISTEN_PORT,
								BadConfigException.b.INVALID_VALUE,
								mtu.toString()
							)
						interfaceBuilder.g = if (mtu == 0) i.a.o_2.b else i.a.o_2(mtu)
					} catch (e: NumberFormatException) {
						throw BadConfigException(
							BadConfigException.c_2.INTERFACE,
							BadConfigException.a.MTU,
							attribute.b,
							e
						)
					}

				}
				"listenaddress" -> interfaceBuilder.a(attribute.b)
				"excludedapplications" -> interfaceBuilder.c_4.addAll(h.a.y.d_2.a_5(c.k.a.o_2.b(attribute.b)))
				"address" -> interfaceBuilder.a(attribute.b as CharSequence)
				"dns" -> interfaceBuilder.b(attribute.b)
				else -> throw BadConfigException(
					BadConfigException.c_2.INTERFACE,
					BadConfigException.a.TOP_LEVEL,
					BadConfigException.b.UNKNOWN_ATTRIBUTE,
					attribute.a
				)
			}
		}

		config.b_3 = interfaceBuilder.a()
		if (config.b_3 == null)
			throw IllegalArgumentException("An [Interface] section is required")
		return c.k.a.p_2(config, null)
	}
}
