/*
 * Holds the three child views of one row so that getView looks them up only once per inflated
 * view.
 */
package com.solrimex.jiazhanghui.ziliao;

import android.widget.ImageView;
import android.widget.TextView;

class FansAndstarHolder {
	ImageView fans_star_portrait = null;
	TextView fans_star_name = null;
	TextView fans_star_sign = null;
}
