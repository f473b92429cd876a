/*
 * Follows the device's default network through ConnectivityManager callbacks and keeps a
 * ConnectivityInfo state holding availability, a VPN flag and an internet-reachability result. The
 * callbacks push booleans into a subject. While started, a debounced form of that signal runs a
 * socket probe on the io scheduler and writes its Result into state through WithInternetUpdater.
 * Callback registration and the probe subscription exist only between ON_START and ON_STOP of the
 * given lifecycle. Network rates come separately, from TrafficStats sampled every 500 ms.
 */
package com.alvavia.teleport.network.connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.TrafficStats
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.network.connectivity.ConnectionSpeed
import app.network.connectivity.ConnectivityInfo
import app.network.connectivity.WithInternetUpdater
import app.device.Result
import app.mvi.state.StateStore
import app.rx.asObservable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

class ConnectivityMonitor(
    lifecycle: Lifecycle,
    private val connectivityManager: ConnectivityManager
) : ConnectivityManager.NetworkCallback(), StateStore<ConnectivityInfo>, LifecycleObserver {

    /**
     * onLost resets state back to this same default.
     */
    private val stateHolder = StateStore.StateSubjectStore(ConnectivityInfo())
    private val disposables = CompositeDisposable()

    /**
     * Does not replay, so any signal sent while onStart's subscription is absent is lost.
     */
    private val shouldCheckInternetSubject = PublishSubject.create<Boolean>()

    // A positive signal is let through only after it has settled for 500 ms, a negative one at once
    private val shouldCheckInternet: Observable<Boolean> = shouldCheckInternetSubject
        .debounce { isReadyToCheck ->
            if (isReadyToCheck)
                // A false cancels a pending true: true at 0 ms then false at 200 ms emits only
                // false, at 200 ms.
                Observable.timer(500, TimeUnit.MILLISECONDS)
            else
                Observable.empty()
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Buffer(2, 1) pairs each cumulative sample with the previous one ([s0,s1], [s1,s2]...), so
     * the first speed arrives after the second tick, about 1 s in, and 500 is the sampling
     * interval passed along.
     */
    private val networkRates = Flowable.interval(500, TimeUnit.MILLISECONDS)
        .map { trafficBytes }
        .buffer(2, 1)
        .map { lastAndCurrent -> ConnectionSpeed.fromSamples(lastAndCurrent, 500) }
        .observeOn(AndroidSchedulers.mainThread())

    init {
        lifecycle.addObserver(this)
    }

    override var state
        get() = stateHolder.state
        set(value) { stateHolder.state = value }

    override fun onAvailable(network: Network) {
        // Replaces the whole state, dropping any earlier VPN flag and reachability result.
        val info = ConnectivityInfo(true)
        updateState { info }
        Timber.d("onAvailable: $info")
        shouldCheckInternetSubject.onNext(true)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val isVpn = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Changes only the VPN flag. The internet capability decides whether a probe runs, and
        // false cancels a running probe through switchMap.
        updateState { copy(isVpn = Result.success(isVpn)) }
        shouldCheckInternetSubject.onNext(hasInternet)
    }

    override fun onLost(network: Network) {
        // Sent before the reset so a pending or running probe is cancelled and its result cannot
        // land on the cleared state.
        shouldCheckInternetSubject.onNext(false)
        updateState { ConnectivityInfo() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // This same instance is what onStop unregisters.
        connectivityManager.registerDefaultNetworkCallback(this)
        disposables.add(
            shouldCheckInternet
                .switchMap { check ->
                    if (check) checkInternetConnectivity else Observable.just(Result.idle())
                }
                .subscribe { result ->
                    Timber.d("onCheckInternet: $result")
                    updateState(WithInternetUpdater(result))
                }
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Timber.d("stop")
        // clear rather than dispose keeps the container usable for the next onStart.
        disposables.clear()
        connectivityManager.unregisterNetworkCallback(this)
    }

    override val stateSubject get() = stateHolder.stateSubject

    val stateObservable: Observable<ConnectivityInfo>
        get() = stateHolder.stateObservable

    /**
     * share multicasts only among subscribers of the returned Observable, and each call builds a
     * new chain with its own interval. onBackpressureLatest keeps only the newest rate when a
     * consumer falls behind.
     */
    fun getNetworkRates(): Observable<ConnectionSpeed> =
        networkRates.onBackpressureLatest()
            .toObservable()
            .share()

    fun updateState(f: ConnectivityInfo.() -> ConnectivityInfo) = stateHolder.update(f)

    companion object {
        val checkInternetConnectivity: Observable<Result<Boolean>>
            get() {
                // A new probe is created on each access and runs on the io scheduler because the
                // socket connect blocks for up to 1500 ms.
                val single = Single.create<Boolean>(ReachabilityProbe)
                    .subscribeOn(Schedulers.io())

                return single.asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
            }

        val trafficBytes: Pair<Long, Long>
            get() = Pair(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes())

        private object ReachabilityProbe : SingleOnSubscribe<Boolean> {
            override fun subscribe(emitter: SingleEmitter<Boolean>) {
                // Closed in finally whether the connect succeeds, throws or is skipped.
                val socket = Socket()
                try {
                    // Host and port can be overridden through system properties, with defaults
                    // otherwise.
                    val address = InetSocketAddress(System.getProperty("teleport.probe.host", "8.8.8.8"), Integer.getInteger("teleport.probe.port", 53))
                    // Skips the blocking connect when the subscriber has already gone, for example
                    // after switchMap moved on.
                    if (!emitter.isDisposed) {
                        socket.connect(address, 1500)
                    }
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(true)
                    }
                } catch (e: IOException) {
                    // Any IOException, including a connect timeout, counts as unreachable instead
                    // of an error.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(false)
                    }
                } finally {
                    socket.close()
                }
            }
        }
    }

}
