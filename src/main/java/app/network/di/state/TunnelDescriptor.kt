package app.network.di.state

data class TunnelDescriptor(
    @field:c.f.c.b0.c_2("device_name") val deviceName: String,
    @field:c.f.c.b0.c_2("wg_config") val wgConfig: String,
    @field:c.f.c.b0.c_2("echo_ip") val echoIp: String,
    @field:c.f.c.b0.c_2("echo_port") val echoPort: Int,
    @field:c.f.c.b0.c_2("is_p2p") val isP2p: Boolean
) {

    /**
     * wgConfig is left out because it holds the PrivateKey line.
     */
    override fun toString(): String {
        return "${this::class.java.simpleName}(" +
                "device = $deviceName, " +
                "ip = $echoIp, " +
                "P2P = $isP2p" +
                ")"
    }
}
