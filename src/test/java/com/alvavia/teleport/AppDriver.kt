package com.alvavia.teleport

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.alvavia.teleport.network.vpn.VpnService
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.server.StubServer
import java.time.Duration

/**
 * Drives the app the way Android would under Robolectric: the stand-in servers are started and the
 * app pointed at them, started activities and services are really opened, VPN consent is granted,
 * finished activities give way to the one below, and intents that leave the app are kept in
 * [external].
 */
class AppDriver {
    val server: StubServer = StubServer.shared().also { server ->
        server.settings().forEach { (key, value) -> System.setProperty(key, value) }
    }
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<Activity>>()
    private var vpnController: ServiceController<VpnService>? = null
    val external = ArrayList<Intent>()
    var grantVpn = true

    val activity: Activity get() = stack.last().get()
    val vpn: VpnService? get() = vpnController?.get()

    init {
        // The process lifecycle outlives the tests of a sandbox: it starts again from no activity.
        val owner = ProcessLifecycleOwner.get()
        ProcessLifecycleOwner::class.java.run {
            listOf("mStartedCounter", "mResumedCounter").forEach { getDeclaredField(it).apply { isAccessible = true }.setInt(owner, 0) }
            listOf("mPauseSent", "mStopSent").forEach { getDeclaredField(it).apply { isAccessible = true }.setBoolean(owner, true) }
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // As on a device, VPN consent is asked for until it is given.
        ShadowVpnService.setPrepareResult(Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"))
    }

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) = apply {
        open(intent)
        network(vpn = false)
        settle()
    }

    /**
     * The device reports its default network, with internet, and a VPN or not.
     */
    fun network(vpn: Boolean) = apply {
        val network = ShadowNetwork.newInstance(1)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (vpn) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
    }

    /**
     * Lets the app run for about [millis] of real time, the main looper's clock moving with it.
     */
    fun settle(millis: Long = 300) = apply {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            follow()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Settles until [done] holds, failing after [seconds].
     */
    fun until(seconds: Long = 15, done: AppDriver.() -> Boolean) = apply {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out; screen:\n" + screen().joinToString("\n") }
            settle(50)
        }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) = apply {
        val view = activity.findViewById<View>(id)
        if (view != null) {
            view.performClick()
        } else {
            // Menu items of the navigation drawer have no view of their own id.
            activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(id, 0)
        }
        settle()
    }

    fun type(id: Int, text: String) = apply {
        val edit = view<EditText>(id)
        text.forEach { edit.append(it.toString()) }
        settle()
    }

    fun back() = apply {
        activity.onBackPressed()
        settle()
    }

    /**
     * Each shown view (not a layout) that has an id of the app, with its text or checked state.
     */
    fun screen(): List<String> {
        val lines = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view !is ViewGroup && view.id != View.NO_ID && app.resources.getResourcePackageName(view.id) == app.packageName) {
                val name = app.resources.getResourceEntryName(view.id)
                lines += when (view) {
                    is CompoundButton -> "$name: ${view.text} [${if (view.isChecked) "on" else "off"}]"
                    is TextView -> "$name: ${view.text}"
                    else -> name
                }
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return lines
    }

    fun text(id: Int): String = view<TextView>(id).text.toString()

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        stack.lastOrNull()?.pause()?.stop()
        val type = app.classLoader.loadClass(intent.component!!.className) as Class<Activity>
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            when {
                intent.component?.packageName == app.packageName -> open(intent)
                intent.component?.packageName == "com.android.vpndialogs" -> {
                    // The user answers the VPN consent dialog.
                    if (grantVpn) ShadowVpnService.setPrepareResult(null)
                    shadowOf(activity).receiveResult(intent, if (grantVpn) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
                }
                else -> external += intent
            }
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val controller = vpnController ?: Robolectric.buildService(VpnService::class.java, intent).create()
                .also { vpnController = it }
            controller.withIntent(intent).startCommand(0, 1)
            if (shadowOf(controller.get()).isStoppedBySelf) {
                controller.destroy()
                vpnController = null
            }
        }
        val top = stack.lastOrNull()
        stack.filter { it.get().isFinishing }.forEach {
            stack.remove(it)
            if (it === top) it.pause().stop()
            it.destroy()
        }
        if (stack.isNotEmpty() && stack.last() !== top) stack.last().restart().resume()
    }
}
