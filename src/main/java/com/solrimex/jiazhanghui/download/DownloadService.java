package com.solrimex.jiazhanghui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solrimex.jiazhanghui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后打开系统安装界面
 */
public class DownloadService extends Service {

	static final String CHANNEL_ID = "download";
	static final int NOTIFICATION_ID = 1000;

	NotificationManager manager = null;
	Notification.Builder builder = null;
	RemoteViews views = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		download(intent.getExtras().getString("url"));
	}

	public void download(final String url) {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0以上通知必须属于某个渠道
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
		manager.createNotificationChannel(channel);

		views = new RemoteViews(getPackageName(), R.layout.barstyle);
		views.setTextViewText(R.id.downloadbartest1, "家长会正在下载");
		views.setProgressBar(R.id.downloadbarpb, 100, 0, false);
		views.setTextViewText(R.id.downloadbartest2, "0%");
		builder = new Notification.Builder(this, CHANNEL_ID);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("开始下载");
		builder.setOngoing(true);
		builder.setCustomContentView(views);
		manager.notify(NOTIFICATION_ID, builder.build());

		final File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/");
		final File file = new File(dir, "jiazhanghui.apk");

		// what 0:进度(arg1为百分比) 1:下载完成 2:下载失败
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					views.setProgressBar(R.id.downloadbarpb, 100, msg.arg1, false);
					views.setTextViewText(R.id.downloadbartest2, msg.arg1 + "%");
					manager.notify(NOTIFICATION_ID, builder.build());
					break;
				case 1:
					manager.cancel(NOTIFICATION_ID);
					UpdateService.isUpdate = false;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					stopSelf();
					break;
				case 2:
					manager.cancel(NOTIFICATION_ID);
					UpdateService.isUpdate = false;
					Toast.makeText(DownloadService.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					stopSelf();
					break;
				default:
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
					URLConnection conn = new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					int totalLength = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] b = new byte[1024 * 4];
					int i = 0;
					int count = 0;
					int last = 0;
					while ((i = is.read(b)) != -1) {
						fos.write(b, 0, i);
						count += i;
						if (totalLength > 0) {
							int progress = (int) ((long) count * 100 / totalLength);
							// 每增加5%更新一次通知
							if (progress - last >= 5) {
								last = progress;
								handler.sendMessage(handler.obtainMessage(0, progress, 0));
							}
						}
					}
					fos.flush();
					fos.close();
					is.close();
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}
