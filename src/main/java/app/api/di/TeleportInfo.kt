/*
 * ICE server list plus nomination mode, built by TeleportInfoFactory.
 */
package app.api.di

data class TeleportInfo(
    val iceServers: List<IceServer>,
    val legacyNomination: Boolean
)
