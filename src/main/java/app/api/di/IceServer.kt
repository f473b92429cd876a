/*
 * Gson-mapped ICE server entry that converts to and from WebRtcStun. A WebRtcStun holds one url,
 * so it is wrapped in a one-element array going in, and only the first url survives going back.
 * equals and hashCode are written by hand because data-class defaults treat arrays by reference.
 */
package app.api.di

import com.google.gson.annotations.SerializedName
import com.alvavia.evostream.WebRtcStun
import java.util.Arrays

data class IceServer(
    @SerializedName("username")
    val username: String?,
    @SerializedName("credential")
    val password: String?,
    @SerializedName("urls")
    val urls: Array<String>
) {
    constructor(stun: WebRtcStun): this(
        stun.username,
        stun.password,
        arrayOf(stun.url)
    )

    /**
     * Throws NoSuchElementException when urls is empty. Null credentials become empty strings.
     */
    fun toWebRtcStun() = WebRtcStun(
        urls.first(),
        username.orEmpty(),
        password.orEmpty()
    )

    // Compares the urls by content instead of by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IceServer

        if (username != other.username) return false
        if (password != other.password) return false
        if (!Arrays.equals(urls, other.urls)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = username?.hashCode() ?: 0
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + Arrays.hashCode(urls)
        return result
    }
}
