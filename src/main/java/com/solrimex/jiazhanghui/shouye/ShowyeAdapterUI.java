/*
 * Holds one row's views and is stored as the row's tag, so getView and onMovedToScrapHeap reach
 * them through it. The fields start null and getView fills them.
 */
package com.solrimex.jiazhanghui.shouye;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ShowyeAdapterUI {
	/** 顶部头像 */
	RelativeLayout face_layout = null;
	ImageView shouye_face = null;
	/** 主帖内容 */
	LinearLayout content_layout = null;
	/**
	 * The main-post and forwarded pictures, each tracked in its own list for image loads.
	 */
	ImageView shouye_pic = null;
	ImageView shouye_zf_pic = null;
	TextView shouye_content = null;
	/** 转发布局 */
	LinearLayout shouye_zf_shouye_layout = null;
	/** 登录名 */
	TextView shouye_title = null;
	/** 是否含有图片 */
	ImageView shouye_hasPic = null;
	/** 时间 */
	TextView shouye_time = null;
	/** 转发内容 */
	TextView shouye_zf_shouye_content = null;
	/** 客户端类型 */
	TextView shouye_comeFrom = null;

	/** 评论数 */
	TextView shouye_pinglun = null;

	/** 转发数 */
	TextView shouye_zhuafa = null;
	ImageView shouye_zhuafa_pic = null;
	/** 图片个数 */
	TextView shouye_picnum = null;
	ImageView shouye_picnum_pic = null;

}
