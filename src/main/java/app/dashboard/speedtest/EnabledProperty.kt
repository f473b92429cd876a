/*
 * Holds a property reference to SpeedTestButtonState's isEnabled, readable from any button state.
 */
package app.dashboard.speedtest

object EnabledProperty {

    val PROPERTY = SpeedTestButtonState::isEnabled

}
