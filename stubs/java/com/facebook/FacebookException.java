// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(final String message) {
        super(message);
    }
}
