/*
 * Three public string fields, each null until assigned, since no constructor sets them.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

public class DeviceRegistrationResponse {
    public String deviceId;
    public String license;
    public String authKey;
}
