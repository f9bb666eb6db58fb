/*
 * Caches one member row's child views so getView finds them through the row's tag instead of
 * calling findViewById on each bind.
 */
package com.solrimex.jiazhanghui.school;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class UserHolder{
	ImageView member_image = null;
	TextView member_title = null;
	TextView member_relation = null;
	ImageView school_member_shanchu = null;
	RelativeLayout school_member_totallayout = null;
	ImageView school_member_guanli = null;
}
