package app.network.di.state

import app.prefs.AppPrefs
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import java.security.SecureRandom

class ClientKeyReducer(
	private val teleportClientId: String
): (ConnectionState) -> ConnectionState.GettingTeleportInfo {

	/**
	 * Byte 31 is written, so Key.Encoding.BINARY.length must be at least 32.
	 */
	private fun generateNewKeyPair(): KeyPair {
		// A Curve25519 private key must be "clamped": random bytes with the 3 lowest bits and the highest bit cleared and the second highest bit set
		val secureRandom = SecureRandom()
		val bytes = ByteArray(Key.Encoding.BINARY.length)
		secureRandom.nextBytes(bytes)
		bytes[0] = (bytes[0].toInt() and 0xf8).toByte() // Clear the 3 least significant bits
		bytes[31] = (bytes[31].toInt() and 0x7f).toByte() // Clear the most significant bit
		bytes[31] = (bytes[31].toInt() or 0x40).toByte() // Set the second most significant bit
		return KeyPair(Key(bytes))
	}

	/**
	 * The stored key pair is reused across sessions. A new one is generated and saved only when
	 * none is stored.
	 */
	override fun invoke(current: ConnectionState): ConnectionState.GettingTeleportInfo {
		return ConnectionState.GettingTeleportInfo(
			clientId = teleportClientId,
			keyPair = AppPrefs.keyPair ?: generateNewKeyPair().also { AppPrefs.keyPair = it }
		)
	}
}
