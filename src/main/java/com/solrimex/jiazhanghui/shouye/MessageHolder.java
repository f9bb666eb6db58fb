/*
 * Holds the TextView of a no-message list row so the row can be reused.
 */
package com.solrimex.jiazhanghui.shouye;

import android.widget.TextView;

/**
 * 无消息holder
 */
class MessageHolder {
	TextView no_message_test = null;
}
