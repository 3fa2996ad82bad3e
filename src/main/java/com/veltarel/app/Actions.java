/*
 * An interface with no members, so implementing it adds no methods.
 */
package com.veltarel.app;

public interface Actions {
}
