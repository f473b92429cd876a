/*
 * Signals a candidate creation failure, with a fixed message and no cause.
 */
package com.alvavia.teleport.network.evostream

class FailedToCreateCandidateException : EvostreamException("Failed to create candidate")
