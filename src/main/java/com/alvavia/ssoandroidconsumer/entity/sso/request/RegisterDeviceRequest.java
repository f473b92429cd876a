/*
 * Pairs a device id with a public key, both fixed at construction and never changed.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.request;

public class RegisterDeviceRequest {
  public final String deviceId;
  public final String publicKey;
  public RegisterDeviceRequest(String deviceId, String publicKey) {
    this.deviceId = deviceId;
    this.publicKey = publicKey;
  }
}
