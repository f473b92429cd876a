/*
 * Message that carries an adoption key and reports the ADOPTION_KEY_OFFER type.
 */
package com.alvavia.ssoandroidconsumer.entity.local.request;

import com.alvavia.ssoandroidconsumer.entity.local.LocalWSMessage;

public class LocalAdoptionKeyOffer extends LocalWSMessage {
    /**
     * Holds the enum name as instance data, here "ADOPTION_KEY_OFFER". getType returns a constant,
     * so calling it during field initialization gives the same value as later.
     */
    public final String type = getType().name();
    public final String adoptionKey;

    public LocalAdoptionKeyOffer(String adoptionKey) {
        this.adoptionKey = adoptionKey;
    }

    public MessageType getType() { return MessageType.ADOPTION_KEY_OFFER; }
}
