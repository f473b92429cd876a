package app.speedtest

import app.mvi.state.UiEffect
import app.ping.PingSingle
import app.speedtest2.Server
import app.speedtest2.ServerLocation
import app.speedtest2.SpeedTestService
import app.speedtest.BandwidthTest.BandwidthAccumulator
import app.speedtest.BandwidthTest.Direction.DOWN
import app.speedtest.BandwidthTest.Direction.UP
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt

class SpeedTestManager(val speedTest: SpeedTestService) {

    val state: BehaviorSubject<SpeedTestState> = BehaviorSubject.createDefault(SpeedTestState.Idle)

    private val disposables = CompositeDisposable()

    /**
     * Connecting (location and servers), Pinging, then the samples of download and upload folded
     * into the state; states arrive on the main thread. A new start drops the running one.
     */
    fun start() {
        disposables.clear()
        disposables.add(
            speedTest.location()
                .map(LocationToStartState)
                .flatMap(LocationToServers(this))
                .flatMapObservable { pinging ->
                    DownloadStarter(this).apply(pinging)
                        .flatMapPublisher(SpeedTestStarter(this))
                        .toObservable()
                        .startWith(pinging.second)
                }
                .startWith(SpeedTestState.Connecting)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StateObserverRef(state), { state.onNext(ErrorToState(it)) }, TerminalStateRef(this))
        )
    }

    /**
     * Partial results become Done with upload 0 if download never finished; Connecting and Pinging
     * reset to Idle; Idle, Done and Error stay. A running test is stopped first.
     */
    fun markDone() {
        disposables.clear()
        val current = state.value
        when {
            current is SpeedTestState.Downloading -> state.onNext(SpeedTestState.Done(current.ping, current.download, 0f))
            current is SpeedTestState.Uploading -> state.onNext(SpeedTestState.Done(current.ping, current.download, current.upload))
            current !is UiEffect -> state.onNext(SpeedTestState.Idle)
        }
    }

    /**
     * Rounds the averaged Float to the nearest Int. The ping blocks, so it runs on the io scheduler.
     */
    fun averagePing(): Single<Int> = PingSingle(5).subscribeOn(Schedulers.io()).map(Float::roundToInt)

    /**
     * concat starts the upload only after the download completes.
     */
    fun measureBandwidth(location: ServerLocation, server: Server): Flowable<BandwidthTest> =
        Flowable.concat(
            measureDirection(DOWN) { speedTest.download(location, server, it) },
            measureDirection(UP) { speedTest.upload(location, server, it) }
        )

    /**
     * Each direction moves 25 MiB, stops after 10 s, and samples elapsed time every 100 ms.
     */
    fun measureDirection(direction: BandwidthTest.Direction, measure: (Int) -> Flowable<Long>): Flowable<BandwidthTest> =
        measure(25 * 1024 * 1024)
            .compose(BandwidthAccumulator(direction, 25 * 1024 * 1024, 10000, 100))
}
