package app.teleport.api

import com.alvavia.teleport.network.teleport.api.clientid.RevokedDeviceTokenException
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.HttpException
import java.net.HttpURLConnection.HTTP_NOT_FOUND

class TeleportApiClient(private val api: DeviceTokenApi) {

    companion object {
        /**
         * An HTTP 404 becomes RevokedDeviceTokenException; every other error, including other HTTP
         * codes, passes through unchanged.
         */
        fun <T> mapErrors(single: Single<T>): Single<T> {
            return single.onErrorResumeNext(RevokedDeviceTokenMapper.instance)
        }

        /**
         * Typed as Single<Nothing> so it fits onErrorResumeNext for any T.
         */
        private class RevokedDeviceTokenMapper : Function<Throwable, Single<Nothing>> {
            override fun apply(error: Throwable): Single<Nothing> {
                return Single.error(
                    when (error) {
                        is HttpException -> when (error.code()) {
                            HTTP_NOT_FOUND -> RevokedDeviceTokenException()
                            else -> error
                        }
                        else -> error
                    }
                )
            }

            companion object {
                /**
                 * Holds no state, so one shared instance serves every stream.
                 */
                val instance = RevokedDeviceTokenMapper()
            }
        }
    }

}
