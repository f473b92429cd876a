/*
 * Turns an SDP answer response into a Single of String through the response's own toSingle, and
 * the companion holds one shared instance.
 */
package app.teleport.api

import app.network.api.sdp.GetSdpAnswerResponse
import io.reactivex.Single

class ClientConnectToSingle : (GetSdpAnswerResponse) -> Single<String> {

    override fun invoke(response: GetSdpAnswerResponse) = response.toSingle()

    companion object {
        val instance = ClientConnectToSingle()
    }

}
