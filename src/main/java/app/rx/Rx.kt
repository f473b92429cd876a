package app.rx

import app.device.Result
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Loading first, then the value as a success or the error as a failure; the stream itself never
 * fails.
 */
fun <T : Any> Single<T>.asObservable(): Observable<Result<T>> =
    map { Result.success(it) }
        .onErrorReturn { Result.failure(it) }
        .toObservable()
        .startWith(Result.loading<T>())
