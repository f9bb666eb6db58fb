/*
 * Runs a Baidu location client that asks for a fix about once a minute. Network-based fixes are
 * broadcast and stored through GetConnData. A timer reads the newest stored position every 10
 * minutes and uploads it for the logged-in user. The listener and the upload task share data only
 * through that store and lastLocation, which keeps an unchanged position from being sent twice.
 * onStart may run repeatedly: it rebuilds the client each time but creates the timer only once,
 * and onDestroy cancels both.
 */
package com.solrimex.jiazhanghui.location;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.model.Geo;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
    

    @Override
	public IBinder onBind(Intent arg0) {
		// The service is started, not bound, so binding returns no binder.
		return null;
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer=null;
	
	GetWebData gwData = null;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		((JZHApplication) getApplicationContext()).isOpen =true;
		// A repeated onStart replaces the client, so the one already running is stopped first.
		if (mLocClient != null){
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener( myListener );    
		mNotifyer=new NotifyLister();
		mNotifyer.SetNotifyLocation(42.03249652949337,113.3129895882556,3000,"bd09ll");//4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型(gcj02,gps,bd09,bd09ll)
		mLocClient.registerNotify(mNotifyer);//注册位置提醒监听
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");     //设置坐标类型
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// The scan span is in milliseconds, so 60000 requests a fix about once a minute.
		option.setScanSpan(60000);
		option.setPoiDistance(1000); //poi查询距离		
		option.setPoiNumber(10);    //最多返回POI个数	
		option.disableCache(true);//禁止启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		gwData = new GetWebData();
		
		// Only the first onStart creates the timer, so later starts do not schedule uploads twice.
		// The first run is immediate (new Date()), then it repeats every 10*60000 ms, which is 10
		// minutes.
		if (timer == null){
			timer = new Timer();
			timetask = new UploadTimer();
	        timer.scheduleAtFixedRate(timetask, new Date(),10*60000);
		}
	}
	
	 @Override
	    public void onDestroy() {
		 // Cancelling the timer and clearing both fields lets a later onStart schedule a fresh
		 // timer.
		 if (timer != null && timetask != null){
			 timer.cancel();
			 timetask = null;
			 timer = null;
		 }
		 mLocClient.stop();
	        super.onDestroy();
	    }
	
	public class MyLocationListenner implements BDLocationListener {

	
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Only network-located fixes are broadcast and stored; other fix types are dropped.
			// When stored, an empty city code is saved as 0 instead of being parsed.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The broadcast carries "pos" as "lat,lon", for example "31.2,121.5", under the
				// action "changeLocation".
				bundle.putString("pos", location.getLatitude()+","+location.getLongitude());
				intent.putExtras(bundle);
				intent.setAction("changeLocation");
				LocationService.this.sendBroadcast(intent);
				//将获取到的位置存储进数据库中
				GetConnData.getInstance(LocationService.this).insertPos(location.getTime(), location.getLatitude()+"", 
						location.getLongitude()+"", TextUtils.isEmpty(location.getCityCode()) ? 0 : Integer.parseInt(location.getCityCode()), location.getRadius()+"", location.getDerect()+"");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

			
		
			}
	}

	  public class NotifyLister extends BDNotifyListener{  
			@Override
			public void onNotify(BDLocation mlocation, float distance) {
			}
	  }

	Timer timer = null;
	UploadTimer timetask = null;
	class UploadTimer extends TimerTask{
		@Override
		public void run() {
			// Uploads only while a user is logged in and has a non-empty token.
			if (((JZHApplication)LocationService.this.getApplicationContext()).getLoginUser() != null 
					&& !((JZHApplication)LocationService.this.getApplicationContext()).getLoginUser().getToken().equals("")){
            	Geo geo = GetConnData.getInstance(LocationService.this).getGeo();
            	//取出最新的位置
            	if (geo != null){
    				// lastLocation starts as "", so the first stored position with a time is sent.
    				// After that, only a fix with a different time triggers an upload.
    				if (lastLocation.equals(geo.getTime())) {
    					//没变化则不上传
    				} else {
    					//有更新进行上传
    					HashMap<String,String> map = new HashMap<String, String>();
    					map.put("uploadtime", geo.getTime());
    					map.put("lat", geo.getLatitude());
    					map.put("lon", geo.getLontitude());
    					map.put("cityCode", String.valueOf(geo.getCityCode()));
    					map.put("name", ((JZHApplication)LocationService.this.getApplicationContext()).getLoginUser().getLoginName());
    					map.put("token", ((JZHApplication)LocationService.this.getApplicationContext()).getLoginUser().getToken());
    					map.put("userId", ((JZHApplication)LocationService.this.getApplicationContext()).getLoginUser().getId());
    					map.put("image", ((JZHApplication)LocationService.this.getApplicationContext()).getLoginUser().getSmallImg());
    					// A null reply counts as a failure and leaves lastLocation unchanged, so
    					// the same position is tried again on the next tick.
    					String value = gwData.getData(map, "http://jzh-server.example/"+"jiazhanghui/jiazhanghui/posservice.do?action=upload_pos");
    					if (value != null){
    						lastLocation = geo.getTime();
    						System.out.println("上传成功");
    					}else {
    						System.out.println("上传失败");
    					}
    				}
    			}else {
    				System.out.println("尚未获取到位置信息");
    			}
            }
		}
		
	}
	/**
	 * Time of the last position uploaded successfully; it stays empty until the first upload
	 * succeeds.
	 */
	String lastLocation="";
}
