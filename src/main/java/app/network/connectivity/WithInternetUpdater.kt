/*
 * Returns a copy of each snapshot with hasInternet replaced; the other fields and the input stay
 * unchanged.
 */
package app.network.connectivity

import app.device.Result

class WithInternetUpdater(
        private val hasInternet: Result<Boolean>
) : (ConnectivityInfo) -> ConnectivityInfo {

    override fun invoke(data: ConnectivityInfo): ConnectivityInfo {
        return data.copy(hasInternet = hasInternet)
    }
}
