/*
 * Resolves a client id for a pin as an Observable, checking the PinStore first and falling back to
 * the teleport API. An empty local lookup makes toSingle fail, and that error, like any lookup
 * error, switches to requestClientAccess, whose hint is the app-wide UUID that is created and
 * saved in AppPrefs on first use. A successful reply is saved against the pin, and a failed one
 * clears the stored pin.
 */
package app.api.di

import app.network.api.pin.PinStore
import app.prefs.AppPrefs
import app.teleport.api.ClientIdToSingle
import app.teleport.api.DeviceTokenApi
import app.teleport.api.TeleportApiClient
import app.teleport.api.UnknownDeviceTokenMapper
import app.rx.asObservable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Both dependencies come from TeleportModule. The UUID lives in AppPrefs, not in prefs.
 */
class ClientIdRepository internal constructor(
    val api: TeleportApiClient,
    val prefs: PinStore
) {

    // Uses the stored client id for the pin, otherwise requests a new one and stores it
    fun fetchClientId(pin: String) =
        (AppPrefs.clientUuid ?: UUID.randomUUID().also { AppPrefs.clientUuid = it }).let { uuid ->
            Maybe.fromCallable<String> { prefs.findClientId(pin) }
                .toSingle()
                .onErrorResumeNext(
                    api.api
                        .requestClientAccess(pin, DeviceTokenApi.ClientHint(uuid.toString()))
                        .flatMap(ClientIdToSingle.instance).onErrorResumeNext(UnknownDeviceTokenMapper.instance)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess { prefs.savePin(pin, it) }
                        .doOnError { prefs.clearPin() }
                )
                .asObservable()
        }
}
