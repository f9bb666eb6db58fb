/*
 * Lets the logged-in user type a suggestion and send it to the server. Tapping submit with
 * non-empty text calls uploadSuggest, which shows a progress dialog, posts the token and text from
 * a background thread, and reports back through a Handler on the UI thread. Success shows a
 * thank-you message and closes the screen; failure keeps the typed text so the user can try again.
 * StatService is told of each resume and pause.
 */
package com.solrimex.jiazhanghui.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.util.GetWebData;

import java.util.HashMap;

public class HelpActivity extends BaseActivity{
	ImageView help_fanhui = null;
	EditText help_edit = null;
	ImageView help_commit = null;
	ProgressDialog pd = null;
	GetWebData gWData = null;
	JsonData jData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		gWData = new GetWebData();
		jData = new JsonData();
		init();
	}

	public void init() {
		help_edit = (EditText) findViewById(R.id.help_edit);
		help_fanhui = (ImageView) findViewById(R.id.help_fanhui);
		help_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		help_commit = (ImageView) findViewById(R.id.help_commit);
		help_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text sends nothing and shows no message; text of only spaces is still
				// sent.
				if (help_edit.getText().toString().equals("")) {
					
				} else {
					uploadSuggest(help_edit.getText().toString());
				}
			}
		});
	}

	public void uploadSuggest(final String content) {
		// When isWrongUser returns true, no dialog is shown and no request is made.
		if (!isWrongUser()) {
			pd = ProgressDialog.show(HelpActivity.this, "提示", "正在上传您的建议");
			// Built on the UI thread inside the click path, so handleMessage can show toasts,
			// finish the activity and dismiss the dialog.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						showCustomToast("提交建议成功，谢谢您的支持与鼓励");
						finish();
					}else{
						showCustomToast("提交建议失败，谢谢您的支持与鼓励，请您再试一次吧");
					}
					// The null check and reset keep the dialog from being dismissed twice.
					if(pd!=null){
						pd.dismiss();
						pd = null;
					}
				}
			};
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message m = new Message();
					HashMap<String, String> map = new HashMap<String,String>();
					map.put("token", ((JZHApplication)(getApplicationContext())).getLoginUser().getToken());
					map.put("content", content);
					String value = gWData.getData(map, "http://api.example:8080/app/system_addSuggestion.do");
					// what is 1 when webConnOk accepts the response and 0 otherwise; nothing else
					// is passed back to the handler.
					if(jData.webConnOk(value)){
						m.what = 1;
					}else{
						m.what = 0;
					}
					handler.sendMessage(m);
				}
			}).start();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
