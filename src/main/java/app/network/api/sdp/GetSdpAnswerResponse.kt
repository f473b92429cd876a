/*
 * Holds an SDP answer reply mapped by Gson and turns it into a Single: the answer on success,
 * otherwise an error built from the server message.
 */
package app.network.api.sdp

import com.google.gson.annotations.SerializedName
import com.alvavia.teleport.network.teleport.api.TeleportApiException
import io.reactivex.Single

data class GetSdpAnswerResponse(
        @field:SerializedName("answer") var answer: String,
        @field:SerializedName("success") var isSuccess: Boolean,
        @field:SerializedName("error") var errorMessage: String?
) {
    fun toSingle(): Single<String> {
        return if (isSuccess)
            Single.just(answer)
        else
            Single.error<String>(TeleportApiException.fromMessage(errorMessage))
    }
}
