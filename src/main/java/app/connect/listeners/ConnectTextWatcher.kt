/*
 * Forwards every edit of a text field to the view model as a PIN submission, but only while the
 * activity's state is PIN input.
 */
package app.connect.listeners

import android.text.Editable
import android.text.TextWatcher
import com.alvavia.teleport.connect.ConnectActivity

class ConnectTextWatcher(private val activity: ConnectActivity) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) = Unit
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.state.let {
            if (it is PinViewModel.LoginState.PinInput) {
                // A null text is sent as an empty string.
                activity.vm.submitPin(s?.toString().orEmpty())
            }
        }
    }
}
