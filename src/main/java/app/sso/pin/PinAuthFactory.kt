/*
 * Builds the SSO side by hand, and creating the SsoRequesterInitializer initializes the SSO
 * requester with the given Context.
 */
package app.sso.pin

import android.content.Context
import app.api.di.ClientIdRepository
import app.speedtest.SpeedTestManager
import app.sso.requester.SsoRequesterInitializer

class PinAuthFactory {

    fun createSsoRequesterInitializer(context: Context) = SsoRequesterInitializer(context)

    /**
     * Passes its arguments straight through, so each call builds a new PinAuth.
     */
    fun createPinAuth(
        ssoRequesterInitializer: SsoRequesterInitializer,
        teleport: ClientIdRepository,
        speedTestManager: SpeedTestManager
    ) = PinAuth(ssoRequesterInitializer, teleport, speedTestManager)
}
