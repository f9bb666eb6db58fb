/*
 * Caches the three text views of one empty-message row.
 */
package com.solrimex.jiazhanghui.school;

import android.widget.TextView;

/**
 * 无消息holder
 */
class NOMessageHolder {
	TextView no_message_test = null;
	TextView no_message_test2 = null;
	TextView no_message_image = null;
}
