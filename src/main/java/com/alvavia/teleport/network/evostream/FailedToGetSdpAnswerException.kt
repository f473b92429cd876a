/*
 * Signals a failure to obtain the SDP answer and can wrap the cause.
 */
package com.alvavia.teleport.network.evostream

class FailedToGetSdpAnswerException(cause: Throwable? = null) : EvostreamException("Failed to get SDP answer", cause)
