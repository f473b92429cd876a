/*
 * Header for a websocket request, with a JSON content type and a request id.
 */
package com.alvavia.ssoandroidconsumer.entity.websocket;

public class WSRequestHeader {
    public final String contentType = "application/json";
    public final String type;
    public final int requestId;

    public WSRequestHeader(int requestId) {
        this.type = "request";
        this.requestId = requestId;
    }

    public WSRequestHeader(int requestId, String type) {
        // A null type falls back to "request", the same value the one-argument constructor uses.
        this.type = type == null ? "request" : type;
        this.requestId = requestId;
    }
}
