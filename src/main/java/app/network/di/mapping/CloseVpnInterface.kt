/*
 * Closes the VPN interface descriptor, then records in the service state that the interface is
 * closed.
 */
package app.network.di.mapping

import android.os.ParcelFileDescriptor
import com.alvavia.teleport.network.vpn.VpnService
import java.io.IOException
import timber.log.Timber

class CloseVpnInterface(
        private val service: VpnService
) : Function1<ParcelFileDescriptor, Unit> {

    override fun invoke(descriptor: ParcelFileDescriptor) = closeDescriptor(descriptor)

    private fun closeDescriptor(descriptor: ParcelFileDescriptor) {
        try {
            descriptor.close()
        } catch (e: IOException) {
            Timber.w(e, "Failed to close VPN interface")
        } finally {
            service.updateState(SetInterfaceClosedState)
        }

    }

}
