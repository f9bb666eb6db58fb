// Stand-in for the Baidu location SDK's BDNotifyListener (told when a fix lies within a distance of a set point).
package com.baidu.location;

public abstract class BDNotifyListener {
	boolean isSet = false;
	double notifyLatitude;
	double notifyLongitude;
	float notifyRadius;
	String coorType;

	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType){
		this.notifyLatitude = latitude;
		this.notifyLongitude = longitude;
		this.notifyRadius = radius;
		this.coorType = coorType;
		this.isSet = true;
	}

	public abstract void onNotify(BDLocation location, float distance);
}
