/*
 * Downloads the whole body of a URL as a string. It works either by blocking in fetch on an
 * instance, or as a Single that repeats the download on the io scheduler for each subscription.
 * Failures reach the subscriber only if it has not disposed yet.
 */
package app.geoip

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

class UrlFetcher(url: String) {

    companion object {

        fun fetch(url: String): Single<String> =
            Single.create<String>(FetchOnSubscribe(url)).subscribeOn(Schedulers.io())

        private class FetchOnSubscribe(private val url: String) : SingleOnSubscribe<String> {
            override fun subscribe(emitter: SingleEmitter<String>) {
                try {
                    val body = UrlFetcher(url).fetch()
                    if (!emitter.isDisposed) emitter.onSuccess(body)
                } catch (e: Throwable) {
                    if (!emitter.isDisposed) emitter.onError(e)
                }
            }
        }
    }

    /**
     * The string is parsed here, so a malformed URL throws at construction, which inside
     * FetchOnSubscribe turns into onError.
     */
    private val url = URL(url)

    @Throws(IOException::class)
    internal fun fetch(): String {
        var urlConnection: HttpURLConnection? = null

        try {
            urlConnection = url.openConnection() as HttpURLConnection
            val inputStream = BufferedInputStream(urlConnection.inputStream)
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream as one token. An empty body makes next() throw NoSuchElementException, which
            // is wrapped below.
            return Scanner(inputStream).useDelimiter("\\A").next()

        } catch (e: Throwable) {
            // Callers see only IOException, with any other failure kept as its cause. disconnect
            // runs in every case.
            if (e is IOException) throw e
            else throw IOException(e)
        } finally {
            urlConnection?.disconnect()
        }
    }
}
