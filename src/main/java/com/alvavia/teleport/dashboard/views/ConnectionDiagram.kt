/*
 * Custom ConstraintLayout that draws a device-to-router-to-internet connection picture from one
 * immutable State value. Every change goes through setState, which builds a new State from the old
 * one and then rewrites every label, the router icon and both arrow pairs, so the screen reflects
 * the whole state at once. The single-field setters each copy one field through setState. While
 * attached to a window it subscribes to the device nickname and passes it to a
 * ConnectionNameConsumer built with this view; detaching clears that subscription.
 */
package com.alvavia.teleport.dashboard.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.dashboard.status.ConnectionNameConsumer
import app.device.DeviceInfo
import app.mvi.state.StateAccessor
import app.network.RouterPlatform
import app.network.di.mapping.VpnState

import com.alvavia.teleport.R

import io.reactivex.disposables.CompositeDisposable

class ConnectionDiagram @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), StateAccessor<ConnectionDiagram.State> {

    data class State(
        val phoneName: String? = null,
        val routerName: String? = null,
        val routerPlatform: RouterPlatform = RouterPlatform.UNKNOWN,
        val clientLocationName: String? = null,
        val routerLocationName: String? = null,
        val connectionProgress: VpnState = VpnState.Disconnected(null)
    )

    /**
     * Starts from State() defaults: no names, UNKNOWN platform and Disconnected(null) progress.
     */
    private val stateHolder: StateAccessor.StateHolder<State> = StateAccessor.StateHolder(State())

    private val disposables = CompositeDisposable()

    /**
     * Assigning here only stores the value; views are refreshed only inside setState, so a direct
     * write stays off screen until the next setState call.
     */
    override var state: State
        get() = stateHolder.state
        set(value) {
            stateHolder.state = value
        }

    /**
     * Each child is looked up by findViewById on every access, and the lookups only find views
     * after the inflate in init.
     */
    private val phone_icon get() = findViewById<ImageView>(R.id.phone_icon)
    private val phone_name get() = findViewById<TextView>(R.id.phone_name)
    private val client_location_name get() = findViewById<TextView>(R.id.client_location_name)
    private val router_name get() = findViewById<TextView>(R.id.router_name)
    private val router_icon get() = findViewById<ImageView>(R.id.router_icon)
    private val internet_location_name get() = findViewById<TextView>(R.id.internet_location_name)
    private val arrow1 get() = findViewById<ImageView>(R.id.arrow1)
    private val arrow1_animation get() = findViewById<View>(R.id.arrow1_animation)
    private val arrow2 get() = findViewById<ImageView>(R.id.arrow2)
    private val arrow2_animation get() = findViewById<View>(R.id.arrow2_animation)

    init {
        // Inflating into this must come before any child getter is used, or those lookups return
        // null.
        View.inflate(context, R.layout.view_connection_diagram, this)
        // The device icon is chosen once, at construction, from the device type.
        phone_icon.setImageResource(iconResource)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The subscription goes into disposables so that onDetachedFromWindow can stop it.
        disposables.add(DeviceInfo.getNickname().subscribe(ConnectionNameConsumer(this@ConnectionDiagram)))
    }

    override fun onDetachedFromWindow() {
        // clear() disposes the current subscriptions but leaves the composite usable, so a later
        // reattach can add a fresh subscription.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    /**
     * f receives the current state and returns its replacement, usually a copy(...); all views are
     * then re-rendered, including those whose fields did not change.
     */
    fun setState(f: State.() -> State) {
        state = f(state)
        phone_name.text = state.phoneName
        client_location_name.text = state.clientLocationName
        router_name.text = state.routerName
        // UNKNOWN and any other unlisted platform fall back to router_hd.
        router_icon.setImageResource(
            when (state.routerPlatform) {
                RouterPlatform.ALIEN -> R.drawable.router_alien
                RouterPlatform.INSTANT -> R.drawable.router_instant
                RouterPlatform.HD_BLACK -> R.drawable.router_hd_black
                else -> R.drawable.router_hd
            }
        )
        internet_location_name.text = state.routerLocationName
        arrow1.apply {
            // Between device and router, exactly one of arrow1 and arrow1_animation is visible:
            // the animation only while Connecting.
            visibility = if (state.connectionProgress == VpnState.Connecting) View.GONE else View.VISIBLE
            // Disconnected is matched with is because it carries a value, while the other states
            // are compared as single objects; with no else branch, a new VpnState subtype needs
            // its own branch here.
            setImageResource(
                when (state.connectionProgress) {
                    is VpnState.Disconnected -> R.drawable.arrow_red
                    VpnState.Connecting -> R.drawable.arrow_red
                    VpnState.Connected -> R.drawable.arrow_green
                    VpnState.Disconnecting -> R.drawable.arrow_green
                }
            )
        }
        arrow1_animation.apply {
            visibility = if (state.connectionProgress == VpnState.Connecting) View.VISIBLE else View.GONE
        }
        arrow2.apply {
            // Between router and internet, arrow2 gives way to arrow2_animation while Connected.
            // Example: Connecting shows the arrow1 animation and a red arrow2, while Disconnecting
            // shows both static arrows green.
            visibility = if (state.connectionProgress == VpnState.Connected) View.GONE else View.VISIBLE
            setImageResource(
                when (state.connectionProgress) {
                    is VpnState.Disconnected -> R.drawable.arrow_red
                    VpnState.Connecting -> R.drawable.arrow_red
                    VpnState.Connected -> R.drawable.arrow_red
                    VpnState.Disconnecting -> R.drawable.arrow_green
                }
            )
        }
        arrow2_animation.apply {
            visibility = if (state.connectionProgress == VpnState.Connected) View.VISIBLE else View.GONE
        }
    }

    /**
     * Each setter replaces one field and triggers the full re-render in setState.
     */
    fun setRouterName(routerName: String?) = setState { copy(routerName = routerName) }
    fun setRouterPlatform(platform: RouterPlatform) = setState { copy(routerPlatform = platform) }
    fun setRouterIpLocationName(locationName: String?) = setState { copy(routerLocationName = locationName) }
    fun setClientIpLocationName(locationName: String?) = setState { copy(clientLocationName = locationName) }
    fun setConnectionProgress(connectionProgress: VpnState) = setState { copy(connectionProgress = connectionProgress) }

    companion object {
        /**
         * Re-evaluated on every read: "tv" gives the TV icon, and any other device type gives the
         * phone icon.
         */
        val iconResource: Int
            get() {
                return when (DeviceInfo.deviceType) {
                    "tv" -> R.drawable.ic_tv
                    else -> R.drawable.ic_phone
                }
            }
    }

}
