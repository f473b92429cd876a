/*
 * Turns an ICE servers response into a Single of an IceServer array through the response's
 * toSingle, and the companion keeps one shared instance.
 */
package app.teleport.api

import app.api.di.IceServer
import app.network.api.servers.GetIceServersResponse
import io.reactivex.Single

class IceConfigToSingle : (GetIceServersResponse) -> Single<Array<IceServer>> {

    override fun invoke(response: GetIceServersResponse) = response.toSingle()

    companion object {
        val instance = IceConfigToSingle()
    }

}
