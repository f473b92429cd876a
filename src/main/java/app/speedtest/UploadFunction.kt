package app.speedtest

import app.speedtest2.location.ServerLocation
import app.speedtest2.server.Server

/**
 * Binds the location and the server, so only the Int argument changes between upload calls.
 */
class UploadFunction(
    private val speedTestManager: SpeedTestManager,
    private val token: ServerLocation,
    private val server: Server
) : (Int) -> h.a.d_2<Long> {
    override fun invoke(i: Int): h.a.d_2<Long> = speedTestManager.speedTest.upload(token, server, i)
}
