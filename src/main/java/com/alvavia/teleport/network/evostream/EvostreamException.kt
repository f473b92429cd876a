/*
 * Base for evostream networking failures, carrying an optional message and cause.
 */
package com.alvavia.teleport.network.evostream

open class EvostreamException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
