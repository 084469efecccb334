/*
 * Holds one nullable login string, which stays null until it is assigned.
 */
package com.android.mileslife.view.activity.test

class TestModel {
    var login: String? = null

}
