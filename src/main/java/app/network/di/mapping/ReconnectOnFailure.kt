package app.network.di.mapping

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

object ReconnectOnFailure : Function<Boolean, Observable<*>> {
    override fun apply(ok: Boolean): Observable<*> {
        // A healthy connection completes at once; a failed one emits LOST once after 15 seconds,
        // on the main thread.
        return if (ok) {
            q.a.a.c.a("connection ok, empty")
            Observable.empty<Any>()
        } else {
            q.a.a.c.a("connection not ok, exploding in 15")
            Observable.timer(15, TimeUnit.SECONDS)
                    .map(LostStateMapper)
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }


}
