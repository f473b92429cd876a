/*
 * Checks a cold start under Robolectric. AppDriver launches the app, and the test then inspects
 * the notification channels, Firebase, time zone data and the dependency graph. It also checks the
 * persisted client id and the first screen's texts.
 */
package com.alvavia.teleport

import android.app.NotificationManager
import app.di.component.AppComponent
import app.prefs.AppPrefs
import com.alvavia.teleport.application.App
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.ZoneId

@RunWith(AppTestRunner::class)
class AppStartTest {

    @Test
    fun startBuildsTheAppAndShowsTheWelcome() {
        val driver = AppDriver().launch()
        val app = RuntimeEnvironment.getApplication() as App

        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("CHANNEL_DEFAULT"))
        assertNotNull(notifications.getNotificationChannel("CHANNEL_VPN"))
        assertNotNull(FirebaseApp.getInstance())
        // Resolving a named zone fails unless the time zone rules are loaded.
        assertEquals("Europe/Riga", ZoneId.of("Europe/Riga").id)
        assertTrue(App.getComponent() is AppComponent)

        // The client id is made once, kept, and reported to analytics and crash reports.
        val uuid = AppPrefs.clientUuid!!
        // A second onCreate would replace the id if it were not persisted.
        app.onCreate()
        assertEquals(uuid, AppPrefs.clientUuid)
        assertEquals(uuid.toString(), FirebaseAnalytics.getInstance(app).userId)
        assertEquals(uuid.toString(), FirebaseCrashlytics.getInstance().userId)

        // These three texts expect the welcome screen to be on top after launch.
        assertEquals(app.getString(R.string.welcome), driver.text(R.id.header))
        assertEquals(app.getString(R.string.teleport_allows_you), driver.text(R.id.description))
        assertEquals(app.getString(R.string.lets_get_started), driver.text(R.id.primary_button))
    }
}
