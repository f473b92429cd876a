/*
 * Robolectric tests, run under AppTestRunner, that drive the app through AppDriver and read shared
 * state from the application component and AppPrefs. The first stores a router code and starts
 * VpnService with the saved client id. It waits for the published TunnelInfo to show a working
 * connection, checks the stored config, key pair, router platform and foreground notification,
 * then stops the service and checks the tunnel is torn down. The second checks the connectivity
 * monitor on a plain network and then a VPN network, and the rates computed from TrafficStats
 * totals.
 */
package com.alvavia.teleport.tunnel

import android.app.Notification
import app.device.Result
import app.di.component.AppComponent
import app.network.RouterPlatform
import app.network.connectivity.ConnectionSpeed
import app.network.di.mapping.TunnelInfo
import app.network.di.mapping.VpnState
import app.prefs.AppPrefs
import app.teleport.ping.ConnectionState
import com.alvavia.teleport.AppDriver
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.application.App
import com.alvavia.teleport.dashboard.storeCode
import com.alvavia.teleport.network.vpn.VpnService
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.ShadowVpnService

@RunWith(AppTestRunner::class)
class TunnelTest {
    private val component get() = App.getComponent() as AppComponent

    @Test
    fun vpnServiceConnectsToTheRouterAndStops() {
        val d = AppDriver()
        storeCode("AB124") // router "Cabin", protocol 97: legacy nomination
        var info = TunnelInfo()
        component.network.tunnelInfo.subscribe { info = it }
        // Makes VpnService.prepare return null, which Android uses to mean the user has already
        // allowed the app to run a VPN, so no consent screen stands in the way.
        ShadowVpnService.setPrepareResult(null)

        VpnService.start(AppPrefs.teleportClientId!!)
        d.until { info.isConnected && info.connectionState == ConnectionState.OK }
        assertEquals(listOf("Cabin", true, false), listOf(info.friendlyName, info.isP2P, info.wasAccessRevoked))
        assertNotNull(info.connectedAt)
        assertEquals(RouterPlatform.INSTANT, component.network.routerPlatformSubject.value)
        assertEquals("Cabin", AppPrefs.savedConfig!!.deviceName)
        assertNotNull(AppPrefs.keyPair)
        val notification: Notification = shadowOf(d.vpn).lastForegroundNotification
        assertEquals("CHANNEL_VPN", notification.channelId)

        // The interface is taken before stopping because d.vpn is null afterwards, and its
        // descriptor must still be checked once the service is gone.
        val vpnInterface = (d.vpn!!.state.vpnInterface as Result.Success).result
        VpnService.stop()
        d.settle()
        assertNull(d.vpn)
        assertFalse(vpnInterface.fileDescriptor.valid())
        assertEquals(VpnState.Disconnected(null), info.connectionProgress)
    }

    @Test
    fun connectivityMonitorReportsVpnInternetAndRates() {
        val d = AppDriver().launch()
        val monitor = component.connectivityMonitorProvider.get()
        d.until(5) { monitor.state.hasInternet == Result.success(true) }
        assertEquals(Result.success(false), monitor.state.isVpn)

        val probePort = System.getProperty("teleport.probe.port")
        // The finally puts the earlier property value back so the change does not outlast this
        // block.
        try {
            // ServerSocket(0) binds a free ephemeral port and use closes it at once, so nothing
            // listens on the port the property now names while the test waits for hasInternet to
            // turn false.
            System.setProperty("teleport.probe.port", ServerSocket(0).use { it.localPort }.toString())
            d.network(vpn = true).until(5) { monitor.state.hasInternet == Result.success(false) }
            assertEquals(Result.success(true), monitor.state.isVpn)
        } finally {
            System.setProperty("teleport.probe.port", probePort)
        }

        // Each rate spans two TrafficStats samples 500 ms apart.
        val rates = ArrayList<ConnectionSpeed>()
        // The baseline is set before subscribing, so the first samples see an unchanged total and
        // report 0 download; the total is raised only after one rate has arrived.
        ShadowTrafficStats.setTotalRxBytes(1000)
        val subscription = component.network.getNetworkRates().subscribe { rates += it }
        d.until(5) { rates.isNotEmpty() }
        ShadowTrafficStats.setTotalRxBytes(1000 + 12800)
        d.until(5) { rates.any { it.download != 0L } }
        subscription.dispose()
        // The first nonzero rate is the one whose two samples straddle the 12800-byte rise; upload
        // stays 0 because only the received total changes.
        assertEquals(ConnectionSpeed(102400, 0), rates.first { it.download != 0L })
    }
}
