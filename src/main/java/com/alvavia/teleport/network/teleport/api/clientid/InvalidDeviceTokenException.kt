/*
 * fromMessage returns this for the invalid-token server text, and its fixed message replaces the
 * server's.
 */
package com.alvavia.teleport.network.teleport.api.clientid

import com.alvavia.teleport.network.teleport.api.TeleportApiException

class InvalidDeviceTokenException : TeleportApiException("Invalid or missing PIN code.")
