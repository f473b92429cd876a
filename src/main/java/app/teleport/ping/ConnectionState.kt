package app.teleport.ping

/**
 * Pinger emits these; every subscriber starts at UNKNOWN until a ping completes.
 */
enum class ConnectionState {
  // Echo replies arrive, normal pings are running.
  OK,

  // A normal ping failed; pinger switched to fast pings.
  LOSING,

  // Fast pings failed too; pinging stops until new server info arrives.
  LOST,

  // Initial state, pinger does not know anything about the connection state.
  UNKNOWN,
}
