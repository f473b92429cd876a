package app.ping

import io.reactivex.Single
import io.reactivex.SingleObserver

class PingSingle(
    private val pingCount: Int = 5,
    private val host: String = "8.8.8.8"
) : Single<Float>() {

    /**
     * Every subscription starts its own ping process.
     */
    override fun subscribeActual(observer: SingleObserver<in Float>) {
        observer.onSubscribe(PingTask(host, pingCount, observer))
    }
}
