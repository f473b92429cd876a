/*
 * Signals a failure to open the NAT traversal connection and can wrap the cause.
 */
package com.alvavia.teleport.network.evostream

class FailedToOpenConnectionException(cause: Throwable? = null) : EvostreamException("Failed to open NAT traversal connection", cause)
