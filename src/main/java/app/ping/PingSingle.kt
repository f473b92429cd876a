package app.ping

import io.reactivex.Single
import io.reactivex.SingleObserver

class PingSingle(
    private val pingCount: Int = 5,
    private val host: String = System.getProperty("teleport.ping.host", "8.8.8.8")
) : Single<Float>() {

    /**
     * Every subscription starts its own ping process, after the observer can dispose it.
     */
    override fun subscribeActual(observer: SingleObserver<in Float>) {
        val task = PingTask(host, pingCount, observer)
        observer.onSubscribe(task)
        task.run()
    }
}
