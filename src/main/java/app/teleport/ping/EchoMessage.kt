/*
 * Gson writes these fields under the client_id_sha256 and sequence_id keys.
 */
package app.teleport.ping

import com.google.gson.annotations.SerializedName

data class EchoMessage(
  @SerializedName("client_id_sha256") val hashedClientId: String,
  @SerializedName("sequence_id") val serialNumber: Int,
)
