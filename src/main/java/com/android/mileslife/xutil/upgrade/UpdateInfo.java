/*
 * Holds the version name and notice text that a parser returns to CheckUpdateTask.
 */
package com.android.mileslife.xutil.upgrade;

class UpdateInfo {
    String verName;
    String reasonDesc;
}
