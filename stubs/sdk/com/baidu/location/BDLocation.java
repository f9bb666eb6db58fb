// Stand-in for the Baidu location SDK's BDLocation (one position fix).
package com.baidu.location;

public class BDLocation {
	/** a fix found from cell towers and Wi-Fi */
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	String time;
	String cityCode;
	float radius;
	float derect;

	public int getLocType(){
		return locType;
	}

	public double getLatitude(){
		return latitude;
	}

	public double getLongitude(){
		return longitude;
	}

	public String getTime(){
		return time;
	}

	public String getCityCode(){
		return cityCode;
	}

	public float getRadius(){
		return radius;
	}

	public float getDerect(){
		return derect;
	}
}
