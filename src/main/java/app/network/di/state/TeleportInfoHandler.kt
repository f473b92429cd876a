package app.network.di.state

import app.api.di.TeleportInfo
import com.alvavia.teleport.common.Async

class TeleportInfoHandler(private val session: WebRtcSession) : (Async<TeleportInfo>) -> Unit {
	override fun invoke(result: Async<TeleportInfo>) {
		// with(WebRtcSession) brings the companion's extension onTeleportInfo into scope.
		with(WebRtcSession) {
			session.onTeleportInfo(result)
		}
	}

}
