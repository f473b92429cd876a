/*
 * Message that opens a websocket session, with action fixed to "handshake".
 */
package com.alvavia.ssoandroidconsumer.entity.websocket;

public class WSHandshake {

    public final String action = "handshake";
    public String deviceId;
    public String license;
    public String name;
    public String type;
    public String challenge;

    public WSHandshake() {
    }

    /**
     * Leaves type null. The no-argument constructor leaves every field except action null.
     */
    public WSHandshake(String deviceId, String license, String name, String challenge) {
        this.deviceId = deviceId;
        this.license = license;
        this.name = name;
        this.challenge = challenge;
    }
}
