/*
 * fromMessage returns this for the "bad_token" server text, and its fixed message replaces the
 * server's.
 */
package com.alvavia.teleport.network.teleport.api.clientid

import com.alvavia.teleport.network.teleport.api.TeleportApiException

class RevokedDeviceTokenException : TeleportApiException("Client access was revoked.")
