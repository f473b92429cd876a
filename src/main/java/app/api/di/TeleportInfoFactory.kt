/*
 * For example, version 97 gives legacyNomination true and 98 gives false. TimeoutErrorMapper's
 * fallback version 0 also gives legacy.
 */
package app.api.di

object TeleportInfoFactory : (Array<IceServer>, RouterInfo) -> TeleportInfo {
    override fun invoke(iceServers: Array<IceServer>, routerInfo: RouterInfo) =
        TeleportInfo(
            iceServers.toList(),
            // Protocol versions below 98 use legacy nomination
            routerInfo.protocolVersion < 98
        )
}
