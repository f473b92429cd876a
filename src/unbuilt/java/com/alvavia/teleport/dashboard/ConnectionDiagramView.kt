/*
 * Draws a connection diagram whose labels and two arrows are rendered from one immutable State.
 * Each public setter, and the DeviceInfo subscription made while attached, goes through setState.
 * setState copies the current state, stores it and then redraws every child view. The first arrow
 * follows progress up to the router. The second arrow follows progress up to the internet. The
 * device icon is set once at construction and is not part of State.
 */
package com.alvavia.teleport.dashboard

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.teleport.app.common.DeviceInfo
import com.teleport.app.common.state.StateView
import com.teleport.app.service.connection.ConnectionProgress
import com.alvavia.teleport.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.view_connection_diagram.view.*

class ConnectionDiagramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), StateView<ConnectionDiagramView.State> {

    // Each setter replaces one field with copy, and the other fields keep their values.
    data class State(
        val phoneName: String? = null,
        val routerName: String? = null,
        val ipLocationName: String? = null,
        val connectionProgress: ConnectionProgress = ConnectionProgress.DISCONNECTED,
        val isDirectConnection: Boolean = true
    )

    private val stateHolder = StateView.Holder(State())

    private val disposables = CompositeDisposable()

    // The setter only stores the value and does not redraw, so views change only through setState.
    override var state: State
        get() = stateHolder.state
        set(value) {
            stateHolder.state = value
        }

    init {
        inflate(context, R.layout.view_connection_diagram, this)

        phone_icon.setImageResource(getDeviceIconRes())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each phone name emitted while the view is attached is applied through setState, so the
        // whole diagram redraws.
        disposables.add(DeviceInfo.observe().subscribe { name -> setState { it.copy(phoneName = name) } })
    }

    override fun onDetachedFromWindow() {

        // clear, not dispose, keeps the container usable, so a later reattach can add a fresh
        // subscription.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    fun setConnectionProgress(connectionProgress: ConnectionProgress) = setState { it.copy(connectionProgress = connectionProgress) }

    fun setIpLocationName(ipLocationName: String?) = setState { it.copy(ipLocationName = ipLocationName) }

    fun setIsDirectConnection(isDirectConnection: Boolean) = setState { it.copy(isDirectConnection = isDirectConnection) }

    fun setRouterName(routerName: String?) = setState { it.copy(routerName = routerName) }

    // Every call re-renders all labels and arrows from the new state, not just the field that
    // changed.
    override fun setState(f: (State) -> State) {
        state = f(state)

        state.run {
            phone_name.text = phoneName
            router_name.text = routerName
            internet_location_name.text = ipLocationName

            // Example: with CONNECTING_TO_ROUTER, the static arrow1 is hidden and arrow1_animation
            // is shown. arrow1 is still given the red image.
            val connectingToRouter = connectionProgress == ConnectionProgress.CONNECTING_TO_ROUTER
            arrow1.isVisible = !connectingToRouter
            arrow1_animation.isVisible = connectingToRouter
            arrow1.setImageResource(
                when (connectionProgress) {
                    ConnectionProgress.DISCONNECTED,
                    ConnectionProgress.CONNECTING_TO_ROUTER -> R.drawable.arrow_red

                    // Example: CONNECTED with isDirectConnection false shows arrow_cloud on arrow1
                    // and arrow_green on arrow2.
                    ConnectionProgress.CONNECTING_TO_INTERNET,
                    ConnectionProgress.CONNECTED -> if (isDirectConnection) R.drawable.arrow_green else R.drawable.arrow_cloud
                }
            )

            val connectingToInternet = connectionProgress == ConnectionProgress.CONNECTING_TO_INTERNET
            arrow2.isVisible = !connectingToInternet
            arrow2_animation.isVisible = connectingToInternet
            arrow2.setImageResource(
                when (connectionProgress) {
                    // arrow2 stays red in every state except CONNECTED.
                    ConnectionProgress.DISCONNECTED,
                    ConnectionProgress.CONNECTING_TO_INTERNET,
                    ConnectionProgress.CONNECTING_TO_ROUTER -> R.drawable.arrow_red

                    ConnectionProgress.CONNECTED -> R.drawable.arrow_green
                }
            )
        }
    }

    companion object {

        /**
         * A DeviceInfo.type() of "tv" gives the TV icon, and any other value gives the phone icon.
         */
        @DrawableRes
        fun getDeviceIconRes() = when (DeviceInfo.type()) {
            "tv" -> R.drawable.ic_tv
            else -> R.drawable.ic_phone
        }
    }
}
