/*
 * Plain mutable fields; unset ints stay zero and strings null, so an errcode of 0 also means
 * unset.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

public class WxAccessTokenResult {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public int errcode;
    public String errmsg;
}
