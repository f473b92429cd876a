/*
 * Pairs each server location with the Connecting state, as an Rx mapping function.
 */
package app.speedtest

import app.speedtest2.ServerLocation
import io.reactivex.functions.Function

object LocationToStartState : Function<ServerLocation, Pair<ServerLocation, SpeedTestState>> {

    override fun apply(location: ServerLocation) = Pair(location, SpeedTestState.Connecting)
}
