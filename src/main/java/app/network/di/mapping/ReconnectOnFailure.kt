/*
 * Turns a connection health flag into a stream. A healthy flag gives an empty stream; otherwise a
 * single LOST state follows after fifteen seconds and is delivered on the Android main thread.
 */
package app.network.di.mapping

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import timber.log.Timber

object ReconnectOnFailure : Function<Boolean, Observable<*>> {
    override fun apply(ok: Boolean): Observable<*> {
        return if (ok) {
            Timber.d("connection ok, empty")
            // The empty stream completes at once without emitting.
            Observable.empty<Any>()
        } else {
            Timber.d("connection not ok, exploding in 15")
            Observable.timer(15, TimeUnit.SECONDS)
                    .map(LostStateMapper)
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }


}
