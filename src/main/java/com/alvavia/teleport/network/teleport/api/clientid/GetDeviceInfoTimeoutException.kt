/*
 * API exception for a device-info request timeout, with a fixed message and no cause.
 */
package com.alvavia.teleport.network.teleport.api.clientid

import com.alvavia.teleport.network.teleport.api.TeleportApiException

class GetDeviceInfoTimeoutException : TeleportApiException("mlGetDeviceInfo timeout.")
