/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.android.mileslife.presenter.impl;

public class SomePresenter {
}
