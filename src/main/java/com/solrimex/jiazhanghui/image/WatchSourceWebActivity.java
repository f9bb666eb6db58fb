/*
 * Shows a local HTML page from the app's assets in a WebView with JavaScript and zoom turned on,
 * and exposes show_kantuControl to page scripts. A script call to its onClick posts a message so
 * the main-thread handler hides the show_kantu overlay.
 */
package com.solrimex.jiazhanghui.image;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrimex.jiazhanghui.R;

public class WatchSourceWebActivity extends Activity {
	WebView source_mainview = null;
	RelativeLayout show_kantu = null;

	/**
	 * The handler is created on the main thread with the activity; JavaScript interface calls
	 * arrive on a background thread, so the view change goes through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			show_kantu.setVisibility(View.GONE);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_source_web_view);
		init();
	}

	public void init() {
		show_kantu = (RelativeLayout)findViewById(R.id.show_kantu);
		source_mainview = (WebView) this.findViewById(R.id.source_mainview);
		// 启动webview的js功能 供js函数使用
		source_mainview.getSettings().setJavaScriptEnabled(true);
		// 设置默认支持变焦
		source_mainview.getSettings().setBuiltInZoomControls(true);
		source_mainview.getSettings().setSupportZoom(true);
		// 调用默认缩放
		source_mainview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		source_mainview.setWebChromeClient(new WebChromeClient());
		String url = "http://ww4.sinaimg.cn/bmiddle/84fee1afjw1e1dznxegm4j.jpg";
		String s = "<img src='" + url
				+ "' onClick='window.show_kantuControl.onClick()' />";
		// Page scripts reach this object under the given name, as window.show_kantuControl.
		source_mainview.addJavascriptInterface(new show_kantuControl(),
				"show_kantuControl");
		source_mainview.loadUrl("file:///android_asset/scroll/index.html");

	}

	public final class show_kantuControl {
		
		public void onClick() {

			// 隐藏show_kantu
			Message m = new Message();
			// An empty message is enough because the handler ignores its contents and only hides
			// the overlay.
			handler.sendMessage(m);
			

		}
	};

}
