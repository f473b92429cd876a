/*
 * Carries the text of a failed HTTP request as an event payload.
 */
package com.alvavia.ssoandroidconsumer.entity.broadcast.http;

public class GenericHttpFailureEvent {
  public final String message;
  public GenericHttpFailureEvent(String message) {
    this.message = message;
  }
}
