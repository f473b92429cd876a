/*
 * Builds a fresh WebRtcSession around the given repository on every call.
 */
package app.network.di.state

import app.api.di.ClientIdRepository

class SessionFactory {
    fun createSession(teleport: ClientIdRepository) : WebRtcSession
        = WebRtcSession(teleport)

}
