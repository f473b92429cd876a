/*
 * Turns a client id response into a Single of String, which gives the client id on success and an
 * error otherwise.
 */
package app.teleport.api

import app.teleport.api.response.ClientIdResponse
import io.reactivex.Single

class ClientIdToSingle : (ClientIdResponse) -> Single<String> {

    override fun invoke(response: ClientIdResponse) = response.toSingle()

    companion object {
        val instance = ClientIdToSingle()
    }

}
