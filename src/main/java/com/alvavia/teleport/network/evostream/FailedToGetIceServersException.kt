/*
 * Signals a failure to fetch ICE servers and can wrap the underlying cause.
 */
package com.alvavia.teleport.network.evostream

class FailedToGetIceServersException(cause: Throwable? = null) : EvostreamException("Failed to get ICE servers", cause)
