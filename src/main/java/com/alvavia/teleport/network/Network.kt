/*
 * Keeps the app's shared network state (tunnel info, client and router geo-IP info, router
 * platform), each in a BehaviorSubject and exposed as deduplicated Observables. Setup wires three
 * subscriptions. Connectivity changes, once settled, fetch the client's IP info and persist it. A
 * tunnel that reports connected fetches IP info into the router subject. Tunnel status and both
 * country codes are combined into connection-attempt analytics. Every IP lookup goes through
 * ipInfoStream, which tries a primary source, then a fallback, then yields an unknown GeoInfo, so
 * the consuming chains receive a value instead of an error.
 */
package com.alvavia.teleport.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import app.analytics.ConnectionAnalytics
import app.network.ConnectedOrFailedFilter
import app.network.ConnectedMapper
import app.network.CountryInfoZipper
import app.network.KnownGeoInfoFilter
import app.network.OnlineWithoutVpnMapper
import app.network.RouterPlatform
import app.network.ConnectedP2pMapper
import app.network.UnknownCountryFilter
import app.network.connectivity.ConnectionSpeed
import app.geoip.GeoInfo
import app.geoip.MyIpInfo
import app.geoip.UbntGeoInfo
import app.network.di.mapping.TunnelInfo
import app.prefs.AppPrefs
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class Network(
    appLifecycle: Lifecycle,
    private val connectivityMonitor: ConnectivityMonitor
) : LifecycleObserver {

    /**
     * Holds the three subscriptions made during setup.
     */
    private val disposables = CompositeDisposable()

    /**
     * Seeded so tunnelInfo emits at once to new subscribers, which lets the combineLatest below
     * start as soon as the other inputs emit.
     */
    private val tunnelInfoSubject = BehaviorSubject.createDefault(TunnelInfo())
    /**
     * Starts from the last persisted client info, or unknown when none was saved, so subscribers
     * have a value before any fetch completes.
     */
    val clientIpInfoSubject = BehaviorSubject.createDefault(AppPrefs.clientIpInfo ?: GeoInfo.unknown())
    /**
     * Not persisted: router info starts unknown on each creation and changes only after the tunnel
     * mapper reports true.
     */
    private val routerIpInfoSubject = BehaviorSubject.createDefault(GeoInfo.unknown())
    val routerPlatformSubject = BehaviorSubject.createDefault(AppPrefs.routerPlatform)

    /**
     * The subjects are declared above this block because it reads them through the getter-only
     * properties below, which hold no fields and so need no initialization first.
     */
    init {
        appLifecycle.addObserver(this)

        // Debounce emits only after 6 s without a new value: true at 0 s and true again at 2 s
        // yield one fetch at 8 s. SwitchMap drops an unfinished fetch when a newer value arrives,
        // and false starts no fetch at all.
        disposables.addAll(
            connectivityMonitor.stateObservable
                .map(OnlineWithoutVpnMapper)
                .debounce(6, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { update -> if (update) ipInfoStream else Observable.empty() }
                .subscribe { info ->
                    AppPrefs.clientIpInfo = info
                    // Persisted before emitting, so the saved value always matches what
                    // subscribers last received.
                    clientIpInfoSubject.onNext(info)
                },

            tunnelInfo
                .map(ConnectedMapper)
                .distinctUntilChanged()
                .switchMap { update -> if (update) ipInfoStream else Observable.empty() }
                .subscribe(routerIpInfoSubject::onNext),

            // tunnel info, client country and router country -> logging connection attempt
            Observable.combineLatest(
                tunnelInfo
                    .filter(ConnectedOrFailedFilter)
                    .map(ConnectedP2pMapper),
                clientIpInfoFlow
                    .filter(KnownGeoInfoFilter)
                    .map { it.countryCode ?: "XX" },
                routerIpInfoFlow
                    .map { it.countryCode ?: "XX" },
                CountryInfoZipper
            ).filter(UnknownCountryFilter)
                .distinctUntilChanged()
                .subscribe(ConnectionAnalytics::logConnectionAttempt)
        )
    }

    /**
     * Built fresh on each access, so every switchMap activation starts new requests instead of
     * reusing an earlier result.
     */
    private val ipInfoStream: Observable<GeoInfo>
        get() {
            // doOnError sits upstream of timeout, so only errors from the fetch itself are logged,
            // not the 2 s timeout.
            val primaryServerSource = UbntGeoInfo
                .fetch().toObservable().ofType(GeoInfo::class.java)
                .distinctUntilChanged()
                .doOnError(IpInfoErrorLogger)
                .doOnNext(IpInfoLogger.primary)
                .observeOn(AndroidSchedulers.mainThread())

            // Subscribed only through onErrorResumeNext, so this request is made only after the
            // primary source fails or times out.
            val extremelyHeavyPublicServerSource = MyIpInfo
                .fetch().toObservable().ofType(GeoInfo::class.java)
                .distinctUntilChanged()
                .doOnNext(IpInfoLogger.fallback)
                .observeOn(AndroidSchedulers.mainThread())

            // Falls back to the public service when the primary one fails or times out
            return primaryServerSource
                .timeout(2, TimeUnit.SECONDS)
                .onErrorResumeNext(extremelyHeavyPublicServerSource)
                .onErrorReturnItem(GeoInfo.unknown())
        }

    /**
     * Passes through to the monitor without adding any processing.
     */
    fun getNetworkRates(): Observable<ConnectionSpeed> = connectivityMonitor.getNetworkRates()

    /**
     * The Flowable round trip with LATEST does not change emissions, and distinctUntilChanged
     * drops values equal to the previous one.
     */
    val routerIpInfoFlow: Observable<GeoInfo>
        get() = routerIpInfoSubject.toFlowable(BackpressureStrategy.LATEST)
            .toObservable()
            .distinctUntilChanged()

    val routerPlatformFlow: Observable<RouterPlatform>
        get() = routerPlatformSubject.toFlowable(BackpressureStrategy.LATEST)
            .toObservable()
            .distinctUntilChanged()

    /**
     * Unlike the other flows, delivers on the main thread, so consumers of this flow, including
     * the setup chains, run there.
     */
    val tunnelInfo: Observable<TunnelInfo>
        get() = tunnelInfoSubject.toFlowable(BackpressureStrategy.LATEST)
            .toObservable()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())

    val clientIpInfoFlow: Observable<GeoInfo>
        get() = clientIpInfoSubject.toFlowable(BackpressureStrategy.LATEST)
            .toObservable()
            .distinctUntilChanged()

    /**
     * Each new value drives both the router IP fetch and the analytics combination in setup.
     */
    fun setTunnelInfo(newTunnelInfo: TunnelInfo) = tunnelInfoSubject.onNext(newTunnelInfo)

    fun setRouterPlatform(platform: RouterPlatform) {
        // Saved first so the next creation seeds routerPlatformSubject with this value.
        AppPrefs.routerPlatform = platform
        routerPlatformSubject.onNext(platform)
    }

    /**
     * One class serves both sources. The constructor is private, so only the two companion
     * instances exist, and each logs the received info at debug level.
     */
    private class IpInfoLogger private constructor(private val variant: Int) : Consumer<GeoInfo> {

        override fun accept(info: GeoInfo) = when (variant) {
            0 -> Timber.d(info.toString())
            1 -> Timber.d(info.toString())
            else -> throw NullPointerException()
        }

        companion object {
            val fallback = IpInfoLogger(0)
            val primary = IpInfoLogger(1)
        }
    }

    /**
     * Only logs the error. Recovery is left to the operators after it in ipInfoStream.
     */
    private object IpInfoErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Timber.d("IP info failed $error")
        }
    }

}
