// Stand-in for the Tencent Weibo SDK's Authorize screen (web sign-in when the Weibo client is missing): it signs nobody in, so the user can only leave it.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;

public class Authorize extends Activity {
}
