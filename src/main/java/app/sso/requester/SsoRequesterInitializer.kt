/*
 * Constructing an instance initializes the SSORequester with the given Context, and the Context is
 * not kept.
 */
package app.sso.requester

import android.content.Context
import com.alvavia.ssoandroidconsumer.rtc.SSORequester

class SsoRequesterInitializer internal constructor(
    context: Context
) {

    init {
        SSORequester.initializeRequester(context)
    }
}
