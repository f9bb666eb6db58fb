/*
 * Caches one comment row's five views so DetailAdapter.getView skips repeated lookups.
 */
package com.solrimex.jiazhanghui.pinglun;

import android.widget.ImageView;
import android.widget.TextView;

class Detail_Holder {
	ImageView pinglun_face = null;
	TextView pinglun_title = null;
	TextView pinglun_content = null;
	TextView pinglun_time = null;
	TextView pinglun_num = null;
}
