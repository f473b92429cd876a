/*
 * Device details, whose protocolVersion picks legacy nomination in TeleportInfoFactory.
 */
package app.api.di

data class RouterInfo(
        val protocolVersion: Int,
        val platform: String,
        val friendlyName: String
)
