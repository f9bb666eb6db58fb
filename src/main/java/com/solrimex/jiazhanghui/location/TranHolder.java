/*
 * Caches one plan row's views; TranAdapter stores it as the row's tag.
 */
package com.solrimex.jiazhanghui.location;

import android.widget.LinearLayout;
import android.widget.TextView;

class TranHolder {
	TextView local_num = null;
	TextView local_title = null;
	TextView local_content = null;
	LinearLayout local_detail_way = null;
}
