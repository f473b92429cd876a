/*
 * Sets up process-wide services once, in onCreate. It publishes itself through the companion and,
 * on API 26+, registers two notification channels. It initialises Firebase and the ThreeTen time
 * library, builds the dependency component, and creates the tunnel state and connectivity monitor
 * eagerly. It then tags analytics and crash reports with a persistent client UUID. The companion
 * accessors work only after onCreate has set instance and component; before that they throw,
 * because both are lateinit.
 */
package com.alvavia.teleport.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.api.di.TeleportModule
import app.di.component.AppComponent
import app.di.component.ComponentApi
import app.di.component.StateModule
import app.network.NetworkModule
import app.network.connectivity.ConnectivityModule
import app.network.di.state.SessionFactory
import app.prefs.AppPrefs
import app.speedtest.SpeedTestModule
import app.sso.pin.PinAuthFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.alvavia.teleport.R
import com.jakewharton.threetenabp.AndroidThreeTen
import dagger.internal.Preconditions
import java.util.UUID

class App : Application() {

    companion object {
        /**
         * Set only from onCreate; the private setter keeps other code from replacing it.
         */
        lateinit var instance: App
            private set

        fun getComponent(): ComponentApi = instance.component

        fun getContext(): Context = instance.applicationContext
    }

    lateinit var component: ComponentApi

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Notification channels exist only from API 26 (O), so older versions skip both blocks and
        // need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.notification_channel_default)
            val descriptionText = getString(R.string.notification_channel_default_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                NotificationChannel("CHANNEL_DEFAULT", name, importance)
                    .apply {
                        description = descriptionText
                    }
            // Register the channel with the system
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.notification_channel_vpn)
            val descriptionText = getString(R.string.notification_channel_vpn_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel =
                NotificationChannel("CHANNEL_VPN", name, importance)
                    .apply {
                        description = descriptionText
                        vibrationPattern = longArrayOf(0)
                        enableVibration(true)
                        // Unlike the default channel, the VPN channel is given no sound.
                        setSound(null, null)
                    }
            // Register the channel with the system
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        // Firebase is initialised here, before the analytics and Crashlytics calls at the end of
        // onCreate use it.
        FirebaseApp.initializeApp(this)

        // Initialize the AndroidThreeTen-Backport library
        AndroidThreeTen.init(this)

        val stateModule = StateModule(this)
        Preconditions.checkBuilderRequirement(stateModule, StateModule::class.java)
        component = AppComponent(
            stateModule,
            NetworkModule(),
            ConnectivityModule(),
            SessionFactory(),
            SpeedTestModule(),
            TeleportModule(),
            PinAuthFactory(),
            null
        )

        // Create the tunnel state and the connectivity monitor right away
        val appComponent = component as AppComponent
        appComponent.tunnelStateProvider.get()
        appComponent.connectivityMonitorProvider.get()

        // Updating Firebase analytics ID on app start
        var uuid = AppPrefs.clientUuid
        // The UUID is generated only when none is stored yet and is then saved to AppPrefs, so
        // later launches reuse the same id.
        if (uuid == null) {
            uuid = UUID.randomUUID()
            AppPrefs.clientUuid = uuid
        }

        val uuidString = uuid.toString()
        // Analytics and crash reports get the same id string, so their records can be matched to
        // one client.
        FirebaseAnalytics.getInstance(getContext()).setUserId(uuidString)
        FirebaseCrashlytics.getInstance().setUserId(uuidString)
    }

}
