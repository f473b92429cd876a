/*
 * Public mutable fields and no constructor, so unset fields stay null.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

public class AdoptionKeyResponse {
    public String deviceId;
    public String adoptionKey;
}
