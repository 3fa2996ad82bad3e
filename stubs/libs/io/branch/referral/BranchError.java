// Stand-in for the Branch SDK (not available here): a small working replacement with only the
// members the app calls.
package io.branch.referral;

/** A session error. The stand-in never reports one. */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
