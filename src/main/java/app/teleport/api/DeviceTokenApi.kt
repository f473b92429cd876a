/*
 * Declares the Retrofit endpoints that take a device token. Each is a POST that sends the token in
 * the X-DEVICETOKEN header and returns one RxJava Single of its response. Gson serializes the
 * nested request bodies: a client hint, and an SDP offer with the ICE servers built from STUN
 * entries.
 */
package app.teleport.api

import app.api.di.IceServer
import app.network.api.servers.GetIceServersResponse
import app.network.api.sdp.GetSdpAnswerResponse
import app.teleport.api.response.ClientIdResponse
import app.teleport.api.response.DeviceInfoResponse
import com.google.gson.annotations.SerializedName
import com.alvavia.evostream.WebRtcStun
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import java.util.Arrays

interface DeviceTokenApi {

    @POST("deviceToken/mlIceConfig")
    fun getIceConfig(@Header("X-DEVICETOKEN") token: String): Single<GetIceServersResponse>

    @POST("deviceToken/mlRequestClientAccess")
    fun requestClientAccess(@Header("X-DEVICETOKEN") token: String, @Body hint: ClientHint): Single<ClientIdResponse>

    @POST("deviceToken/mlClientConnect")
    fun connectClient(@Header("X-DEVICETOKEN") token: String, @Body offer: Offer): Single<GetSdpAnswerResponse>

    @POST("deviceToken/mlGetDeviceInfo")
    fun getDeviceInfo(@Header("X-DEVICETOKEN") token: String): Single<DeviceInfoResponse>

    data class ClientHint(@SerializedName("client_hint") val clientHint: String)

    /**
     * The stuns parameter is not a property, so the body holds only the offer string and the
     * derived iceServers array.
     */
    class Offer(@SerializedName("offer") val sdpOffer: String, stuns: Array<WebRtcStun>) {

        // Built once at construction, with one IceServer per WebRtcStun in the same order, so an
        // empty stuns array gives an empty iceServers array.
        @SerializedName("iceServers") val iceServers: Array<IceServer> = stuns.map(::IceServer).toTypedArray()

        // Compares the arrays by contents with Arrays.equals, because array equality in Kotlin is
        // identity. Two offers with the same SDP and equal ICE servers in the same order are
        // therefore equal.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Offer

            if (sdpOffer != other.sdpOffer) return false
            if (!Arrays.equals(iceServers, other.iceServers)) return false

            return true
        }

        // Uses Arrays.hashCode, so offers that are equal under equals also share a hash code.
        override fun hashCode(): Int {
            var result = sdpOffer.hashCode()
            result = 31 * result + Arrays.hashCode(iceServers)
            return result
        }

        // Arrays.toString prints each ICE server rather than the array's identity hash.
        override fun toString(): String {
            return "Offer(sdpOffer=$sdpOffer, iceServers=${Arrays.toString(iceServers)})"
        }

    }

}
