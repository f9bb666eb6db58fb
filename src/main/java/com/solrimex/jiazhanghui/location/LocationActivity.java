/*
 * Shows the user's position on a MapView with nearby parents fetched from the server, drawn by the
 * DrawUserIcon overlay and mirrored in a list. The own position comes first from GetConnData and
 * later from "changeLocation" broadcasts; the first fix centers the map and triggers loadNearBy,
 * and later fixes only update the adapter. searchNearBy runs the request on a worker thread and
 * hands the reply to a Handler on the UI thread, which rebuilds both the overlay and user_list.
 * Route queries go through MKSearch, and their results show either step text or a transit plan
 * list over the map.
 */
package com.solrimex.jiazhanghui.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.Geo;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.ziliao.FansAndstarAdapter;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地理位置：地图上显示附近的家长（DrawUserIcon），可切换为列表，并可查询到某位家长的路线。
 * 我的位置取自 GetConnData 中最新的定位，并随 LocationService 的 "changeLocation" 广播更新。
 */
public class LocationActivity extends BaseActivity {
	/**
	 * Static and public so code outside this activity can use them; each onCreate overwrites them
	 * with the newest instance's views.
	 */
	public static MapView localmap = null;
	public static View showUserInfo = null;
	/**
	 * Set in onCreate and returned by getInstance; nothing in this class clears it.
	 */
	static LocationActivity instance = null;

	TextView local_fanhui = null;
	TextView main_map_icon_my = null;
	TextView map_show_hide_button = null;
	ListView localmap_showtran = null;
	ScrollView localmap_showdrive_scroll = null;
	TextView localmap_showdrive = null;
	LinearLayout localmap_user_layout = null;
	ListView localmap_user = null;

	DrawUserIcon drawUserIcon = null;
	MKSearch mSearch = null;
	GeoPoint myPoint = null;
	String myLat = "";
	String myLon = "";
	ArrayList<User> user_list = null;
	FansAndstarAdapter adapter = null;
	ArrayList<MKTransitRoutePlan> route_tran = null;
	JsonData jData = null;
	/**
	 * Stops loadNearBy from starting overlapping requests. It is set before the worker starts and
	 * cleared in the handler whatever the result.
	 */
	boolean isLoad = false;

	public static LocationActivity getInstance(){
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local);
		instance = this;
		jData = new JsonData();
		user_list = new ArrayList<User>();
		route_tran = new ArrayList<MKTransitRoutePlan>();

