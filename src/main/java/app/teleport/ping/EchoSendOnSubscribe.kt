package app.teleport.ping

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Sends a single echo and emits its response or the error.
 */
class EchoSendOnSubscribe(private val client: EchoClient) :
  SingleOnSubscribe<EchoMessage> {

  /**
   * Blocks until a reply or timeout. The isDisposed checks and tryOnError keep late results from a
   * disposed subscriber.
   */
  override fun subscribe(emitter: SingleEmitter<EchoMessage>) {
    try {
      val response = client.sendEcho()
      if (!emitter.isDisposed) {
        emitter.onSuccess(response)
      }
    } catch (error: Throwable) {
      if (!emitter.isDisposed) {
        emitter.tryOnError(error)
      }
    }
  }
}
