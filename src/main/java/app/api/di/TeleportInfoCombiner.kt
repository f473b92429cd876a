/*
 * Zips an ICE server Result and a router info Result into one TeleportInfo Result, by flatMapping
 * the servers through an ApplyFunction over routerInfo and TeleportInfoFactory.
 */
package app.api.di

import app.device.ApplyFunction
import app.device.Result
import io.reactivex.functions.BiFunction

object TeleportInfoCombiner :
    BiFunction<Result<Array<IceServer>>, Result<RouterInfo>, Result<TeleportInfo>> {
    override fun apply(iceServers: Result<Array<IceServer>>, routerInfo: Result<RouterInfo>) =
        iceServers.flatMap(
            ApplyFunction(
                routerInfo,
                TeleportInfoFactory
            )
        )
}
