// A stand-in for the Facebook SDK's AccessToken (com.facebook): the signed-in Facebook user's id.
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
