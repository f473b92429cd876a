/*
 * Checks the rules behind the dashboard: when the location may be looked up, which tunnel updates
 * and connection attempts pass on to be logged, how transfer rates are formatted and averaged, how
 * the status line colours its state word, and how a location is named. Each check feeds values
 * straight into a mapper, filter or formatter, so no screen runs. The exception is the status
 * text, which renders into a TextView built on the Robolectric application.
 */
package com.alvavia.teleport.dashboard

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import app.analytics.ConnectionAttempt
import app.dashboard.status.ConnectionStatusText
import app.device.Result
import app.geoip.GeoInfo
import app.network.ConnectedOrFailedFilter
import app.network.OnlineWithoutVpnMapper
import app.network.UnknownCountryFilter
import app.network.connectivity.ConnectionSpeed
import app.network.connectivity.ConnectivityInfo
import app.network.di.mapping.TunnelInfo
import app.network.di.mapping.VpnState
import app.teleport.ping.ConnectionState
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class DashboardRulesTest {

    @Test
    fun locationIsFetchedOnlyOnlineOffTheVpn() {
        // The location is looked up only when there is internet and the VPN is known to be off; a
        // VPN state that is still loading does not count as off.
        val online = ConnectivityInfo(true, Result.success(false), Result.success(true))
        assertTrue(OnlineWithoutVpnMapper.apply(online))
        assertFalse(OnlineWithoutVpnMapper.apply(online.copy(isVpn = Result.success(true))))
        assertFalse(OnlineWithoutVpnMapper.apply(online.copy(isVpn = Result.loading())))
        assertFalse(OnlineWithoutVpnMapper.apply(online.copy(hasInternet = Result.success(false))))
    }

    @Test
    fun connectionAttemptsAreLoggedWhenSettledAndLocated() {
        // Only settled tunnels pass: connected with an OK link, or disconnected with an error. A
        // losing link, a connection still in progress and the default empty TunnelInfo are held
        // back.
        val connected = TunnelInfo(connectionProgress = VpnState.Connected, connectionState = ConnectionState.OK)
        assertTrue(ConnectedOrFailedFilter.test(connected))
        assertFalse(ConnectedOrFailedFilter.test(connected.copy(connectionState = ConnectionState.LOSING)))
        assertFalse(ConnectedOrFailedFilter.test(connected.copy(connectionProgress = VpnState.Connecting)))
        assertFalse(ConnectedOrFailedFilter.test(TunnelInfo()))
        assertTrue(ConnectedOrFailedFilter.test(TunnelInfo(connectionProgress = VpnState.Disconnected(IllegalStateException()))))

        // "XX" is the unknown country, as in GeoInfo.unknown(). An attempt with it in the last
        // field is held back while the first flag is true; with the first flag false, the attempt
        // passes.
        assertTrue(UnknownCountryFilter.test(ConnectionAttempt(true, true, "LV", "LV")))
        assertFalse(UnknownCountryFilter.test(ConnectionAttempt(true, true, "LV", "XX")))
        assertTrue(UnknownCountryFilter.test(ConnectionAttempt(false, true, "LV", "XX")))
    }

    @Test
    fun speedsAreScaledToAtLeastMbps() {
        // Rates are divided by powers of 1024 and shown with one decimal. For example, 5,000,000 /
        // 1,048,576 ≈ 4.77, shown as 4.8 Mbps, while 3 shl 30 is exactly 3 Gbps. Zero still shows
        // in Mbps.
        assertEquals("0.0 Mbps", ConnectionSpeed(0, 0).formatReceiveRate())
        assertEquals("4.8 Mbps", ConnectionSpeed(5_000_000, 0).formatReceiveRate())
        assertEquals("3.0 Gbps", ConnectionSpeed(0, 3L shl 30).formatTransmitRate())

        // Two cumulative counter samples with 2000 as the second argument give rates scaled from
        // their differences: receive rose by 1,000,000 and transmit by 500,000, so receive comes
        // out at twice transmit. A single sample throws IllegalArgumentException.
        assertEquals(ConnectionSpeed(2_000_000, 1_000_000), ConnectionSpeed.fromSamples(listOf(10L to 20L, 1_000_010L to 500_020L), 2000))
        assertThrows(IllegalArgumentException::class.java) { ConnectionSpeed.fromSamples(listOf(0L to 0L), 500) }
    }

    @Test
    fun statusTextColoursTheStateWord() {
        val context = RuntimeEnvironment.getApplication()
        val view = TextView(context)
        // Renders the state and returns the text and colour of the single coloured span; the
        // checks on view.text cover the whole sentence around it.
        fun render(state: ConnectionStatusText.ConnectionState): Pair<String, Int> {
            ConnectionStatusText(view).render(state)
            val text = view.text as Spanned
            val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
            return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString() to span.foregroundColor
        }
        assertEquals("connected" to context.getColor(R.color.green), render(ConnectionStatusText.ConnectionState.CONNECTED))
        assertEquals("You are connected", view.text.toString())
        assertEquals("connecting" to context.getColor(R.color.gradient_blue_1), render(ConnectionStatusText.ConnectionState.CONNECTING))
        assertEquals("disconnected" to context.getColor(R.color.red), render(ConnectionStatusText.ConnectionState.DISCONNECTED))
        // For revoked access the coloured span covers the whole text, not a single word.
        assertEquals("Access revoked" to context.getColor(R.color.red), render(ConnectionStatusText.ConnectionState.ACCESS_REVOKED))
        assertEquals("Access revoked", view.text.toString())
    }

    @Test
    fun locationNamesSkipMissingParts() {
        // The city comes before the country code, joined by a comma; a null or empty city leaves
        // only the code, and an unknown location reads "XX".
        assertEquals("Riga, LV", GeoInfo("Latvia", "LV", "Riga").describe())
        assertEquals("LV", GeoInfo("Latvia", "LV", null).describe())
        assertEquals("LV", GeoInfo("Latvia", "LV", "").describe())
        assertEquals("XX", GeoInfo.unknown().describe())
    }
}
