/*
 * Signals a local SDP creation failure and can wrap the underlying cause.
 */
package com.alvavia.teleport.network.evostream

class FailedToCreateLocalSdpException(cause: Throwable? = null) : EvostreamException("Failed to create local SDP", cause)
