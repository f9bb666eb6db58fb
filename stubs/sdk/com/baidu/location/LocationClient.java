// Stand-in for the Baidu location SDK's LocationClient: the device's network fixes, read from stubs/location.properties, delivered on the main thread while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import stubsdk.Earth;
import stubsdk.StubSettings;

/**
 * start() delivers a fix soon after and then one every scan span (when the span is 1000 ms or
 * more) until stop(); requestLocation() delivers one more at once. The file is read for every fix,
 * so a run moves the device by rewriting it.
 */
public class LocationClient {
	Context context;
	ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	ArrayList<BDNotifyListener> notifyListeners = new ArrayList<BDNotifyListener>();
	LocationClientOption option = new LocationClientOption();
	boolean started = false;
	Handler handler = new Handler(Looper.getMainLooper());

	Runnable scan = new Runnable() {
		@Override
		public void run() {
			if(!started){
				return;
			}
			deliver();
			if(option.scanSpan >= 1000){
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context){
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener){
		listeners.add(listener);
	}

	public void registerNotify(BDNotifyListener listener){
		notifyListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option){
		this.option = option;
	}

	public void start(){
		if(started){
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop(){
		started = false;
		handler.removeCallbacks(scan);
	}

	public void requestLocation(){
		if(!started){
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(started){
					deliver();
				}
			}
		});
	}

	/**
	 * Each position is read from the settings file on every delivery, never taken from GPS, cell
	 * towers or Wi-Fi as the Baidu client does.
	 */
	void deliver(){
		Properties p = StubSettings.location();
		BDLocation loc = new BDLocation();
		loc.locType = Integer.parseInt(p.getProperty("locType", String.valueOf(BDLocation.TypeNetWorkLocation)).trim());
		loc.latitude = Double.parseDouble(p.getProperty("lat").trim());
		loc.longitude = Double.parseDouble(p.getProperty("lon").trim());
		loc.cityCode = p.getProperty("cityCode").trim();
		loc.radius = Float.parseFloat(p.getProperty("radius", "0").trim());
		loc.derect = Float.parseFloat(p.getProperty("direction", "0").trim());
		loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for(BDLocationListener l : new ArrayList<BDLocationListener>(listeners)){
			l.onReceiveLocation(loc);
		}
		for(BDNotifyListener n : new ArrayList<BDNotifyListener>(notifyListeners)){
			if(n.isSet){
				float distance = (float) Earth.distance(n.notifyLatitude, n.notifyLongitude, loc.latitude, loc.longitude);
				if(distance <= n.notifyRadius){
					n.onNotify(loc, distance);
				}
			}
		}
	}
}
