// Stand-in for the Stripe Android SDK (not available here): a small working replacement with
// only the members the app calls.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.IOException;

/**
 * Turns a card into a payment token. There is no payment service here: createToken always answers
 * "unpaid" through callback.onError, on the main looper, without any network traffic. Only a test
 * can change that, through {@link #tokenSource}.
 */
public class Stripe {

    /** Answers a token request in place of the payment service; for tests only. */
    public interface TokenSource {
        /** Returns the token for the card, or throws to report an error. */
        Token createToken(Card card) throws Exception;
    }

    /**
     * Test hook: while null (the default) every createToken call fails. A test may set it to make
     * createToken answer with the returned token ("paid"); app code must never set it.
     */
    public static volatile TokenSource tokenSource;

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final TokenSource source = tokenSource;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (source == null) {
                    callback.onError(new IOException("The payment service is not available here: no card was charged."));
                    return;
                }
                Token token;
                try {
                    token = source.createToken(card);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                if (token == null) {
                    callback.onError(new IOException("The payment service returned no token."));
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }
}
