package app.speedtest

import com.example.speedtest.location.ServerLocation
import io.reactivex.functions.Function

/**
 * Keeps the location next to Connecting so later steps still have it.
 */
object TokenToStartState : Function<ServerLocation, Pair<ServerLocation, SpeedTestState>> {

    override fun apply(token: ServerLocation) = Pair(token, SpeedTestState.Connecting)
}
