package app.speedtest

import com.example.speedtest.location.ServerLocation
import com.example.speedtest.server.Server
import com.example.speedtest.service.SpeedTestService
import app.mvi.state.UiEffect
import com.example.teleport.net.ping.AveragePingSingle
import app.speedtest.BandwidthTest.BandwidthAccumulator
import app.speedtest.BandwidthTest.Direction.DOWN
import app.speedtest.BandwidthTest.Direction.UP
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt

class SpeedTestManager(private val speedTest: SpeedTestService) {

    val state: BehaviorSubject<SpeedTestState> = BehaviorSubject.createDefault(SpeedTestState.Idle)

    private val disposables = CompositeDisposable()

    /**
     * Partial results become Done with upload 0 if download never finished; Connecting and Pinging
     * reset to Idle; Idle, Done and Error stay.
     */
    fun markDone() {
        val current = state.value
        when {
            current is SpeedTestState.Downloading -> state.onNext(SpeedTestState.Done(current.ping, current.download, 0f))
            current is SpeedTestState.Uploading -> state.onNext(SpeedTestState.Done(current.ping, current.download, current.upload))
            current !is UiEffect -> state.onNext(SpeedTestState.Idle)
        }
    }

    /**
     * Rounds the averaged Float to the nearest Int.
     */
    fun averagePing(): Single<Int> = AveragePingSingle(5).map(Float::roundToInt)

    /**
     * concat starts the upload only after the download completes.
     */
    fun measureBandwidth(token: ServerLocation, server: Server): Flowable<BandwidthTest> =
        Flowable.concat(
            measureDirection(DOWN) { speedTest.download(token, server, it) },
            measureDirection(UP) { speedTest.upload(token, server, it) }
        )

    /**
     * Each direction moves 25 MiB, stops after 10 s, and samples elapsed time every 100 ms.
     */
    fun measureDirection(direction: BandwidthTest.Direction, measure: (Int) -> Flowable<Long>): Flowable<BandwidthTest> =
        measure(25 * 1024 * 1024)
            .compose(BandwidthAccumulator(direction, 25 * 1024 * 1024, 10000, 100))
}
