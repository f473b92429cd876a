/*
 * Turns a stored PIN into a client id, delivered as Result values: loadClientId picks the PIN, and
 * fetchClientId asks the ClientIdRepository.
 */
package app.sso.pin

import app.device.Result
import app.api.di.ClientIdRepository
import app.prefs.AppPrefs
import app.speedtest.SpeedTestManager
import app.sso.requester.SsoRequesterInitializer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

class PinAuth(
    sso: SsoRequesterInitializer,
    val teleport: ClientIdRepository,
    speedTest: SpeedTestManager
) {

    init {
        BehaviorSubject.createDefault(Result.idle<String>())
    }

    /**
     * Reads the stored PIN on each call; a missing PIN becomes a failed Result value, not a stream
     * error.
     */
    fun loadClientId(): Observable<Result<String>> {
        val pin = AppPrefs.teleportPin
        return when (pin) {
            // Observable.just emits the failure once and then completes, without calling the
            // repository.
            null -> Observable.just(Result.failure(NullPointerException("No stored PIN.")))
            else -> fetchClientId(pin)
        }
    }

    /**
     * Only delivery moves to the main thread; the thread the repository works on is left to it.
     */
    fun fetchClientId(pin: String): Observable<Result<String>> =
        teleport.fetchClientId(pin)
            .observeOn(AndroidSchedulers.mainThread())
}
