/*
 * Runs the PIN login screen as a state machine over LoginState. Each user action or lifecycle
 * callback reads the current state, acts only when it is the expected kind, and passes the next
 * state to update. A valid PIN goes through connect, which asks the session for a client id. The
 * result leads to Connect, to VpnNotice, or, for any other outcome, to Connecting with that result
 * kept. Flags in AppPrefs decide which notices appear and are written as the user moves on, so the
 * screen order depends on earlier runs.
 */
package app.connect.listeners

import app.connect.listeners.PinViewModel.LoginState
import app.connect.listeners.PinViewModel.LoginState.Connect
import app.connect.listeners.PinViewModel.LoginState.Connecting
import app.connect.listeners.PinViewModel.LoginState.DataNotice
import app.connect.listeners.PinViewModel.LoginState.DataNoticeFromLink
import app.connect.listeners.PinViewModel.LoginState.Idle
import app.connect.listeners.PinViewModel.LoginState.PinInput
import app.connect.listeners.PinViewModel.LoginState.VpnNotice
import app.device.Result
import app.mvi.base.StateViewModel
import app.prefs.AppPrefs
import app.sso.pin.PinAuth
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvavia.teleport.application.App
import com.alvavia.teleport.network.teleport.api.TeleportApiException
import io.reactivex.disposables.Disposable
import java.util.regex.Pattern

class PinViewModel constructor(val session: PinAuth) : StateViewModel<LoginState>(LoginState.Initial) {

    /**
     * Set by resume once Idle is current. After that, resolveState skips Idle even while
     * welcomeShown is false.
     */
    var idleHandled = false

    init {
        // The first screen is chosen from the stored prefs as soon as the model is built.
        update {
            resolveState()
        }
    }

    /**
     * An invalid PIN shows the input screen again with that text, so "AB12" gives
     * PinInput("AB12"). A valid PIN such as "AB123" sets the three flags and connects with connect
     * set to true, without checking the data notice.
     */
    fun submitPin(newPin: String) {
        if (!PinValidator.isValid(newPin)) {
            update { PinInput(newPin) }
        } else {
            AppPrefs.introductionWasShown = true
            AppPrefs.welcomeShown = true
            AppPrefs.shouldConnect = true
            connect(newPin, true)
        }
    }

    /**
     * With no PIN, the stored one is used, and nothing happens when none is stored. A given PIN
     * first clears the stored PIN and saved config. In both cases the data notice comes first
     * unless it was accepted before.
     */
    fun pinLogin(pin: String?) {
        if (pin == null) {
            AppPrefs.teleportPin?.let { storedPin ->
                AppPrefs.introductionWasShown = true
                AppPrefs.welcomeShown = true
                if (!AppPrefs.dataNoticeWasAccepted) {
                    update { DataNotice(storedPin) }
                } else {
                    connect(storedPin, false)
                }
            }
        } else {
            AppPrefs.introductionWasShown = true
            AppPrefs.welcomeShown = true
            session.teleport.prefs.clearPin()
            AppPrefs.savedConfig = null
            if (AppPrefs.dataNoticeWasAccepted) {
                submitPin(pin)
            } else {
                update { DataNotice(pin) }
            }
        }
    }

    override fun onCleared() {
        disposable?.dispose()
        disposables.clear()
    }

    /**
     * The data notice is marked accepted before anything else, even when the state is not
     * DataNotice. A notice without a PIN resolves the screen again, which can no longer yield
     * DataNotice. A notice with a PIN goes to submitPin.
     */
    fun retryPin() {
        AppPrefs.dataNoticeWasAccepted = true

        if (state is DataNotice) {
            val pin = (state as DataNotice).pin
            if (pin == null) {
                update { resolveState() }
            } else {
                submitPin(pin)
            }
        }
    }

    /**
     * The link notice and the VPN notice move back and forth between each other, keeping the same
     * clientId and connect flag.
     */
    fun onLinkAccepted() {
        if (state is DataNoticeFromLink) {
            with(state as DataNoticeFromLink) {
                update { VpnNotice(clientId, connect) }
            }
        }
    }

    fun reopenLinkNotice() {
        if (state is VpnNotice) {
            with(state as VpnNotice) {
                update { DataNoticeFromLink(clientId, connect) }
            }
        }
    }

