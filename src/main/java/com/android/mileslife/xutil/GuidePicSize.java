/*
 * Logs a rectangle, padded by 8 on each side, as fractions of a 360 by 640 reference size. It
 * returns nothing.
 */
package com.android.mileslife.xutil;

import android.util.Log;

public class GuidePicSize
{
  public static void computeLineLen(float left, float top, float width, float height)
  {
    // This adds 8 on each side. For example, 344x624 gives 360/360 = 1.0 and 640/640 = 1.0.
    float w = width + 16;
    float h = height + 16;

    float line_w = w / 360f * 1f;
    float line_h = h / 640f * 1f;
    Log.i("guide pic size", "Width, Height=" + line_w + ", " + line_h);

    // The origin moves back by the same 8 as the padding, so left 8 and top 8 log the point 0, 0.
    float x = left - 8;
    float y = top - 8;

    float point_x = x / 360f * 1f;
    float point_y = y / 640f * 1f;
    Log.i("guide pic Point", "Left, Top=" + point_x + ", " + point_y);

    Log.e("guide pic line", "===========================================================");
  }
}
