// Stand-in for the Stripe Android SDK (not available here): a small working replacement with
// only the members the app calls.
package com.stripe.android.model;

/** A payment token standing for a card. */
public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
