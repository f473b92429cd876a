package app.sso.pin

import com.example.teleport.mvi.Async
import app.api.di.ClientIdRepository
import app.prefs.AppPrefs
import app.speedtest.SpeedTestManager
import app.sso.requester.SsoRequesterInitializer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

class PinAuth(
    sso: SsoRequesterInitializer,
    private val teleport: ClientIdRepository,
    speedTest: SpeedTestManager
) {

    init {
        BehaviorSubject.createDefault(Async.idle<String>())
    }

    /**
     * Reads the stored PIN on each call; a missing PIN becomes a failed Async value, not a stream
     * error.
     */
    fun loadClientId(): Observable<Async<String>> {
        val pin = AppPrefs.teleportPin
        return when (pin) {
            null -> Observable.just(Async.fail(NullPointerException("No stored PIN.")))
            else -> fetchClientId(pin)
        }
    }

    /**
     * Results are delivered on the Android main thread.
     */
    fun fetchClientId(pin: String): Observable<Async<String>> =
        teleport.getClientId(pin)
            .observeOn(AndroidSchedulers.mainThread())
}
