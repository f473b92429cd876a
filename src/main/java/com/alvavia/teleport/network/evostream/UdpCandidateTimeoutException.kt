/*
 * Signals that no UDP candidates arrived, with a fixed message and no cause.
 */
package com.alvavia.teleport.network.evostream

class UdpCandidateTimeoutException : EvostreamException("Didn't receive any UDP candidates")
