package app.speedtest

import app.speedtest2.ServerLocation
import io.reactivex.functions.Function

/**
 * Keeps the location next to Connecting so later steps still have it.
 */
object TokenToStartState : Function<ServerLocation, Pair<ServerLocation, SpeedTestState>> {

    override fun apply(token: ServerLocation) = Pair(token, SpeedTestState.Connecting)
}
