/*
 * Carries a single device id, fixed when the request is built.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.request;

public class AdoptionKeyRequest {
  public final String deviceId;
  public AdoptionKeyRequest(String deviceId) {
    this.deviceId = deviceId;
  }
}
