/*
 * Base exception for Teleport API errors, with a factory that turns a raw server message into a
 * typed exception. The factory needs an exact string match to pick a device-token subclass, and
 * each subclass uses its own fixed text in place of the server's message.
 */
package com.alvavia.teleport.network.teleport.api

import com.alvavia.teleport.network.teleport.api.clientid.InvalidDeviceTokenException
import com.alvavia.teleport.network.teleport.api.clientid.RevokedDeviceTokenException
import com.alvavia.teleport.network.teleport.api.clientid.UnknownDeviceTokenException

open class TeleportApiException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    companion object {

        /**
         * Any unmatched text, including null, becomes a plain TeleportApiException carrying that
         * message unchanged.
         */
        fun fromMessage(message: String?) = when (message) {
            "Invalid DeviceToken, Missing or Malformed" -> InvalidDeviceTokenException()
            "bad_token" -> RevokedDeviceTokenException()
            "Unknown deviceToken" -> UnknownDeviceTokenException()
            else -> TeleportApiException(message)
        }
    }
}
