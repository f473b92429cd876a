/*
 * Runs the dashboard through AppDriver against the servers in stubs.server and the app's VPN
 * service. The tests cover connecting with a code, turning the tunnel off and on, losing and
 * regaining the link, a revoked code, the menu and logout, the television layout, debug info, and
 * where the client's location comes from. storeCode fills AppPrefs as an earlier successful code
 * entry would, asking the Teleport API for a real client id, and connected() is the shared wait
 * condition. Tests that silence the echo server or make GeoIp fail turn them back on in a finally
 * block, because those switches are shared by every test.
 */
package com.alvavia.teleport.dashboard

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.device.Result
import app.di.component.AppComponent
import app.prefs.AppPrefs
import app.teleport.api.DeviceTokenApi
import app.teleport.ping.ConnectionState
import com.alvavia.teleport.AppDriver
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import com.alvavia.teleport.connect.ConnectActivity
import com.alvavia.teleport.debuginfo.DebugInfoActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.wireguard.android.backend.GoBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.server.EchoServer
import stubs.server.GeoIp

/**
 * A driver for a new app start. The driver keeps ProcessLifecycleOwner's activity counts from the
 * sandbox's earlier tests, so the app's process lifecycle (and with it the connectivity monitor)
 * would never start again; they are reset first.
 */

/** A code entered earlier: its client id from the Teleport API, notices accepted. */
fun storeCode(code: String) {
    // The client id comes from a blocking call to the device-token API, so the code must be one
    // the server knows.
    AppPrefs.teleportPin = code
    AppPrefs.teleportClientId = (App.getComponent() as AppComponent).deviceTokenApiProvider.get()
        .requestClientAccess(code, DeviceTokenApi.ClientHint("test")).blockingGet().clientId
    // Both notices are marked as seen, so a later launch does not stop on them.
    AppPrefs.dataNoticeWasAccepted = true
    AppPrefs.vpnPermissionWasExplained = true
}

fun AppDriver.connected() = activity is DashboardActivity && text(R.id.connected_text) == "You are connected"

