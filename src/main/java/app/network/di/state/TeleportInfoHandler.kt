/*
 * Passes the teleport info result requested in start to the session's onTeleportInfo.
 */
package app.network.di.state

import app.api.di.TeleportInfo
import app.device.Result

class TeleportInfoHandler(private val session: WebRtcSession) : (Result<TeleportInfo>) -> Unit {
	override fun invoke(result: Result<TeleportInfo>) {
		with(WebRtcSession) {
			session.onTeleportInfo(result)
		}
	}

}
