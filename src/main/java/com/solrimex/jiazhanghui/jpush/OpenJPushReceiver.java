/*
 * Acts as a screen with no UI that opens the right page after a push notification is tapped. It
 * reads the command string kept on the application object, takes the part before the first ':' as
 * a type code, starts the matching activity and then finishes itself. Type 1 passes the part after
 * ':' to the detail screen as the topic id. Type 3 opens the personal screen, and types 7 and 9
 * bring the main screen forward. Type 8 opens the update screen with data parsed from this
 * activity's own "info" extra.
 */
package com.solrimex.jiazhanghui.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.download.UpdateActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.setting.PersonalActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;

import java.util.ArrayList;

//按推送命令的类型打开对应的Activity
public class OpenJPushReceiver extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An empty command starts nothing, but the activity still reaches finish() below.
		if (!(((JZHApplication) getApplicationContext()).JPushInterfaceCommand
				.equals(""))) {
			String type = ((JZHApplication) getApplicationContext()).JPushInterfaceCommand
					.split(":")[0];
			if (type.equals("1")) {
				Intent intent = new Intent();
				intent.setClass(OpenJPushReceiver.this, DetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("KETopicId", ((JZHApplication) getApplicationContext()).JPushInterfaceCommand
						.split(":")[1]);
				intent.putExtras(bundle);

				startActivity(intent);
			} else if (type.equals("3")) {
				Intent intent = new Intent();
				intent.setClass(OpenJPushReceiver.this, PersonalActivity.class);
				startActivity(intent);
			}

			else if (type.equals("7")) {
				Intent intents = new Intent();
				intents.setClass(OpenJPushReceiver.this, MainActivity.class);// 表示跳转的主界面
				// REORDER_TO_FRONT moves an existing main screen to the top instead of stacking a
				// second copy.
				intents.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intents);
			}
            
			else if (type.equals("8")) {
				JsonData jData = new JsonData();
			    // The "info" extra is parsed into a list: element 0 is passed on as the download
			    // URL and element 1 as the update description.
			    ArrayList<String> array= jData.getJPushUpdateResult(this.getIntent().getExtras().getString("info"));
				Intent intents =new Intent(OpenJPushReceiver.this, UpdateActivity.class);
				
				Bundle bundle =new Bundle();
				bundle.putString("download_url", array.get(0));
				bundle.putString("update_desp", array.get(1));
				
				 intents.putExtras(bundle);
				startActivity(intents);
			}
		
			else if (type.equals("9")) {
				Intent intents = new Intent();
				intents.setClass(OpenJPushReceiver.this, MainActivity.class);// 表示跳转的主界面
				intents.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intents);
			}
		

		
		}
			// Runs for every type, known or unknown, so this activity does not stay open after it
			// launches its target.
			finish();

	}
}
