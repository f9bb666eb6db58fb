/*
 * Holds one location row's name and arrow views for reuse.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.widget.ImageView;
import android.widget.TextView;

class SchlloHolder{
	TextView suozaidi_name=null;
	ImageView suozaidi_arror=null;
}