    /**
     * Returns true when the back press was handled here. PIN and data notice screens fall back to
     * Idle only while welcome has not been shown. A link notice steps back to its VPN notice.
     */
    fun onBackPressed(): Boolean {
        return when (state) {
            is Connecting -> {
                if ((state as Connecting).clientId is Result.Failure) {
                    handleConnectError()
                    true
                } else {
                    false
                }
            }
            is DataNotice,
            is PinInput,
            -> {
                if (AppPrefs.welcomeShown) {
                    false
                } else {
                    update { Idle }
                    true
                }
            }
            is VpnNotice -> false
            is DataNoticeFromLink -> {
                with(state as DataNoticeFromLink) {
                    update { VpnNotice(clientId, connect) }
                }
                true
            }
            else -> false
        }
    }

    fun resume() {
        when (state) {
            is Idle -> {
                idleHandled = true
                update { resolveState() }
            }
            is Connecting -> {
                if ((state as Connecting).clientId is Result.Failure) {
                    // The empty string fails the PIN check, so a failed connect is reset to an
                    // empty PinInput.
                    submitPin("")
                }
            }
            else -> {}
        }
    }

    fun handleConnectError() {
        when (state) {
            is Connecting -> {
                with(state as Connecting) {
                    when (clientId) {
                        is Result.Failure -> {
                            // API errors reset to an empty PIN screen, while any other failure
                            // retries the same PIN through connect.
                            if (clientId.throwable is TeleportApiException) {
                                submitPin("")
                            } else {
                                submitPin(pin)
                            }
                        }
                        else -> {}
                    }
                }
            }
            else -> {}
        }
    }

    fun connectFromVpnNotice() {
        if (state is VpnNotice) {
            with(state as VpnNotice) {
                update { Connect(clientId, connect) }
            }
        }
    }

    /**
     * Cancelling the connect step returns to the VPN notice with the same client id and flag.
     */
    fun onConnectCancelled() {
        if (state is Connect) {
            with(state as Connect) {
                update { VpnNotice(clientId, connect) }
            }
        }
    }

    /**
     * Checked in order: Idle wins while it is unhandled and welcome was not shown, then the data
     * notice, then PIN input.
     */
    private fun resolveState(): LoginState {
        return when {
            !idleHandled && !AppPrefs.welcomeShown -> Idle
            !AppPrefs.dataNoticeWasAccepted -> DataNotice()
            else -> PinInput()
        }
    }

    var disposable: Disposable? = null

    fun connect(pin: String, connect: Boolean) {
        // Disposing the previous request stops a late result for an older PIN from overwriting the
        // state.
        disposable?.dispose()
        disposable = session.fetchClientId(pin)
            .subscribe { result ->
                if (result is Result.Success<String>) {
                    // On success, Connecting is skipped. If the VPN permission was already
                    // explained, a login event is logged and Connect follows; otherwise VpnNotice
                    // comes first.
                    update {
                        if (AppPrefs.vpnPermissionWasExplained) {
                            FirebaseAnalytics.getInstance(App.getContext()).logEvent(FirebaseAnalytics.Event.LOGIN, null)

                            Connect(result.result, connect)
                        } else {
                            VpnNotice(result.result, connect)
                        }
                    }
                } else {
                    // Any non-success result is stored with the PIN, so back and resume can later
                    // check for Failure and retry or reset.
                    update { Connecting(pin, result) }
                }
            }
    }

    /**
     * Builds a PinViewModel whatever class is requested.
     */
    class ViewModelFactory(val session: PinAuth) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PinViewModel(session) as T
        }
    }

    sealed class LoginState {
        object Initial : LoginState()
        object Idle : LoginState()
        data class Connect(val clientId: String, val connect: Boolean) : LoginState()
        data class Connecting(val pin: String, val clientId: Result<String>) : LoginState()
        data class DataNotice(val pin: String? = null) : LoginState()
        data class PinInput(val pin: String = "") : LoginState()
        data class VpnNotice(val clientId: String, val connect: Boolean) : LoginState()
        data class DataNoticeFromLink(val clientId: String, val connect: Boolean) : LoginState()
    }

    /**
     * Accepts exactly two uppercase letters followed by three digits, so AB123 passes while ab123
     * or AB1234 fail. The pattern is compiled on every call.
     */
    companion object PinValidator {
        fun isValid(s: String): Boolean {
            val pattern = "^[A-Z]{2}\\d{3}$"
            return Pattern.compile(pattern).toRegex().matches(s)
        }
    }
}
