// Stand-in for the Branch SDK (not available here): a small working replacement with only the
// members the app calls.
package io.branch.referral.util;

/** The properties of a deep link. The stand-in never reports one. */
public class LinkProperties {
}
