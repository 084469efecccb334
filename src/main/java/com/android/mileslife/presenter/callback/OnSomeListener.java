/*
 * Empty class with no fields or methods, so it holds no state or behaviour.
 */
package com.android.mileslife.presenter.callback;

public class OnSomeListener {
}
