// Stand-in for Facebook's SDK, which can't be had here: the token that a request is made with.
package com.facebook;

public class Session {

    final String accessToken;
    final long accessExpires;

    public Session(String accessToken, long accessExpires) {
        this.accessToken = accessToken;
        this.accessExpires = accessExpires;
    }
}
