/*
 * Has no fields, so only its type carries any meaning.
 */
package com.alvavia.ssoandroidconsumer.entity.broadcast.google;

public class GoogleTokenLoginFailedEvent {
}
