/*
 * Caches the school and class rows' images, titles, descriptions and layouts, so an adapter can
 * reuse them without repeated findViewById calls.
 */
package com.solrimex.jiazhanghui.school;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 家长个人班级与学校适配器holder
 */
class PSchoolHolder {
	ImageView p_school = null;
	TextView p_title = null;
	TextView p_desp = null;
	ImageView p_banji = null;
	TextView p_b_title = null;
	TextView p_b_desp = null;
	RelativeLayout banji_layout = null;
	RelativeLayout school_layout = null;
}
