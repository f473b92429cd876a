/*
 * Holds the app's persisted settings as delegated properties on one singleton. Each delegate gets
 * a lambda that looks up its SharedPreferences store on every read or write, plus the key it uses.
 * Onboarding, connection, IP-info and router flags go to the default store. The PIN, client id,
 * key pair, UUID and saved tunnel config go to a separate MODE_PRIVATE file.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.device.KeyPairPref
import app.geoip.GeoInfo
import app.network.RouterPlatform
import app.network.di.state.TunnelDescriptor
import com.alvavia.teleport.application.App
import com.alvavia.teleport.R

object AppPrefs {

    /**
     * Unset flags read as false, so a fresh install starts with every flag off.
     */
    var welcomeShown                    by BooleanPref          ({ defaultPrefs                         }, "KEY_WELCOME_SHOWN")
    var dataNoticeWasAccepted           by BooleanPref          ({ defaultPrefs                         }, "KEY_DATA_ACCEPTED")

    var introductionWasShown            by BooleanPref          ({ defaultPrefs                         }, "KEY_SHOW_INTRODUCTION")

    var vpnPermissionWasExplained       by BooleanPref          ({ defaultPrefs                         }, "KEY_VPN_PERMISSION_WAS_EXPLAINED")

    var teleportPin                     by StringPref           ({ privatePrefs                         }, "KEY_TELEPORT_PIN")
    var teleportClientId                by StringPref           ({ privatePrefs                         }, "KEY_TELEPORT_CLIENT_ID")

    var keyPair                         by KeyPairPref          ({ privatePrefs                         }, "KEY_PRIVATE_KEY")
    var clientUuid                      by UuidPref             ({ privatePrefs                         }, "KEY_CLIENT_UUID")

    /**
     * JsonPref is abstract, so an anonymous subclass is needed here. The class token lets Gson
     * rebuild a TunnelDescriptor, and stored text that fails to parse reads back as null.
     */
    var savedConfig                     by object : JsonPref<TunnelDescriptor>({ privatePrefs }, "KEY_SAVED_CONFIG", TunnelDescriptor::class.java) {}

    var shouldConnect                   by BooleanPref          ({ defaultPrefs                         }, "KEY_CONNECT")

    var clientIpInfo                    by GeoInfo.GeoInfoPreference      ({ defaultPrefs                         }, "KEY_CLIENT_IP_INFO")

    var routerPlatform                  by RouterPlatform.Companion.PreferenceDelegate   ({ defaultPrefs                         }, "KEY_ROUTER_PLATFORM")


    /**
     * Resolved through App.getContext() on every access, so the context must exist before any property
     * is read.
     */
    private val defaultPrefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.getContext())


    /**
     * The file name comes from the prefs_name_private resource, so changing that string points
     * every private property at a different, empty file.
     */
    private val privatePrefs: SharedPreferences
        get() = App.getContext().run { getSharedPreferences(getString(R.string.prefs_name_private), Context.MODE_PRIVATE) }
}
