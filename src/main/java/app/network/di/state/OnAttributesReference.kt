/*
 * Exposes a WebRtcSession's onAttributes as a function value that forwards each attribute array to
 * the captured session.
 */
package app.network.di.state

import com.alvavia.evostream.WebRtcAttr

internal class OnAttributesReference(
    private val receiver: WebRtcSession
) : (Array<WebRtcAttr>) -> Unit {
    override fun invoke(attrs: Array<WebRtcAttr>) {
        with(WebRtcSession) {
            receiver.onAttributes(attrs)
        }
    }
}
