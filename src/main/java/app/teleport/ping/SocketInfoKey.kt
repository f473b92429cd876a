/*
 * Formats server info as host:port for logging, leaving out the client id.
 */
package app.teleport.ping

import java.util.function.Function

object SocketInfoKey : Function<SocketInfo, String> {
  override fun apply(info: SocketInfo): String {
    return "${info.host}:${info.port}"
  }
}
