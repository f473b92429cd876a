/*
 * Holds one answer string, which stays null until something assigns it.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

public class SSOAnswerResponse {
    public String answer;
}
