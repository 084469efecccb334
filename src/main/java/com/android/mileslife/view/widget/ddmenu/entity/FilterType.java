/*
 * Plain holder pairing a filter heading with its second-level option labels.
 */
package com.android.mileslife.view.widget.ddmenu.entity;

import java.util.List;

/**
 *
 * 头布局筛选项目
 */
public class FilterType {

    public String desc;//筛选项标题

    public List<String> child;//二级标签
}
