package app.speedtest

/**
 * Wraps any error in a Failed state that carries that same error.
 */
object ErrorToState : (Throwable) -> SpeedTestState.Failed {
    override fun invoke(error: Throwable) = SpeedTestState.Failed(error)
}
