/*
 * Listens to the accelerometer while resumed and, on a strong enough reading, runs one nearby
 * search: it plays a sound, animates the hint, takes the last known location from GetConnData and
 * asks LocationActivity.searchNearBy for users around it. The reply arrives at a Handler created
 * in shake(), which turns each Geo into a User with id, login name, small image and GeoPoint,
 * gives the adapter the searcher's own point, and opens the result drawer. isShaking is set for
 * the whole search and cleared on every exit path, so readings during a search are ignored.
 * Tapping a result opens ZiliaoActivity with that user's id.
 */
package com.solrimex.jiazhanghui.shake;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.location.LocationActivity;
import com.solrimex.jiazhanghui.model.Geo;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.MusicService;
import com.solrimex.jiazhanghui.ziliao.FansAndstarAdapter;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;

/**
 * 我的摇一摇：摇动手机，查找附近的家长，结果显示在抽屉里。
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {
	// 任一方向的加速度超过该值（m/s²，静止时约 9.8）即为摇动
	static final int SHAKE_THRESHOLD = 17;

	SensorManager sensorManager = null;
	TextView contacts_find_shake = null;
	ProgressBar contacts_find_shaking = null;
	TextView contacts_find_shaking_desp = null;
	SlidingDrawer shake_drawer = null;
	ImageView shake_drawer_image = null;
	ListView shake_result_layout = null;

	ArrayList<User> user_list = null;
	FansAndstarAdapter adapter = null;
	JsonData jData = null;
	/**
	 * True from the start of a search until its Handler runs or the location check fails;
	 * onSensorChanged does nothing while it is set.
	 */
	boolean isShaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shake);
		jData = new JsonData();
		user_list = new ArrayList<User>();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		contacts_find_shake = (TextView) findViewById(R.id.contacts_find_shake);
		contacts_find_shaking = (ProgressBar) findViewById(R.id.contacts_find_shaking);
		contacts_find_shaking_desp = (TextView) findViewById(R.id.contacts_find_shaking_desp);
		shake_drawer = (SlidingDrawer) findViewById(R.id.shake_drawer);
		shake_drawer_image = (ImageView) findViewById(R.id.shake_drawer_image);
		shake_result_layout = (ListView) findViewById(R.id.shake_result_layout);

		shake_drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				shake_drawer_image.setImageResource(android.R.drawable.arrow_down_float);
			}
		});
		shake_drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				shake_drawer_image.setImageResource(android.R.drawable.arrow_up_float);
			}
		});

		// The adapter is built over user_list itself, so the Handler refills that same list and
		// only needs to notify.
		adapter = new FansAndstarAdapter(this, user_list, 28);
		shake_result_layout.setAdapter(adapter);
		shake_result_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ShakeActivity.this, ZiliaoActivity.class);
				Bundle bundle = new Bundle();
				// Position indexes user_list directly because no header or footer is added to this
				// list.
				bundle.putString("uid", user_list.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// Each axis is compared alone with gravity included: a phone lying flat reads about 9.8 on
		// z, under 17, while a sharp shake past 17 on any axis starts a search. Readings keep
		// arriving during the search, so the isShaking check prevents repeats.
		if (!isShaking && (Math.abs(values[0]) > SHAKE_THRESHOLD
				|| Math.abs(values[1]) > SHAKE_THRESHOLD
				|| Math.abs(values[2]) > SHAKE_THRESHOLD)) {
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void shake() {
		// When isWrongUser() is true the method returns before isShaking is set, so later shakes
		// are still checked.
		if (isWrongUser()) {
			return;
		}
		isShaking = true;
		playMusic(R.raw.shake_sound_male);
		contacts_find_shake.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shakex));
		// Closes a drawer left open by the previous result before the new search begins.
		if (shake_drawer.isOpened()) {
			shake_drawer.close();
		}
		Geo geo = GetConnData.getInstance(this).getGeo();
		// No location yet: isShaking is reset at once so the next shake tries again.
		if (geo == null) {
			contacts_find_shaking_desp.setText("还没有获取到您的位置，请稍后再摇");
			isShaking = false;
			return;
		}
		final String lat = geo.getLatitude();
		final String lon = geo.getLontitude();
		// The degree strings are scaled to microdegrees for GeoPoint, e.g. "39.9" becomes
		// 39900000; a string that is not a number throws NumberFormatException here.
		final GeoPoint myPoint = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
				(int) (Double.parseDouble(lon) * 1E6));
		contacts_find_shaking.setVisibility(View.VISIBLE);
		contacts_find_shaking_desp.setText("正在搜寻附近的家长…");

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs on the thread that created the Handler, so views may be changed here; both
				// outcomes first hide the spinner and clear isShaking.
				contacts_find_shaking.setVisibility(View.GONE);
				isShaking = false;
				// what 0 is treated as failure: a timeout toast is shown and the earlier results
				// and drawer are left as they were.
				if (msg.what == 0) {
					contacts_find_shaking_desp.setText("摇动手机，寻找附近的家长");
					showCustomToast(getResources().getString(
							R.string.no_message_sampletimeout));
					return;
				}
				ArrayList<Geo> geo_list = jData.getNearByUser(msg.obj.toString());
				// Results replace the list rather than append, so each successful search shows
				// only its own users.
				user_list.clear();
				for (int i = 0; i < geo_list.size(); i++) {
					Geo g = geo_list.get(i);
					User user = new User();
					user.setId(g.getUserId());
					user.setLoginName(LocationActivity.decode(g.getName()));
					user.setSmallImg(g.getImage());
					user.setGp(new GeoPoint((int) (Double.parseDouble(g.getLatitude()) * 1E6),
							(int) (Double.parseDouble(g.getLontitude()) * 1E6)));
					user_list.add(user);
				}
				adapter.setGeoPoint(myPoint);
				adapter.notifyDataSetChanged();
				// No users plays the no-match sound and leaves the drawer closed; otherwise the
				// match sound plays, the count is shown, e.g. 3 gives "找到3位附近的家长", and the drawer
				// slides open.
				if (user_list.size() == 0) {
					playMusic(R.raw.shake_nomatch);
					contacts_find_shaking_desp.setText("没有找到附近的家长，再摇一次试试");
				} else {
					playMusic(R.raw.shake_match);
					contacts_find_shaking_desp.setText("找到" + user_list.size() + "位附近的家长");
					shake_drawer.animateOpen();
				}
			}
		};
		LocationActivity.searchNearBy(this, lat, lon, handler);
	}

	/**
	 * Each sound is a startService call to MusicService with the raw resource id under "music"; a
	 * second call while one plays sends another start request to the same service.
	 */
	public void playMusic(int music) {
		Intent intent = new Intent();
		intent.setClass(ShakeActivity.this, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("music", music);
		intent.putExtras(bundle);
		startService(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);// 百度统计
		// Registered only while resumed and removed in onPause, so shakes in the background never
		// start a search; a device without an accelerometer gets no listener and never searches.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度统计
		sensorManager.unregisterListener(this);
	}
}
