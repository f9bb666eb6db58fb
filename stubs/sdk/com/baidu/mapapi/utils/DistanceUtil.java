// Stand-in for the Baidu map SDK's DistanceUtil (distance between two points in metres).
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import stubsdk.Earth;

public class DistanceUtil {

	public static double getDistance(GeoPoint p1, GeoPoint p2){
		return Earth.distance(p1.getLatitudeE6() / 1E6, p1.getLongitudeE6() / 1E6,
				p2.getLatitudeE6() / 1E6, p2.getLongitudeE6() / 1E6);
	}
}
