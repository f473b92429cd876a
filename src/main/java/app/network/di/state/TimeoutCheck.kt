/*
 * Fails the session with a TimeoutException when the timer fires, unless the state is a UiEffect
 * by then.
 */
package app.network.di.state

import app.mvi.state.UiEffect
import java.util.concurrent.TimeoutException

class TimeoutCheck(private val session: WebRtcSession) : () -> Unit {
	override fun invoke() {
		if (session.state !is UiEffect) {
			session.fail(TimeoutException())
		}
	}
}
