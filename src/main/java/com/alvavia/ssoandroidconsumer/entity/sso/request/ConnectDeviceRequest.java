/*
 * Carries a single message string, fixed when the request is built.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.request;

public class ConnectDeviceRequest {
  public final String message;
  public ConnectDeviceRequest(String message) {
    this.message = message;
  }
}
