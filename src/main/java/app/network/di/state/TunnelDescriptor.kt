/*
 * Carries a built tunnel's name, wg-quick text and echo target; the Gson SerializedName
 * annotations set its snake_case JSON keys.
 */
package app.network.di.state

import com.google.gson.annotations.SerializedName

data class TunnelDescriptor(
    @field:SerializedName("device_name") val deviceName: String,
    @field:SerializedName("wg_config") val wgConfig: String,
    @field:SerializedName("echo_ip") val echoIp: String,
    @field:SerializedName("echo_port") val echoPort: Int,
    @field:SerializedName("is_p2p") val isP2p: Boolean
) {

    /**
     * Omits wgConfig and echoPort, so printing a descriptor never shows config text.
     */
    override fun toString(): String {
        return "${this::class.java.simpleName}(" +
                "device = $deviceName, " +
                "ip = $echoIp, " +
                "P2P = $isP2p" +
                ")"
    }
}
