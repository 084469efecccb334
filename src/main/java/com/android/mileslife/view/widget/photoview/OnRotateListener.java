/*
 * Callback taking a rotation in degrees plus the focus point coordinates.
 */
package com.android.mileslife.view.widget.photoview;

interface OnRotateListener {

    void onRotate(float degrees, float focusX, float focusY);


}
