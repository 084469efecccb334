/*
 * Single-method callback that receives the completed password string.
 */
package com.android.mileslife.view.widget.pay;

interface OnPasswordInputFinish {

    void inputFinish(String password);
}
