/*
 * Dagger @Provides methods that build the teleport client chain. An OkHttpClient with 30-second
 * connect and read timeouts feeds a Retrofit DeviceTokenApi, which is wrapped in TeleportApiClient
 * and paired with a new PinStore to make ClientIdRepository.
 */
package app.api.di

import app.network.api.pin.PinStore
import app.teleport.api.DeviceTokenApi
import app.teleport.api.TeleportApiClient
import dagger.Provides
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class TeleportModule {

    @Provides
    fun createClientIdRepository(api: TeleportApiClient, prefs: PinStore): ClientIdRepository = ClientIdRepository(api, prefs)

    @Provides
    fun createClientIdPrefs(): PinStore = PinStore()

    @Provides
    fun createTeleportApiClient(api: DeviceTokenApi) = TeleportApiClient(api)

    /**
     * The teleport.api system property can override the base URL, which Retrofit requires to end
     * in a slash. Rx calls subscribe on the io scheduler by default.
     */
    @Provides
    fun createTeleportApi(client: OkHttpClient): DeviceTokenApi = Retrofit.Builder()
            .client(client)
            .baseUrl(System.getProperty("teleport.api", "https://device.vendor.example/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(DeviceTokenApi::class.java)

    @Provides
    fun createHttpClient() = OkHttpClient.Builder().apply {
        connectTimeout(30L, TimeUnit.SECONDS)
        readTimeout(30L, TimeUnit.SECONDS)
    }.build()
}
