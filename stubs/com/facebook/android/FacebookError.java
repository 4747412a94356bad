// Stand-in for Facebook's SDK, which can't be had here: an error that its server answers.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
