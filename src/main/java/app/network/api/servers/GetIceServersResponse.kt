/*
 * Holds an ICE server list reply mapped by Gson and turns it into a Single of the servers or an
 * error built from the server message. It overrides equals and hashCode because the data class
 * defaults would compare the array by reference.
 */
package app.network.api.servers

import app.api.di.IceServer
import com.google.gson.annotations.SerializedName
import com.alvavia.teleport.network.teleport.api.TeleportApiException
import io.reactivex.Single

data class GetIceServersResponse(
        @field:SerializedName("success") var isSuccess: Boolean,
        @field:SerializedName("error") var errorMessage: String?,
        @field:SerializedName("servers") var iceServers: Array<IceServer>?
) {
    fun toSingle(): Single<Array<IceServer>> {
        return if (isSuccess)
            // Success assumes that the servers field is present.
            Single.just<Array<IceServer>>(iceServers!!)
        else
            Single.error<Array<IceServer>>(TeleportApiException.fromMessage(errorMessage))
    }

    // Arrays are compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GetIceServersResponse

        if (isSuccess != other.isSuccess) return false
        if (errorMessage != other.errorMessage) return false
        // Copied to a local so that the null check smart-casts on a mutable property.
        val servers = iceServers
        if (servers != null) {
            val otherServers = other.iceServers ?: return false
            if (!servers.contentEquals(otherServers)) return false
        } else if (other.iceServers != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isSuccess.hashCode()
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        // Uses contentHashCode to stay consistent with the contentEquals check in equals.
        result = 31 * result + (iceServers?.contentHashCode() ?: 0)
        return result
    }
}
