package com.veltarel.utils;

/**
 * Callback for retrying an action.
 *
 */
public interface RetryActionCallback {
    /**
     * Invoked to repeat the action that failed.
     */
    void retryAction();
}
