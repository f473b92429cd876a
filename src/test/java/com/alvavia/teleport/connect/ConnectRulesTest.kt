/*
 * Checks the connect flow's rules one piece at a time: the PIN input filter and validator, the
 * mapping of server error texts to exception types, the client-id repository's reuse of a stored
 * code and its error handling, and how back and resume move a PinViewModel between states. The
 * repository and view-model checks reach the app's pin-auth object through the application
 * component, and codes and ids pass between them through AppPrefs, so each test sets the
 * preferences it relies on before acting. AppDriver is used here only to wait until an
 * asynchronous result has arrived.
 */
package com.alvavia.teleport.connect

import android.text.SpannedString
import app.connect.listeners.PinInputFilter
import app.connect.listeners.PinInputFilter.CheckType
import app.connect.listeners.PinViewModel
import app.connect.listeners.PinViewModel.LoginState.Connecting
import app.connect.listeners.PinViewModel.LoginState.PinInput
import app.connect.listeners.PinViewModel.LoginState.VpnNotice
import app.connect.listeners.PinViewModel.PinValidator
import app.device.Result
import app.di.component.AppComponent
import app.prefs.AppPrefs
import com.alvavia.teleport.AppDriver
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.application.App
import com.alvavia.teleport.network.teleport.api.TeleportApiException
import com.alvavia.teleport.network.teleport.api.clientid.InvalidDeviceTokenException
import com.alvavia.teleport.network.teleport.api.clientid.RevokedDeviceTokenException
import com.alvavia.teleport.network.teleport.api.clientid.UnknownDeviceTokenException
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.IOException

@RunWith(AppTestRunner::class)
class ConnectRulesTest {
    private val driver = AppDriver()
    /**
     * A getter rather than a stored value, so each use goes through the component's provider
     * again.
     */
    private val pinAuth get() = (App.getComponent() as AppComponent).pinAuthProvider.get()

    @Test
    fun pinInputFilterChecksTheWholeTextOrOnlyTheInput() {
        // With CONTENTS the filter checks the text the edit would produce, and with INPUT only the
        // inserted characters. For example, appending "C" to "AB" gives "ABC", which breaks the
        // two-letter pattern, so CONTENTS rejects it by returning an empty string, while INPUT
        // returns null, which keeps the typed "C".
        val twoLetters = "[A-Z]{0,2}"
        assertEquals("", PinInputFilter(twoLetters, CheckType.CONTENTS).filter("1", 0, 1, SpannedString("A"), 1, 1))
        assertNull(PinInputFilter(twoLetters, CheckType.CONTENTS).filter("B", 0, 1, SpannedString("A"), 1, 1))
        assertEquals("", PinInputFilter(twoLetters, CheckType.CONTENTS).filter("C", 0, 1, SpannedString("AB"), 2, 2))
        assertNull(PinInputFilter(twoLetters, CheckType.INPUT).filter("C", 0, 1, SpannedString("AB"), 2, 2))

        assertTrue(PinValidator.isValid("AB123"))
        // A valid code is exactly two upper-case letters followed by three digits; each listed
        // case breaks one part of that, and the empty string fails too.
        listOf("ab123", "AB12", "AB1234", "A1234", "ABC12", "").forEach { assertFalse(it, PinValidator.isValid(it)) }
    }

    @Test
    fun fromMessageMatchesTheServerTextsExactly() {
        // Only the exact server text maps to a subclass; any other message stays a plain
        // TeleportApiException that keeps the text, and a null message stays null.
        assertTrue(TeleportApiException.fromMessage("Unknown deviceToken") is UnknownDeviceTokenException)
        val other = TeleportApiException.fromMessage("Bad_Token")
        assertEquals(TeleportApiException::class.java, other.javaClass)
        assertEquals("Bad_Token", other.message)
        assertNull(TeleportApiException.fromMessage(null).message)
    }

    @Test
    fun clientIdRepositoryReusesTheStoredPinAndMapsServerErrors() {
        val repository = pinAuth.teleport
        // fetchClientId answers asynchronously, so this subscribes and then waits until the Result
        // is complete; the result starts as idle, so an unfinished call fails the cast below.
        fun fetch(pin: String): Result<String> {
            var result: Result<String> = Result.idle()
            repository.fetchClientId(pin).subscribe { result = it }
            driver.until(5) { result.isComplete() }
            return result
        }
        fun failure(pin: String) = (fetch(pin) as Result.Failure).throwable

        // When the code equals the stored PIN, the stored client id comes back as it is; a
        // different code is fetched, and both the PIN and the new id are written to AppPrefs.
        AppPrefs.teleportPin = "AB123"
        AppPrefs.teleportClientId = "cached"
        assertEquals("cached", (fetch("AB123") as Result.Success).result)
        val id = (fetch("AB124") as Result.Success).result
        assertEquals("AB124", AppPrefs.teleportPin)
        assertEquals(id, AppPrefs.teleportClientId)

        // A key pair is stored first so the test can see an unknown-token failure clear it along
        // with the PIN and client id; the revoked and empty codes end in their own exception
        // types.
        AppPrefs.keyPair = KeyPair(Key.fromBase64("A".repeat(43) + "="))
        assertTrue(failure("QZ404") is UnknownDeviceTokenException)
        assertNull(AppPrefs.teleportPin)
        assertNull(AppPrefs.teleportClientId)
        assertNull(AppPrefs.keyPair)
        assertTrue(failure("RV123") is RevokedDeviceTokenException)
        assertTrue(failure("") is InvalidDeviceTokenException)
    }

    @Test
    fun backAndCancelOnAFailedConnection() {
        AppPrefs.teleportPin = "AB123"
        AppPrefs.teleportClientId = "cid"
        val vm = PinViewModel(pinAuth)
        // While the connection is still loading, the view model does not consume back.
        vm.state = Connecting("AB123", Result.loading())
        assertFalse(vm.onBackPressed())

        // A failure that is not the server's answer is retried with the same code on back.
        vm.state = Connecting("AB123", Result.failure(IOException("offline")))
        // Back is consumed and retries the same code; the retry ends in VpnNotice with the stored
        // client id, and from there back is no longer consumed.
        assertTrue(vm.onBackPressed())
        driver.until(5) { vm.state is VpnNotice }
        assertEquals(VpnNotice("cid", true), vm.state)
        assertFalse(vm.onBackPressed())

        // A server answer such as an unknown token makes back return to an empty PIN input
        // instead. Resume also turns a connection that failed offline into an empty input, and
        // from there back is not consumed.
        vm.state = Connecting("AB123", Result.failure(UnknownDeviceTokenException()))
        assertTrue(vm.onBackPressed())
        assertEquals(PinInput(""), vm.state)
        vm.state = Connecting("AB123", Result.failure(IOException("offline")))
        vm.resume()
        assertEquals(PinInput(""), vm.state)
        assertFalse(vm.onBackPressed())
    }
}
