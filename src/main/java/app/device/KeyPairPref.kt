package app.device

import android.content.SharedPreferences
import app.prefs.BasePref
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair

class KeyPairPref(preferences: () -> SharedPreferences,
                  key: String) : BasePref<KeyPair?>(
        preferences, key
) {

    /**
     * A null key pair serializes to null; only the private key is stored.
     */
    override fun serialize(value: KeyPair?): String? {
        return value?.privateKey?.toBase64()
    }

    override fun deserialize(value: String?): KeyPair? {
        // A missing stored value reads back as null, not as a key pair.
        return if (value != null) {
            KeyPair(Key.fromBase64(value))
        } else {
            null
        }
    }
}
