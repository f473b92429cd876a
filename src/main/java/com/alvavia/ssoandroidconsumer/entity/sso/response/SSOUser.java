/*
 * Holds a user's profile fields, builds a display name from the first and last name, and prints
 * itself as JSON.
 */
package com.alvavia.ssoandroidconsumer.entity.sso.response;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;

public class SSOUser {

    public String id;
    public String firstName;
    public String lastName;
    public String username;
    public String profileImg;
    public String email;

    /**
     * firstName must be non-null because the builder starts from it. lastName is added only when
     * it is non-empty: "Ann" and "Lee" give "Ann Lee", while "Ann" with a null last name gives
     * "Ann".
     */
    public String getFormatName() {
        StringBuilder name = new StringBuilder(firstName);

        if (!TextUtils.isEmpty(lastName)) {
            name.append(" ").append(lastName);
        }

        return name.toString();
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
