package app.teleport.ping

import i.a.y.f_2

/**
 * Host h and port 9000 give "h:9000". The client id is left out.
 */
object SocketInfoKey : f_2<SocketInfo, String> {
  override fun apply(t: SocketInfo): String {
    return "${t.host}:${t.port}"
  }
}
