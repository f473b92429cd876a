/*
 * Shows the VPN tunnel's status from a view model and lets the user start or stop the tunnel with
 * a toggle. onCreate builds the view model from a Dagger component and sets up either a
 * single-pane layout (portrait only, with a toolbar drawer) or a dual-pane layout (inline logout
 * and debug buttons). onResume subscribes to the view model's state and rate streams and to notice
 * view events, adding each subscription to the inherited disposables. onState renders each new
 * state and then stores it in the state field, which the toggle listener and the duration ticker
 * read. Switching the toggle on goes through connect, which asks for system VPN consent first and
 * resumes in onActivityResult using pendingClientId.
 */
package com.alvavia.teleport.dashboard

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import app.mvi.base.BaseActivity
import app.dashboard.DashboardState
import app.dashboard.DashboardViewModel
import app.device.Result
import app.di.module.ActivityHolder
import app.mvi.event.EventSource
import app.mvi.event.ScreenEvent
import com.alvavia.teleport.connect.ConnectActivity
import com.alvavia.teleport.connect.NoticeView
import com.alvavia.teleport.dashboard.di.DaggerDashboardComponent
import app.dashboard.status.ConnectionStatusText
import com.alvavia.teleport.dashboard.views.ConnectionDiagram
import com.alvavia.teleport.dashboard.views.ThroughputView
import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestView
import com.alvavia.teleport.debuginfo.DebugInfoActivity
import app.teleport.ping.ConnectionState
import app.network.di.mapping.TunnelInfo
import app.network.di.mapping.VpnState
import com.alvavia.teleport.network.vpn.VpnService
import app.prefs.AppPrefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.util.concurrent.TimeUnit

class DashboardActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the return from the system VPN
         * consent screen.
         */
        private const val VPN_PERMISSION_REQUEST = 6
    }

    lateinit var vm: DashboardViewModel
    /**
     * Last state rendered by onState, starting as a default DashboardState; it is assigned only
     * after rendering, so updateConnectionDuration can compare incoming tunnel info against the
     * previous one.
     */
    private var state = DashboardState()
    /**
     * Client id kept while the consent screen is open so onActivityResult can retry connect with
     * it; connect clears it once consent is already granted.
     */
    private var pendingClientId: String? = null
    /**
     * Set only in the single-pane layout, so every use goes through a null-safe call.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    private lateinit var connectedText: ConnectionStatusText
    /**
     * Ticker that refreshes the connection duration text once a second; it is replaced whenever
     * the tunnel info changes.
     */
    private var durationDisposable: Disposable? = null
    private var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null

    /**
     * Each of these getters calls findViewById on every access; none of them caches the view.
     */
    private val toggle get() = findViewById<CompoundButton>(R.id.toggle)
    private val connected_text get() = findViewById<TextView>(R.id.connected_text)
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val drawer_layout get() = findViewById<DrawerLayout>(R.id.drawer_layout)
    private val enter_code_button get() = findViewById<View>(R.id.enter_code_button)
    private val notice_view get() = findViewById<NoticeView>(R.id.notice_view)
    private val speed_test get() = findViewById<SpeedTestView>(R.id.speed_test)
    private val throughput_view get() = findViewById<ThroughputView>(R.id.throughput_view)
    private val connection_duration get() = findViewById<TextView>(R.id.connection_duration)
    private val connection_diagram get() = findViewById<ConnectionDiagram>(R.id.connection_diagram)

    /**
     * Handles only user changes, because onState detaches this listener before setting isChecked
     * itself. When the client id is not a success, checking the toggle starts nothing, yet
     * shouldConnect is still saved as true.
     */
    private val toggleListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            state.clientId.ifSuccess { clientId ->
                connect(clientId)
            }
        } else {
            VpnService.stop()
        }

        AppPrefs.shouldConnect = isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_White)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val component = App.getComponent()
        vm = DaggerDashboardComponent.builder()
            .componentApi(component)
            .activityHolder(ActivityHolder(this))
            .build()
            .viewModel()

        // In the single-pane layout the screen is locked to portrait; in the dual-pane layout the
        // orientation is left free.
        if (!UiUtils.isDualPane(this)) {
            // Force portrait mode
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        toggle.setOnCheckedChangeListener(toggleListener)
        connectedText = ConnectionStatusText(connected_text)

        if (!UiUtils.isDualPane(this)) {

            // Single pane: the toolbar becomes the action bar, and its home button is tied to the
            // drawer through the ActionBarDrawerToggle.
            setSupportActionBar(toolbar)

            drawerLayout = findViewById(R.id.drawer_layout)
            drawerToggle = ActionBarDrawerToggle(this, drawer_layout, toolbar,
                R.string.opened, R.string.closed)
            drawerToggle?.let {
                drawer_layout.addDrawerListener(it)
            }

            supportActionBar?.let {
                it.setDisplayShowTitleEnabled(false)
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeButtonEnabled(true)
            }

            navigationView = findViewById(R.id.navigation_view)
            navigationView?.let {
                it.setNavigationItemSelectedListener(this)
                it.inflateHeaderView(R.layout.view_dashboard_menu_header)
            }

        } else {

            // Dual pane has no drawer, so logout and debug info are inline buttons; the debug
            // button is wired up but hidden.
            findViewById<ImageButton>(R.id.nav_logout).setOnClickListener {
                vm.logout()
            }
            val debugInfoButton = findViewById<ImageButton>(R.id.nav_debug_info)
            debugInfoButton.setOnClickListener {
                openDebugInfo()
            }
            debugInfoButton.visibility = View.GONE
        }

        // This button appears only when access is revoked (see onState), and tapping it logs out.
        enter_code_button.setOnClickListener {
            vm.logout()
        }

        notice_view.setTitle(R.string.data_collection_title)
        notice_view.setContent(R.string.data_collection_title)
        notice_view.setHtmlContent(getString(R.string.data_collection_content_html))
        notice_view.setButtonLabel(R.string.got_it)

        speed_test.setLifecycle(lifecycle)
    }

    /**
     * Syncs the drawer toggle icon after the drawer restores its own state, so the icon matches
     * whether the drawer is open.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.let {
            it.syncState()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.let {
            it.onConfigurationChanged(newConfig)
        }
    }

    override fun onResume() {
        super.onResume()

        // handling user events
        val uiEvents = Observable.merge(listOf<EventSource>(notice_view).map { it.events })

        disposables.addAll(
            vm.stateSubject.subscribe { this.onState(it) },
            vm.observeRate().subscribe { throughput_view.setRates(Observable.fromIterable(listOfNotNull(it.orElse(null)))) },
            uiEvents.subscribe { this.onUiEvent(it) }
        )

        // Passing the stored tunnel info restarts the duration ticker only when none is running,
        // because the tunnel info is unchanged.
        updateConnectionDuration(state.tunnelInfo)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        drawerToggle?.let {
            // The drawer toggle gets first claim on the home button tap; other items fall through
            // to the default handling.
            if (it.onOptionsItemSelected(item)) {
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back closes the notice first, then an open drawer, and only then leaves the screen.
        if (notice_view.visibility == View.VISIBLE) {
            notice_view.setVisibility(View.GONE)
        } else if (drawerLayout != null && drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_website -> {
                UiUtils.openUrl(this, "https://vendor.example/")
            }
            R.id.nav_debug_info -> {
                startActivity(Intent(this, DebugInfoActivity::class.java))
            }
            R.id.nav_acknowledgements -> {
                drawerLayout?.closeDrawer(GravityCompat.START)
                notice_view.setVisibility(View.VISIBLE)
            }
            R.id.nav_logout -> {
                vm.logout()
            }
            else -> {
                // Returning false tells NavigationView the item was not handled.
                return false
            }
        }
        return true
    }

    private fun onState(newState: DashboardState) {

        Timber.d("platform = ${newState.routerPlatform}")

        // return to the connect screen
        if (newState.clientId is Result.Failure<*>) {
            // A failed client id opens the connect screen, but the rest of this state is still
            // rendered.
            ConnectActivity.start(this)
        }

        val tunnelInfo = newState.tunnelInfo

        val isConnected = tunnelInfo.isConnected
        val isConnecting =
            tunnelInfo.connectionProgress == VpnState.Connecting || tunnelInfo.connectionState == ConnectionState.LOSING
        val isAccessRevoked = tunnelInfo.wasAccessRevoked;

        // Precedence is revoked, then connected, then connecting, then disconnected; for example,
        // a revoked tunnel that still reports isConnected shows ACCESS_REVOKED.
        connectedText.render(
            if (isAccessRevoked)
                ConnectionStatusText.ConnectionState.ACCESS_REVOKED
            else if (isConnected)
                ConnectionStatusText.ConnectionState.CONNECTED
            else if (isConnecting)
                ConnectionStatusText.ConnectionState.CONNECTING
            else
                ConnectionStatusText.ConnectionState.DISCONNECTED
        )

        updateConnectionDuration(tunnelInfo)
        connection_diagram.setRouterName(tunnelInfo.friendlyName)

        // The toggle is shown as on while the tunnel is connected or still connecting, including a
        // LOSING ping state.
        var showConnection = isConnected or isConnecting

        if (toggle.isChecked != showConnection) {
            // Detaching the listener keeps this programmatic change from calling connect or
            // VpnService.stop, and from overwriting AppPrefs.shouldConnect.
            toggle.setOnCheckedChangeListener(null)
            toggle.isChecked = showConnection
            toggle.setOnCheckedChangeListener(this.toggleListener)
        }

        // a losing connection is shown as establishing,
        // unless it is disconnected
        val connectionProgress = if (tunnelInfo.connectionProgress is VpnState.Disconnected)
            tunnelInfo.connectionProgress
        else if (tunnelInfo.connectionState == ConnectionState.LOSING) {
            VpnState.Connecting
        } else
            tunnelInfo.connectionProgress

        // Examples: progress Connected with ping state LOSING is drawn as Connecting, while
        // progress Disconnected with LOSING stays Disconnected.
        connection_diagram.setConnectionProgress(connectionProgress)

        // INVISIBLE keeps the toggle's layout space while access is revoked; the enter code button
        // appears in its place.
        toggle.visibility = if (isAccessRevoked) View.INVISIBLE else View.VISIBLE
        enter_code_button.visibility = if (isAccessRevoked) View.VISIBLE else View.GONE
        connection_diagram.setClientIpLocationName(newState.clientLocation)
        connection_diagram.setRouterIpLocationName(newState.routerLocation)
        connection_diagram.setRouterPlatform(newState.routerPlatform)

        // Stored last, so updateConnectionDuration above compared the new tunnel info with the
        // previous state.
        state = newState

    }

    private fun onUiEvent(event: ScreenEvent) {

        when (event) {
            // The notice's button dismisses it; other screen events are ignored.
            NoticeView.ButtonClick -> notice_view.setVisibility(View.GONE)
        }

    }

    private fun connect(clientId: String) {
        // prepare returns null when the user has already granted VPN consent; otherwise it returns
        // the intent for the consent screen.
        val consentIntent = android.net.VpnService.prepare(this)
        if (consentIntent == null) {
            // already permitted
            pendingClientId = null
            VpnService.start(clientId)
        } else {
            // request permission
            pendingClientId = clientId
            startActivityForResult(consentIntent, VPN_PERMISSION_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == VPN_PERMISSION_REQUEST) {
            // After consent, connect runs again with the saved id; this time prepare returns null
            // and the service starts. Other result codes do nothing.
            if (resultCode == Activity.RESULT_OK) {
                pendingClientId?.let { connect(it) }
            }
        }
    }

    private fun updateConnectionDuration(tunnelInfo: TunnelInfo) {
        // The ticker is rebuilt only when the tunnel info differs from the last rendered state or
        // no live ticker exists; unchanged info with a running ticker leaves it alone.
        if (tunnelInfo != state.tunnelInfo || durationDisposable == null || durationDisposable!!.isDisposed) {
            durationDisposable?.dispose()
            if (tunnelInfo.connectedAt != null) {
                connection_duration.visibility = View.VISIBLE
                // The first tick comes after one second, so the duration text is not updated until
                // then.
                durationDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // connectedAt is multiplied by 1000 to get milliseconds, so it is treated
                        // as seconds; for example, connectedAt 100 with a current time of 190000
                        // ms is 90 seconds in the past, and the span is reported no finer than one
                        // second.
                        connection_duration.text = DateUtils.getRelativeTimeSpanString(
                            tunnelInfo.connectedAt!! * 1000L, System.currentTimeMillis(), 1000L
                        )
                    }
                durationDisposable?.let {
                    // The ticker is also tracked in the shared disposables with the view model
                    // subscriptions.
                    disposables.add(it)
                }
            } else {
                // With no connect time, the duration is hidden and cleared, and the ticker is
                // stopped.
                connection_duration.visibility = View.GONE
                connection_duration.text = null
                durationDisposable?.dispose()
            }
        }
    }

    private fun openDebugInfo() {
        startActivity(Intent(this, DebugInfoActivity::class.java))
    }

}
