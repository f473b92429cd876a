/*
 * Fetches the ICE configuration and the router info for a device token and merges them into one
 * stream of Result. Each raw request first passes through mapErrors, which turns an HTTP 404 into
 * a revoked-token error. combineLatest waits until both sides have emitted, then
 * TeleportInfoCombiner joins them and ResultPredicate filters the output.
 */
package app.teleport.api

import app.api.di.ResultPredicate
import app.api.di.TeleportInfo
import app.api.di.TeleportInfoCombiner
import app.api.di.TimeoutErrorMapper
import app.device.Result
import app.rx.asObservable
import com.alvavia.teleport.network.teleport.api.clientid.GetDeviceInfoTimeoutException
import com.alvavia.teleport.network.teleport.api.clientid.RevokedDeviceTokenException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.HttpException
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.util.concurrent.TimeUnit

/**
 * All network calls go through the injected DeviceTokenApi, and only getIceConfig and
 * getDeviceInfo are used here.
 */
class TeleportApiClient(val api: DeviceTokenApi) {

    /**
     * The client id is the device token of these calls. Both answers are complete once they
     * arrive: a device info request that takes over 5 seconds falls back to an empty router info.
     */
    fun getTeleportInfo(clientId: String): Observable<Result<TeleportInfo>> =
        Observable.combineLatest(
            mapErrors(api.getIceConfig(clientId))
                .flatMap(IceConfigToSingle.instance)
                .asObservable(),
            mapErrors(api.getDeviceInfo(clientId))
                .flatMap(DeviceInfoToSingle.instance)
                .timeout(5, TimeUnit.SECONDS, Single.error(Throwable(GetDeviceInfoTimeoutException())))
                .asObservable()
                .map(TimeoutErrorMapper),
            TeleportInfoCombiner
        ).filter(ResultPredicate)

    companion object {
        // Applied before the flatMap conversion, so only failures of the HTTP call itself reach
        // the mapper. Errors raised while converting a response are not remapped.
        fun <T> mapErrors(single: Single<T>): Single<T> {
            return single.onErrorResumeNext(RevokedDeviceTokenMapper.instance)
        }

        // Resumes every failure with a new error Single, and the Nothing type lets it stand in for
        // a Single of any type.
        private class RevokedDeviceTokenMapper : Function<Throwable, Single<Nothing>> {
            override fun apply(error: Throwable): Single<Nothing> {
                return Single.error(
                    when (error) {
                        is HttpException -> when (error.code()) {
                            // For example, an HttpException with code 404 becomes
                            // RevokedDeviceTokenException, while code 401 is re-emitted as the
                            // same HttpException, as is any non-HTTP error.
                            HTTP_NOT_FOUND -> RevokedDeviceTokenException()
                            else -> error
                        }
                        else -> error
                    }
                )
            }

            companion object {
                val instance = RevokedDeviceTokenMapper()
            }
        }
    }

}
