/*
 * Keeps one PIN and its client id in AppPrefs; a lookup returns the client id only for that exact
 * PIN.
 */
package app.network.api.pin

import app.prefs.AppPrefs

class PinStore {

    fun findClientId(pin: String): String? {
        return if (pin == AppPrefs.teleportPin)
            AppPrefs.teleportClientId
        else
            null

    }

    fun clearPin() {
        savePin(null, null)
    }

    fun savePin(pin: String?, clientId: String?) {
        AppPrefs.teleportPin = pin
        // Clearing the PIN also drops the stored key pair.
        if (pin == null) {
            AppPrefs.keyPair = null
        }
        AppPrefs.teleportClientId = clientId
    }

}
