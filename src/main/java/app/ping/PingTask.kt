package app.ping

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.InputStreamReader

class PingTask(
    private val host: String,
    private val pingCount: Int,
    private val observer: SingleObserver<in Float>
) : Disposable {

    @Volatile
    private var pingProcess: Process? = null
    @Volatile
    private var cancelled: Boolean = false

    /**
     * The ping blocks the subscribing thread.
     */
    fun run() {
        try {
            if (cancelled) return
            pingProcess = Runtime.getRuntime().exec(arrayOf(System.getProperty("teleport.ping.binary", "/system/bin/ping"), "-c", "$pingCount", host))
            val process = pingProcess ?: throw NullPointerException()
            // A dispose that came while the process was starting found no process to stop.
            if (cancelled) process.destroy()

            val reader = BufferedReader(InputStreamReader(process.inputStream))
            var line = ""

            // The summary line looks like "rtt min/avg/max/mdev = a/b/c/d ms"
            while (true) {
                if (line.contains("avg")) {
                    // Splitting "rtt min/avg/max/mdev = 1/2/3/4 ms" on "/" puts "2", the average,
                    // at index 4.
                    observer.onSuccess(line.split("/")[4].toFloat())
                    break
                }

                // Output ending early gives null here, which then throws.
                line = reader.readLine()
            }
        } catch (t: Throwable) {
            if (!cancelled) observer.onError(t)
        } finally {
            // Also closes the process's streams.
            pingProcess?.destroy()
        }
    }

    override fun dispose() {
        cancelled = true
        pingProcess?.destroy()
    }

    override fun isDisposed(): Boolean = cancelled
}
