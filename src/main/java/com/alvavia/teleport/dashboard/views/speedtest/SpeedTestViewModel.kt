package com.alvavia.teleport.dashboard.views.speedtest

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.dashboard.speedtest.ConnectedCheck
import app.dashboard.speedtest.SpeedTestButtonState
import app.speedtest.FunctionAdapter
import app.speedtest.SpeedTestManager
import app.speedtest.SpeedTestState
import com.alvavia.teleport.network.Network
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class SpeedTestViewModel(
    lifecycle: Lifecycle,
    private val network: Network,
    private val speedTest: SpeedTestManager
) : LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Leaving the screen ends a running test with what it has measured so far.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() = speedTest.markDone()

    /**
     * Each state paired with the one before it; the first pairs the current state with Idle.
     */
    fun stateChanges(): Observable<Pair<SpeedTestState, SpeedTestState>> =
        speedTest.state
            .scan(Pair<SpeedTestState, SpeedTestState>(SpeedTestState.Idle, SpeedTestState.Idle)) { pair, state ->
                StateCombiner.apply(pair, state)
            }
            .skip(1)

    /**
     * Start and Retry are enabled only while the tunnel is connected.
     */
    fun primaryButtonStates(): Observable<SpeedTestButtonState> =
        Observable.combineLatest(
            speedTest.state.map(FunctionAdapter(ButtonStateBuilder(Companion))),
            network.tunnelInfo.map(FunctionAdapter(ConnectedCheck)),
            BiFunction<Function<Boolean, SpeedTestButtonState>, Boolean, SpeedTestButtonState> { builder, connected ->
                builder.apply(connected)
            }
        ).distinctUntilChanged()

    fun onPrimaryButtonClicked() = speedTest.start()

    companion object {

        /**
         * Idle and Done offer a start, Error a retry; a running test shows its progress.
         */
        fun getButtonStateBuilder(state: SpeedTestState): Function<Boolean, SpeedTestButtonState> =
            when (state) {
                SpeedTestState.Idle, is SpeedTestState.Done -> FunctionAdapter(StartStateFactory)
                is SpeedTestState.Error -> FunctionAdapter(RetryStateFactory)
                else -> WorkingStateMapper(state)
            }
    }
}
