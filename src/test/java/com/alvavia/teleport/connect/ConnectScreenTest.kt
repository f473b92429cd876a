/*
 * Drives the connect screens through AppDriver: the welcome and data notice, PIN entry, failed and
 * retried connections, the VPN profile consent, the deep link that logs in with a code, and the
 * share and store links. Each AppDriver launch starts the app anew, while the servers and AppPrefs
 * persist, so a test that may leave the VPN running records its driver in the driver field, and
 * the @After method stops the service. The helper extensions each return the driver, so one chain
 * can walk several screens and check what each one shows.
 */
package com.alvavia.teleport.connect

import android.content.Intent
import android.text.Spanned
import android.widget.TextView
import app.connect.listeners.ActionSpan
import app.network.di.state.TunnelDescriptor
import app.prefs.AppPrefs
import com.alvavia.teleport.AppDriver
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.R
import com.alvavia.teleport.dashboard.DashboardActivity
import com.alvavia.teleport.network.vpn.VpnService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowVpnService

@RunWith(AppTestRunner::class)
class ConnectScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null means stopVpn has nothing to stop.
     */
    private var driver: AppDriver? = null

    @After
    fun stopVpn() {
        // Stops the service only if this driver saw a VPN, then settles for 100 ms so the stop is
        // handled before the next test.
        driver?.takeIf { it.vpn != null }?.apply { VpnService.stop(); settle(100) }
    }

    /**
     * Compares the view's text with the string resource and returns the driver, so checks can be
     * chained.
     */
    private fun AppDriver.shows(id: Int, string: Int) = apply { assertEquals(app.getString(string), text(id)) }

    private fun AppDriver.showsWelcome() = shows(R.id.header, R.string.welcome)
        .shows(R.id.description, R.string.teleport_allows_you).shows(R.id.primary_button, R.string.lets_get_started)

    /**
     * Launches, presses start on the welcome and agrees on the data notice, ending on PIN entry;
     * the driver is recorded for cleanup.
     */
    private fun toPinEntry() = AppDriver().launch().click(R.id.primary_button).click(R.id.button).also { driver = it }

    /**
     * Waits first for the dashboard and then for the VPN service to hold a client id, and requires
     * that id to equal the one in AppPrefs.
     */
    private fun AppDriver.reachesDashboard() = until { activity is DashboardActivity }.until { vpn?.state?.clientId != null }
        .apply { assertEquals(AppPrefs.teleportClientId, vpn!!.state.clientId) }

    @Test
    fun welcomeThenDataNoticeAndBackToWelcome() {
        val driver = AppDriver().launch().showsWelcome()
        // Back from the data notice returns to the welcome. Once the notice has been agreed to,
        // the primary button skips it and opens PIN entry, and back from there still shows the
        // welcome.
        driver.click(R.id.primary_button).shows(R.id.title, R.string.data_collection_title)
            .shows(R.id.button, R.string.agree_and_continue)
        driver.back().showsWelcome()
        driver.click(R.id.primary_button).click(R.id.button).shows(R.id.header, R.string.enter_code)
        driver.back().showsWelcome()
        driver.click(R.id.primary_button).shows(R.id.header, R.string.enter_code)
    }

    @Test
    fun pinEntryTakesTwoLettersThenThreeDigits() {
        val driver = toPinEntry()
        // Lower case is turned to upper case and a partial code stays in the field; a digit where
        // a letter is due is dropped, so typing "A1" leaves "A".
        driver.type(R.id.pin_input, "ab12")
        assertEquals("AB12", driver.text(R.id.pin_input))
        driver.view<TextView>(R.id.pin_input).text = ""
        driver.type(R.id.pin_input, "A1").shows(R.id.header, R.string.enter_code)
        assertEquals("A", driver.text(R.id.pin_input))
        // A full code is submitted; one the server does not know comes back as an empty input.
        driver.type(R.id.pin_input, "B999").until { text(R.id.description) == "Unknown PIN code." }
        // Back from the failure returns to PIN entry with the field emptied.
        driver.back().shows(R.id.header, R.string.enter_code)
        assertEquals("", driver.text(R.id.pin_input))
        // Once a code was submitted, back from pin entry leaves the app instead of showing the welcome.
        val screen = driver.activity
        driver.back()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun connectByCodeShowsErrorsNoticeConsentAndDashboard() {
        val driver = toPinEntry()
        // Records the header each time the view model emits a state, so the brief connecting
        // header can be checked afterwards.
        val headers = ArrayList<String>()
        (driver.activity as ConnectActivity).vm.stateSubject.subscribe { headers += driver.text(R.id.header) }

        // An unknown code shows the error screen with try again and cancel buttons; cancel returns
        // to an empty PIN entry.
        driver.type(R.id.pin_input, "QX417").until { text(R.id.description) == "Unknown PIN code." }
            .shows(R.id.header, R.string.something_went_wrong)
            .shows(R.id.try_again_button, R.string.try_again).shows(R.id.primary_button, R.string.cancel)
        assertTrue(app.getString(R.string.connecting) in headers)
        driver.click(R.id.primary_button).shows(R.id.header, R.string.enter_code)
        assertEquals("", driver.text(R.id.pin_input))
        // Try again sends the same code once more: now the server knows it.
        driver.type(R.id.pin_input, "QX417").until { text(R.id.description) == "Unknown PIN code." }
        driver.server.teleport().router("QX417", "Lab", "AFi-R", 98)
        // The safe call covers the title view not being found before the consent screen appears.
        driver.click(R.id.try_again_button).until { activity.findViewById<TextView>(R.id.title)?.isShown == true }
            .shows(R.id.title, R.string.vpn_profile).shows(R.id.button, R.string.install_vpn_profile)

        // The consent text holds exactly one ActionSpan, and it covers the disclaimer string.
        // Clicking it opens the data notice with a dismiss button, and back returns to the consent
        // screen.
        val content = driver.view<TextView>(R.id.content).text as Spanned
        val link = content.getSpans(0, content.length, ActionSpan::class.java).single()
        assertEquals(app.getString(R.string.disclaimer), content.substring(content.getSpanStart(link), content.getSpanEnd(link)))
        link.onClick(driver.view(R.id.content))
        driver.settle().shows(R.id.title, R.string.data_collection_title).shows(R.id.button, R.string.dismiss)
        driver.back().shows(R.id.title, R.string.vpn_profile)

        // With VPN permission refused, the install button leaves the user on the consent screen in
        // ConnectActivity; once permission is granted, the same button reaches the dashboard.
        driver.grantVpn = false
        driver.click(R.id.button).shows(R.id.title, R.string.vpn_profile)
        assertTrue(driver.activity is ConnectActivity)
        driver.grantVpn = true
        driver.click(R.id.button).reachesDashboard()
        // Stopped and settled here so the second launch starts with no VPN running.
        VpnService.stop()
        driver.settle(100)

        // The next launch finds the stored code and goes straight to the dashboard.
        val second = AppDriver().also { this.driver = it }
        // A null prepare result means no permission dialog is needed. The second launch reaches
        // the dashboard, but no VPN has started after 500 ms.
        ShadowVpnService.setPrepareResult(null)
        second.launch().until { activity is DashboardActivity }.settle(500)
        assertNull(second.vpn)
    }

    @Test
    fun deepLinkLogsInWithItsCode() {
        // A stored PIN, a stale client id and a saved tunnel descriptor are set so the test can
        // watch the deep link replace them: launching clears the saved config at once, and logging
        // in fetches a new client id for the same PIN.
        AppPrefs.teleportPin = "AB123"
        AppPrefs.teleportClientId = "stale"
        AppPrefs.savedConfig = TunnelDescriptor("Home", "[Interface]", "10.0.0.1", 7, true)
        val intent = Intent("com.alvavia.teleport.CONNECT_USING_PIN").setClass(app, ConnectActivity::class.java)
            .putExtra("pin", "AB123")
        val driver = AppDriver().launch(intent).also { driver = it }
        assertNull(AppPrefs.savedConfig)
        // Two button clicks take the deep link through to the dashboard, with a wait for the VPN
        // profile title between them.
        driver.click(R.id.button).until { text(R.id.title) == app.getString(R.string.vpn_profile) }
        driver.click(R.id.button).reachesDashboard()
        assertEquals("AB123", AppPrefs.teleportPin)
        assertNotEquals("stale", AppPrefs.teleportClientId)
    }

    @Test
    fun shareAndStoreLeaveTheApp() {
        // Request code and then the store button each start an activity outside the app; the
        // driver keeps these in order, so the first is the share chooser and the second is the
        // store page.
        val driver = toPinEntry().click(R.id.request_code).click(R.id.buy_amplifi)
        val (share, store) = driver.external
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent carries the request
        // text.
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(app.getString(R.string.hey_send_me_code), send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://store.example/", store.dataString)
    }
}
