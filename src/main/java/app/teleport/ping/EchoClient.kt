/*
 * Sends JSON echo requests over a UDP socket and blocks until the reply with the matching sequence
 * number arrives. Each request takes the next value from the shared serial counter and carries a
 * SHA-256 hash of the client id, computed once at construction. sendEcho sends and then calls
 * receiveEcho repeatedly, discarding replies to earlier requests. Each receive blocks until a
 * datagram arrives or the socket's timeout throws.
 */
package app.teleport.ping

import android.util.Base64
import com.google.gson.Gson
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

class EchoClient(
  private val socket: DatagramSocket,
  host: String,
  private val serverPort: Int,
  teleportClientId: String,
  private val serial: AtomicInteger,
) {
  /**
   * Resolves the host once, at construction, so an unknown host throws here.
   */
  private val address: InetAddress = InetAddress.getByName(host)
  private val clientIdHash = ClientIdHasher.hash(teleportClientId)
  private val gson = Gson()
  private var sendBuffer: ByteArray = ByteArray(1024)
  private var receiveBuffer: ByteArray = ByteArray(1024)

  fun sendEcho(): EchoMessage {
    // incrementAndGet on the shared counter: if it holds 4, this echo is #5.
    val request =
      EchoMessage(hashedClientId = clientIdHash, serialNumber = serial.incrementAndGet())
    val json: String = gson.toJson(request, EchoMessage::class.java)
    sendBuffer = json.toByteArray(Charsets.UTF_8)

    val packet =
      DatagramPacket(sendBuffer, sendBuffer.size, address, serverPort)

    socket.send(packet)
    val targetNumber = request.serialNumber
    Timber.d("Sent echo #$targetNumber")

    // Skip replies to older echoes until the one just sent arrives
    var response = receiveEcho()
    var receivedNumber = response.serialNumber
    // Only a socket exception ends this loop if the expected reply never comes.
    while (targetNumber != receivedNumber) {
      Timber.d("Skipping #$receivedNumber, expecting #$targetNumber")
      response = receiveEcho()
      receivedNumber = response.serialNumber
    }

    val responseSummary = "{sequence_id: ${response.serialNumber}}"
    Timber.d("Received echo #$receivedNumber: $responseSummary")

    return response
  }

  fun receiveEcho(): EchoMessage {
    val packet = DatagramPacket(receiveBuffer, receiveBuffer.size, socket.localSocketAddress)

    socket.receive(packet)

    // Offset and length limit decoding to the bytes received; datagrams longer than 1024 bytes are
    // cut off.
    val json =
      String(
        receiveBuffer,
        packet.offset,
        packet.length,
        Charsets.UTF_8,
      )
    return gson.fromJson(json, EchoMessage::class.java)
  }

  companion object ClientIdHasher {
    /**
     * Returns base64 encoded the SHA-256 hash of the given input value.
     */
    fun hash(data: String): String {
      val md = MessageDigest.getInstance("SHA-256")
      val digest: ByteArray = md.digest(data.toByteArray(Charsets.UTF_8))

      // The 32-byte digest encodes to 44 characters, and DEFAULT adds a trailing newline.
      val b64Hash = Base64.encode(digest, Base64.DEFAULT)
      return String(b64Hash, Charsets.UTF_8)
    }

  }

}
