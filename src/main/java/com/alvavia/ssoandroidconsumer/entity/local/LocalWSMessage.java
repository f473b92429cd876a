/*
 * Base for local messages; each subclass reports one fixed MessageType from getType.
 */
package com.alvavia.ssoandroidconsumer.entity.local;

public abstract class LocalWSMessage {

    public abstract MessageType getType();

    public enum MessageType {
        MAC_REQUEST,
        MAC_RESPONSE,
        ADOPTION_KEY_OFFER;

        MessageType() {
        }
    }
}
