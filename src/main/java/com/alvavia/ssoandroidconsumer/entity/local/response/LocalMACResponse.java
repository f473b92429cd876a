/*
 * Message that carries a MAC string and reports the MAC_RESPONSE type.
 */
package com.alvavia.ssoandroidconsumer.entity.local.response;

import com.alvavia.ssoandroidconsumer.entity.local.LocalWSMessage;

public class LocalMACResponse extends LocalWSMessage {
    /**
     * Stores the enum name, "MAC_RESPONSE", as a field alongside mac.
     */
    public final String type = getType().name();
    public final String mac;

    public LocalMACResponse(String mac) {
        this.mac = mac;
    }

    @Override
    public MessageType getType() { return MessageType.MAC_RESPONSE; }
}
