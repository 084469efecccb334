/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.mileslife.view.activity;

public class ClickEventHelper {
}
