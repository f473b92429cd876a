package app.speedtest

/**
 * Wraps any error in an Error state that carries that same error.
 */
object ErrorToState : (Throwable) -> SpeedTestState.Error {
    override fun invoke(error: Throwable) = SpeedTestState.Error(error)
}
