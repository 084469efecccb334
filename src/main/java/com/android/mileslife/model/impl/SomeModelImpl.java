/*
 * Declares an empty interface with no methods or constants.
 */
package com.android.mileslife.model.impl;

public interface SomeModelImpl {
}
