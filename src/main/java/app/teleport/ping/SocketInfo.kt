/*
 * Data-class equality lets Pinger drop repeats of the same server info.
 */
package app.teleport.ping

data class SocketInfo(
  val host: String,
  val port: Int,
  val clientId: String,
)
