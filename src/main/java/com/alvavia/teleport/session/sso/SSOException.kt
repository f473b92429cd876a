/*
 * SSO failure with no message, plus a nested subtype for unauthorized cases.
 */
package com.alvavia.teleport.session.sso

open class SSOException : Exception() {
    class UnauthorizedSSOException : SSOException()
}
