/*
 * Builds connectivity objects: gets the system ConnectivityManager and creates a new monitor from
 * it and a Lifecycle on each call.
 */
package app.network.connectivity

import android.content.Context
import android.net.ConnectivityManager
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor
import androidx.lifecycle.Lifecycle

class ConnectivityModule {
    fun createMonitor(lifecycle: Lifecycle, manager: ConnectivityManager)
            = ConnectivityMonitor(lifecycle, manager)

    /**
     * The cast throws if the system service lookup returns null.
     */
    fun getConnectivityManager(context: Context): ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
