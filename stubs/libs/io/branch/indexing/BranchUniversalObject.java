// Stand-in for the Branch SDK (not available here): a small working replacement with only the
// members the app calls.
package io.branch.indexing;

/** The content a deep link points to. The stand-in never reports one. */
public class BranchUniversalObject {
}
