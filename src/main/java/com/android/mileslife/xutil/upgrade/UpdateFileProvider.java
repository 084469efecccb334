/*
 * Empty subclass of the support library FileProvider that adds no behavior.
 */
package com.android.mileslife.xutil.upgrade;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {

}
