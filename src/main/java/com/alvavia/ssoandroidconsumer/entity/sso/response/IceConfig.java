/*
 * Holds ICE server settings (a credential, a username and a list of URLs) behind plain getters.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

public class IceConfig {

    public String credential;

    public String[] urls;

    public String username;

    public String getCredential() {
        return credential;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getUsername() {
        return username;
    }
}