		localmap = (MapView) findViewById(R.id.localmap);
		localmap.getController().setZoom(15);
		// 点击头像时弹出的用户信息，由 DrawUserIcon 移到对应位置
		showUserInfo = LayoutInflater.from(this).inflate(R.layout.map_popview, null);
		localmap.addView(showUserInfo, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER));
		showUserInfo.setVisibility(View.GONE);
		drawUserIcon = new DrawUserIcon(getResources().getDrawable(R.drawable.map_person), this);
		localmap.getOverlays().add(drawUserIcon);

		mSearch = new MKSearch();
		// Results only arrive after searchByTraffic starts a search, and by then the route views
		// assigned below exist.
		mSearch.init(new MKSearchListener() {

			@Override
			public void onGetDrivingRouteResult(MKRoute route, int error) {
				showRoute(route, error);
			}

			@Override
			public void onGetTransitRouteResult(ArrayList<MKTransitRoutePlan> plans, int error) {
				// Only error code 0 with a non-empty plan list is shown; anything else leaves the
				// previous route view as it was.
				if (error != 0 || plans == null || plans.size() == 0) {
					showCustomToast("没有找到合适的公交路线");
					return;
				}
				// The plans are copied into route_tran rather than keeping the SDK's list, and a
				// new TranAdapter is set on every result.
				route_tran.clear();
				route_tran.addAll(plans);
				localmap_showtran.setAdapter(new TranAdapter(LocationActivity.this, route_tran));
				localmap_showdrive_scroll.setVisibility(View.GONE);
				localmap_showtran.setVisibility(View.VISIBLE);
			}

			@Override
			public void onGetWalkingRouteResult(MKRoute route, int error) {
				showRoute(route, error);
			}
		});

		localmap_showtran = (ListView) findViewById(R.id.localmap_showtran);
		localmap_showdrive_scroll = (ScrollView) findViewById(R.id.localmap_showdrive_scroll);
		localmap_showdrive = (TextView) findViewById(R.id.localmap_showdrive);
		localmap_user_layout = (LinearLayout) findViewById(R.id.localmap_user_layout);
		localmap_user = (ListView) findViewById(R.id.localmap_user);

		adapter = new FansAndstarAdapter(this, user_list, 28);
		localmap_user.setAdapter(adapter);
		localmap_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LocationActivity.this, ZiliaoActivity.class);
				Bundle bundle = new Bundle();
				// position indexes user_list directly, which matches the list rows because the
				// adapter was built on the same list.
				bundle.putString("uid", user_list.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		local_fanhui = (TextView) findViewById(R.id.local_fanhui);
		local_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 正在看路线时先关闭路线
				if (!hideRoute()) {
					finish();
				}
			}
		});

		main_map_icon_my = (TextView) findViewById(R.id.main_map_icon_my);
		main_map_icon_my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideRoute();
				showMap();
				// myPoint stays null until the first position arrives from GetConnData or the
				// broadcast.
				if (myPoint == null) {
					showCustomToast("正在获取您的位置，请稍候");
				} else {
					localmap.getController().setCenter(myPoint);
				}
			}
		});

		map_show_hide_button = (TextView) findViewById(R.id.map_show_hide_button);
		map_show_hide_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideRoute();
				// Toggles between list and map; the button text names the view the next click will
				// show.
				if (localmap_user_layout.getVisibility() == View.VISIBLE) {
					showMap();
				} else {
					localmap_user_layout.setVisibility(View.VISIBLE);
					map_show_hide_button.setText("地图");
				}
			}
		});

		// Registered here and unregistered in onDestroy, so broadcasts arrive only while this
		// activity exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeLocation");
		registerReceiver(receiver, filter);

		// A cached location lets the map center and the nearby query start at once; otherwise both
		// wait for the first broadcast.
		Geo geo = GetConnData.getInstance(this).getGeo();
		if (geo == null) {
			// 等待 LocationService 的第一次定位
			showCustomToast("正在获取您的位置，请稍候");
		} else {
			setMyPoint(geo.getLatitude(), geo.getLontitude());
			localmap.getController().setCenter(myPoint);
			loadNearBy();
		}
	}

	// LocationService 每次定位后发出 "changeLocation"，pos 为 "纬度,经度"
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: pos "31.2304,121.4737" gives pos[0] latitude "31.2304" and pos[1] longitude
			// "121.4737".
			String[] pos = intent.getExtras().getString("pos").split(",");
			// Captured before setMyPoint replaces myPoint, so only the first fix after a null
			// position recenters the map and loads neighbours.
			boolean first = myPoint == null;
			setMyPoint(pos[0], pos[1]);
			if (first) {
				localmap.getController().setCenter(myPoint);
				loadNearBy();
			} else {
				// Later fixes keep the map where the user moved it and only redraw the list, whose
				// adapter received the new point through setMyPoint.
				adapter.notifyDataSetChanged();
			}
		}
	};

	public void setMyPoint(String lat, String lon) {
		myLat = lat;
		myLon = lon;
		// GeoPoint takes integer microdegrees: "31.2304" becomes 31.2304 × 1E6 = 31230400, and the
		// int cast drops digits beyond the sixth decimal. A non-numeric string throws
		// NumberFormatException.
		myPoint = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
				(int) (Double.parseDouble(lon) * 1E6));
		adapter.setGeoPoint(myPoint);
	}

	/**
	 * 查询我附近的家长，显示在地图和列表中
	 */
	public void loadNearBy() {
		// Skipped when isWrongUser() is true or a request is already running; a skipped call is
		// not retried.
		if (!isWrongUser() && !isLoad) {
			isLoad = true;
			// The coordinates are fixed at call time, so a fix that arrives during the request
			// does not change what is queried.
			final String lat = myLat;
			final String lon = myLon;
			// Created on the UI thread, so handleMessage runs there and may touch views and
			// user_list.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					isLoad = false;
					// what 0 means GetWebData returned null; the old markers and list stay in
					// place.
					if (msg.what == 0) {
						showCustomToast(getResources().getString(
								R.string.no_message_sampletimeout));
						return;
					}
					ArrayList<Geo> geo_list = jData.getNearByUser(msg.obj.toString());
					// Overlay and list are rebuilt from scratch so users no longer reported
					// disappear; each user is added to both in the same order, so index i matches
					// in each.
					drawUserIcon.clearmOverlays();
					user_list.clear();
					for (int i = 0; i < geo_list.size(); i++) {
						Geo geo = geo_list.get(i);
						// Names arrive one byte per char and are restored to UTF-8 before being
						// stored, so both the popup and the list show the decoded name.
						geo.setName(decode(geo.getName()));
						GeoPoint p = new GeoPoint(
								(int) (Double.parseDouble(geo.getLatitude()) * 1E6),
								(int) (Double.parseDouble(geo.getLontitude()) * 1E6));
						drawUserIcon.add(p, geo);
						User user = new User();
						user.setId(geo.getUserId());
						user.setLoginName(geo.getName());
						user.setSmallImg(geo.getImage());
						user.setGp(p);
						user_list.add(user);
					}
					// refresh redraws the overlay, and the adapter notification redraws the list.
					localmap.refresh();
					adapter.notifyDataSetChanged();
					if (user_list.size() == 0) {
						showCustomToast("附近还没有其他家长");
					}
				}
			};
			searchNearBy(this, lat, lon, handler);
		}
	}

	/**
	 * 查询从我的位置到 point 的路线
	 * 
	 * @param type 0驾车 1公交 2步行
	 */
	public void searchByTraffic(GeoPoint point, int type) {
		if (myPoint == null) {
			showCustomToast("正在获取您的位置，请稍候");
			return;
		}
		// Any type other than 0 or 1 falls through to walking.
		if (type == 0) {
			mSearch.drivingSearch(myPoint, point);
		} else if (type == 1) {
			mSearch.transitSearch(myPoint, point);
		} else {
			mSearch.walkingSearch(myPoint, point);
		}
	}

	// 驾车、步行路线：逐步列出
	public void showRoute(MKRoute route, int error) {
		if (error != 0 || route == null) {
			showCustomToast("没有找到合适的路线");
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Example with distance 1200 and two steps: "全程约1200米\n" is followed by "\n1. …" and "\n2.
		// …", numbering from 1.
		sb.append("全程约" + route.getDistance() + "米\n");
		for (int i = 0; i < route.getNumSteps(); i++) {
			sb.append("\n" + (i + 1) + ". " + route.getStep(i).getContent());
		}
		localmap_showdrive.setText(sb.toString());
		// Only one route view is visible at a time; showing the step text hides the transit list.
		localmap_showtran.setVisibility(View.GONE);
		localmap_showdrive_scroll.setVisibility(View.VISIBLE);
	}

	/**
	 * @return true 表示关闭了正在显示的路线
	 */
	public boolean hideRoute() {
		// Called by the back button and before showing the map or list, so an open route is closed
		// first.
		if (localmap_showtran.getVisibility() == View.VISIBLE
				|| localmap_showdrive_scroll.getVisibility() == View.VISIBLE) {
			localmap_showtran.setVisibility(View.GONE);
			localmap_showdrive_scroll.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public void showMap() {
		localmap_user_layout.setVisibility(View.GONE);
		map_show_hide_button.setText("列表");
	}

	/**
	 * 后台线程中向服务器查询 lat,lon 附近的家长，结果交给 handler：what 为1时 obj 是服务器返回的内容，为0时网络异常
	 */
	public static void searchNearBy(final Context context, final String lat, final String lon, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read on the worker thread. A logged-in user is required, because its id and
				// token go into the request.
				User loginUser = ((JZHApplication) context.getApplicationContext()).getLoginUser();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", loginUser.getId());
				map.put("token", loginUser.getToken());
				map.put("lat", lat);
				map.put("lon", lon);
				String value = new GetWebData().getData(map, "http://jzh-server.example/posservice.do?action=search_pos");
				Message m = new Message();
				// A null reply becomes what 0; any non-null body becomes what 1 and is later
				// passed to JsonData.getNearByUser.
				if (value == null) {
					m.what = 0;
				} else {
					m.what = 1;
					m.obj = value;
				}
				// sendMessage hands the result to the handler's thread, so the UI work happens
				// there and not on this worker.
				handler.sendMessage(m);
			}
		}).start();
	}

	// 服务器返回的内容按单字节读入，中文需要按 utf-8 还原
	public static String decode(String value) {
		try {
			// ISO-8859-1 maps each char 0–255 back to one byte, recovering the original bytes,
			// which are then read as UTF-8; for example, two chars holding 0xC3 0xA9 become "é".
			return new String(value.getBytes("iso-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if a charset name is unsupported; the text is then returned unchanged.
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);// 百度统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度统计
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate; leaving the receiver registered would
		// leak this activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
