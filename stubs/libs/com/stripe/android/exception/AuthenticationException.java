// Stand-in for the Stripe Android SDK (not available here): a small working replacement with
// only the members the app calls.
package com.stripe.android.exception;

/** The publishable key was refused. The stand-in never throws it. */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
