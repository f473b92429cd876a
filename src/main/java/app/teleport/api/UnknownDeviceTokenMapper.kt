/*
 * Maps a failed call's error for use with onErrorResumeNext: an HTTP 404 becomes
 * UnknownDeviceTokenException, and any other error is re-emitted unchanged.
 */
package app.teleport.api

import com.alvavia.teleport.network.teleport.api.clientid.UnknownDeviceTokenException
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.HttpException
import java.net.HttpURLConnection.HTTP_NOT_FOUND

class UnknownDeviceTokenMapper : Function<Throwable, Single<Nothing>> {

    override fun apply(error: Throwable): Single<Nothing> {
        return Single.error(
            when (error) {
                is HttpException -> when (error.code()) {
                    // For example, code 404 yields UnknownDeviceTokenException, while code 500
                    // keeps the original HttpException.
                    HTTP_NOT_FOUND -> UnknownDeviceTokenException()
                    else -> error
                }
                else -> error
            }
        )
    }

    companion object {
        val instance = UnknownDeviceTokenMapper()
    }

}
