/*
 * Holds the Gson-parsed reply to a client access request and turns it into a Single.
 */
package app.teleport.api.response

import com.google.gson.annotations.SerializedName
import com.alvavia.teleport.network.teleport.api.TeleportApiException
import io.reactivex.Single

data class ClientIdResponse(
    @SerializedName("client_id")
    var clientId: String,

    @SerializedName("success")
    var success: Boolean = false,

    @SerializedName("error")
    var errorMessage: String
) {

    /**
     * On success this emits the client id. Otherwise the error message is passed to
     * TeleportApiException.fromMessage, and the Single fails with its result.
     */
    fun toSingle(): Single<String> = when {
        success -> Single.just(clientId)
        else -> Single.error(TeleportApiException.fromMessage(errorMessage))
    }

    override fun toString() =
        "GetClientIdResponse(clientId=$clientId, isSuccess=$success, errorMessage=$errorMessage)"

}
