/*
 * Binds a location and a server, so starting an upload through the manager's speedTest needs only
 * the size.
 */
package app.speedtest

import app.speedtest2.Server
import app.speedtest2.ServerLocation
import io.reactivex.Flowable

class UploadFunction(
    private val speedTestManager: SpeedTestManager,
    private val location: ServerLocation,
    private val server: Server
) : (Int) -> Flowable<Long> {
    override fun invoke(size: Int): Flowable<Long> = speedTestManager.speedTest.upload(location, server, size)
}
