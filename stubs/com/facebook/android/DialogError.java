// Stand-in for Facebook's SDK, which can't be had here: an error of its sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
