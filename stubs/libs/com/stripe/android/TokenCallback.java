// Stand-in for the Stripe Android SDK (not available here): a small working replacement with
// only the members the app calls.
package com.stripe.android;

import com.stripe.android.model.Token;

/** Receives the result of Stripe.createToken on the main looper. */
public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