@RunWith(AppTestRunner::class)
class DashboardTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stores the code before launching, then turns the tunnel on with the toggle and waits until
     * connected.
     */
    private fun connectedDashboard() = AppDriver().also { storeCode("AB123") }.launch()
        .click(R.id.toggle).until { connected() }

    @Test
    fun connectingWithACodeShowsTheTunnelOnTheDashboard() {
        // Clears earlier events so the last connect event read below comes from this run.
        FirebaseAnalytics.getInstance(app).loggedEvents.clear()
        val d = AppDriver().launch().click(R.id.primary_button).click(R.id.button).type(R.id.pin_input, "AB123")
            .until { view<View>(R.id.notice).isShown }.click(R.id.button)
            .until { connected() }
        assertTrue(d.view<CompoundButton>(R.id.toggle).run { isChecked && isShown })
        assertFalse(d.view<View>(R.id.enter_code_button).isShown)
        assertEquals("Home", d.text(R.id.router_name))
        // createdFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.router_hd, shadowOf(d.view<ImageView>(R.id.router_icon).drawable).createdFromResId)
        d.until { text(R.id.internet_location_name) == "Riga, LV" && text(R.id.client_location_name) == "Riga, LV" }
        d.until { text(R.id.download_rate) != "--" && text(R.id.connection_duration).isNotEmpty() }
        // The duration is read once and must change within 3 s, which shows that the counter is
        // ticking.
        val duration = d.text(R.id.connection_duration)
        d.until(3) { text(R.id.connection_duration) != duration }

        // The connection attempt is logged once both countries are known.
        val event = FirebaseAnalytics.getInstance(app).loggedEvents.last { it.name == "connect" }.params
        // connection_successful is logged as the number 1.
        assertEquals(listOf(1L, "p2p", "LV", "LV"), listOf("connection_successful", "connection_type", "connection_from", "connection_to").map { event.get(it) })
    }

    @Test
    fun toggleStopsTheVpnAndStartsItAgainAfterConsent() {
        val d = connectedDashboard()
        // The tunnel's interface and backend handle are kept so that, after the toggle, the test
        // can check that the file descriptor is closed and the handle is gone from GoBackend's
        // private tunnels set, which is read by reflection.
        val vpnInterface = (d.vpn!!.state.vpnInterface as Result.Success).result
        val handle = (d.vpn!!.state.wgHandle as Result.Success).result
        val keyPair = AppPrefs.keyPair

        d.click(R.id.toggle)
        assertEquals("You are disconnected", d.text(R.id.connected_text))
        assertFalse(d.view<CompoundButton>(R.id.toggle).isChecked || AppPrefs.shouldConnect)
        assertFalse(d.view<View>(R.id.connection_duration).isShown)
        assertEquals("--", d.text(R.id.download_rate))
        assertNull(d.vpn)
        assertFalse(vpnInterface.fileDescriptor.valid())
        assertFalse(handle in GoBackend::class.java.getDeclaredField("tunnels").apply { isAccessible = true }.get(null) as Set<*>)

        // A non-null prepare result makes VpnService report that consent is needed again; the
        // tunnel still comes back, and the stored key pair is reused.
        ShadowVpnService.setPrepareResult(Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"))
        d.click(R.id.toggle).until { connected() }
        assertTrue(AppPrefs.shouldConnect)
        assertEquals(keyPair, AppPrefs.keyPair)
    }

    @Test
    fun lostLinkShowsConnectingAndReconnects() {
        val d = connectedDashboard()
        val states = ArrayList<ConnectionState>()
        // Collects every connection state from the component's tunnel stream so the order can be
        // checked once the link reconnects.
        App.getComponent().network.tunnelInfo.subscribe { states += it.connectionState }
        val connectedAt = d.vpn!!.state.connectedAt
        try {
            // With the echo server silent the status turns to connecting, while the toggle stays
            // checked.
            EchoServer.setAnswering(false)
            d.until(10) { text(R.id.connected_text) == "You are connecting" }
            assertTrue(d.view<CompoundButton>(R.id.toggle).isChecked)
            // Not OK for 15 s: the pings count the link as lost and the service connects anew.
            d.until(20) { vpn!!.state.connectedAt.let { it != null && it != connectedAt } }
            // Ignoring everything before the first LOSING, the distinct states must be exactly
            // LOSING and then LOST.
            assertEquals(listOf(ConnectionState.LOSING, ConnectionState.LOST), states.distinct().dropWhile { it != ConnectionState.LOSING })
        } finally {
            EchoServer.setAnswering(true)
        }
        // Once answering resumes, the link must come back to OK with the dashboard connected.
        d.until(10) { states.last() == ConnectionState.OK && connected() }
    }

    @Test
    fun revokedCodeOffersANewCode() {
        val d = AppDriver()
        // The code is registered, stored as a working code and only then revoked, so the
        // revocation is found only when connecting.
        d.server.teleport().router("ZZ901", "Attic", "AFi-R", 98)
        storeCode("ZZ901")
        d.server.teleport().revoke("ZZ901")
        d.launch()
        d.click(R.id.toggle).until { text(R.id.connected_text) == "Access revoked" }
        // Revoked access makes the toggle INVISIBLE, so it keeps its space, and shows the
        // enter-code button instead.
        assertEquals(View.INVISIBLE, d.view<View>(R.id.toggle).visibility)
        assertTrue(d.view<View>(R.id.enter_code_button).isShown)

        d.click(R.id.enter_code_button)
        assertTrue(d.activity is ConnectActivity)
        // The elvis chain passes only when all three stored values are null.
        assertNull(AppPrefs.teleportPin ?: AppPrefs.teleportClientId ?: AppPrefs.keyPair)
        assertNull(d.vpn)
    }

    @Test
    fun dashboardLeavesOnlyWhenTheClientIdFails() {
        AppPrefs.teleportPin = "AB123"
        // A stored PIN without a client id is enough for the dashboard to obtain a client id and
        // stay open; with no PIN, launching the dashboard ends in ConnectActivity.
        val d = AppDriver().launch(Intent(app, DashboardActivity::class.java)).settle(1000)
        assertTrue((d.activity as DashboardActivity).vm.state.clientId is Result.Success)
        AppPrefs.teleportPin = null
        assertTrue(AppDriver().launch(Intent(app, DashboardActivity::class.java)).activity is ConnectActivity)
    }

    @Test
    fun menuOpensWebsiteNoticeAndLogsOut() {
        val d = connectedDashboard()
        d.click(R.id.nav_website)
        // The website item leaves the app; the driver's external list keeps the intents it
        // started.
        assertEquals("https://vendor.example/", d.external.last().dataString)

        d.click(R.id.nav_acknowledgements)
        assertEquals(app.getString(R.string.data_collection_title), d.text(R.id.title))
        d.click(R.id.button)
        assertFalse(d.view<View>(R.id.notice_view).isShown)

        // Back closes the notice first, then the drawer.
        val drawer = d.view<DrawerLayout>(R.id.drawer_layout)
        // The drawer is opened without animation while the notice shows. One back then closes only
        // the notice, and a second back closes the drawer without finishing the activity.
        d.click(R.id.nav_acknowledgements).apply { drawer.openDrawer(GravityCompat.START, false) }.back()
        assertTrue(!d.view<View>(R.id.notice_view).isShown && drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(d.back().activity.isFinishing)

        d.click(R.id.nav_logout)
        assertTrue(d.activity is ConnectActivity)
        assertNull(AppPrefs.teleportPin ?: AppPrefs.teleportClientId ?: AppPrefs.keyPair)
        assertNull(d.vpn)
    }

    @Test
    @Config(qualifiers = "television")
    fun televisionHasInlineDebugAndLogoutButtons() {
        val d = AppDriver().also { storeCode("AB123") }.launch()
        // The inline debug button is wired but kept hidden.
        assertTrue(d.view<View>(R.id.nav_logout).isShown && !d.view<View>(R.id.nav_debug_info).isShown)
        // The hidden debug button still opens DebugInfoActivity; back returns to the dashboard,
        // where logout clears the stored PIN and opens ConnectActivity.
        d.click(R.id.nav_debug_info)
        assertTrue(d.activity is DebugInfoActivity)
        d.back().click(R.id.nav_logout)
        assertTrue(d.activity is ConnectActivity)
        assertNull(AppPrefs.teleportPin)
    }

    @Test
    fun debugInfoShowsTheTunnelAndGoesBack() {
        val d = connectedDashboard().click(R.id.nav_debug_info)
        // The debug text shows the PIN, the router name and the connection type, one per line.
        assertEquals("Pin: AB123\nRouter: Home\nConnection: P2P", d.text(R.id.debug_text))
        // The action bar's home item returns to the dashboard.
        shadowOf(d.activity).clickMenuItem(android.R.id.home)
        assertTrue(d.settle().activity is DashboardActivity)
    }

    @Test
    fun clientLocationIsFetchedOffTheVpnAndKept() {
        // With the network reporting a VPN, the client's location is not looked up, even after 7
        // s.
        val d = AppDriver().also { storeCode("AB123") }.launch().network(vpn = true).settle(7000)
        assertNull(AppPrefs.clientIpInfo)
        try {
            // With both services down the location is unknown.
            GeoIp.setFailure(GeoIp.Failure.ERROR)
            System.setProperty("teleport.myip", "http://127.0.0.1:1/")
            d.network(vpn = false).until { AppPrefs.clientIpInfo?.isUnknown == true }
            // The primary service stalls past its 2 s timeout: the my-IP service answers.
            GeoIp.setFailure(GeoIp.Failure.STALL)
            // The my-IP address is set back to the value in the server's settings, so only the
            // primary service is failing now.
            System.setProperty("teleport.myip", d.server.settings()["teleport.myip"]!!)
            d.network(vpn = false).until { AppPrefs.clientIpInfo?.describe() == "LV" }
        } finally {
            GeoIp.setFailure(GeoIp.Failure.NONE)
        }
        // The next start shows the kept location at once.
        app.onCreate()
        assertEquals("LV", AppDriver().launch().text(R.id.client_location_name))
    }
}
