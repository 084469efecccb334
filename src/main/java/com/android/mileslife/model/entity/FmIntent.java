/*
 * Serializable holder for the two strings fmUrl and fmName.
 */
package com.android.mileslife.model.entity;

import java.io.Serializable;

/**
 * Fm启动方案, 继承自Activity的所有传递数据
 *
 */

public class FmIntent implements Serializable{

    private String fmUrl;

    private String fmName;

    public FmIntent() {
    }
}
