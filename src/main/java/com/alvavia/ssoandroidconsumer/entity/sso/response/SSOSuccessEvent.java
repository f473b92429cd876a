/*
 * Carries one success flag, which stays false until something sets it.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

public class SSOSuccessEvent {
    public boolean success;
}
