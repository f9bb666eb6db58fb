/*
 * Started service that checks on a background thread whether a newer app version exists, and opens
 * UpdateActivity if so. onStart sets the static isUpdate flag, then checkVersion posts the server
 * reply to a Handler. The handler compares the server's version number with the installed
 * versionCode. The flag is cleared here when there is no newer version or the request failed;
 * otherwise UpdateActivity clears it. The service stops itself after every reply.
 */
package com.solrimex.jiazhanghui.download;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.Version;
import com.solrimex.jiazhanghui.util.GetWebData;

import java.util.HashMap;

public class UpdateService extends Service {

	// 是否处于更新流程中
	public static boolean isUpdate = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isUpdate = true;
		checkVersion();
	}

	/**
	 * 查看是否需要更新
	 */
	public void checkVersion() {

		final GetWebData gwData = new GetWebData();
		final JsonData jData = new JsonData();
		// The Handler is created on the calling thread, the main thread when reached from onStart,
		// so handleMessage can start an activity there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								getPackageName(), PackageManager.GET_CONFIGURATIONS);
						Version v_now = jData.getVersion(msg.obj
								.toString());
						// Only a strictly greater server version shows the prompt; for example,
						// server 5 against installed 5 takes the else branch and clears isUpdate.
						if (v_now.getVersionNum() > packInfo.versionCode) {
							Intent intent = new Intent(UpdateService.this,
									UpdateActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("download_url", v_now
									.getUrl());
							bundle.putString("update_desp", v_now
									.getDesp());
							intent.putExtras(bundle);
							// This flag is needed because a Service has no task of its own to
							// start an activity in.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							isUpdate = false;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					isUpdate = false;
				}
				// This runs for every message, so each check ends the service whether or not the
				// prompt was shown.
				stopSelf();
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message m = new Message();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("platformType", "1");
				params.put("versionNum", "1");
				String temp_value = gwData.getData(
						params,
						"http://update-server.example:8080/jiazhanghui/open_checkVersion.do");
				// webConnOk decides success. The raw reply goes into obj either way, but only what
				// == 1 makes the handler parse it.
				if (jData.webConnOk(temp_value)) {// 网络OK
					m.what = 1;
				} else { // 网络不OK
					m.what = 0;
				}
				m.obj = temp_value;
				handler.sendMessage(m);
			}

		}).start();

	}

}
