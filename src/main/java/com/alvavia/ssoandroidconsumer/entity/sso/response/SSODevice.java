/*
 * Holds one device record: identity, connection status, addressing, ownership and an extra data
 * map. The constructor sets every field except lastSeen and data, so lastSeen starts at 0 and data
 * stays null until it is assigned directly.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

import java.util.Map;

public class SSODevice {

    public String id;
    public String name;
    public String type;
    public String mac;
    public boolean isConnected;
    public String license;
    public String localIp;
    public String owner;
    public String authKey;
    /**
     * Boxed so it can be null, unlike lastSeen, which defaults to 0.
     */
    public Long connectedSince;
    public long lastSeen;

    public Map<String, Object> data;

    public SSODevice(String id, String name, String type, String mac, boolean isConnected, String license, String localIp, String owner, String authKey, Long connectedSince) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.mac = mac;
        this.isConnected = isConnected;
        this.license = license;
        this.localIp = localIp;
        this.owner = owner;
        this.authKey = authKey;
        this.connectedSince = connectedSince;
    }

    public Map<String, Object> data() {
        return data;
    }
}
