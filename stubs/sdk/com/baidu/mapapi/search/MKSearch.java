// Stand-in for the Baidu map SDK's MKSearch: a route search that answers one straight-line step between the two points, on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import stubsdk.Earth;

/**
 * The plan has a single step: the compass direction and the straight-line distance from start to
 * end. A transit plan is that step on foot, with no line.
 */
public class MKSearch {
	static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	MKSearchListener listener;
	Handler handler = new Handler(Looper.getMainLooper());

	public void init(MKSearchListener listener){
		this.listener = listener;
	}

	public void drivingSearch(GeoPoint start, GeoPoint end){
		final MKRoute route = route(start, end, "驾车");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(route, 0);
			}
		});
	}

	public void walkingSearch(GeoPoint start, GeoPoint end){
		final MKRoute route = route(start, end, "步行");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(route, 0);
			}
		});
	}

	public void transitSearch(GeoPoint start, GeoPoint end){
		MKRoute walk = route(start, end, "步行");
		MKTransitRoutePlan plan = new MKTransitRoutePlan();
		plan.content = "步行" + walk.distance + "米";
		plan.distance = walk.distance;
		plan.routes.add(walk);
		final ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		plans.add(plan);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(plans, 0);
			}
		});
	}

	MKRoute route(GeoPoint start, GeoPoint end, String way){
		MKRoute route = new MKRoute();
		route.distance = (int) Math.round(DistanceUtil.getDistance(start, end));
		double bearing = Earth.bearing(start.getLatitudeE6() / 1E6, start.getLongitudeE6() / 1E6,
				end.getLatitudeE6() / 1E6, end.getLongitudeE6() / 1E6);
		String direction = DIRECTIONS[(int) Math.round(bearing / 45) % 8];
		route.tip = "向" + direction + way + route.distance + "米，到达终点";
		route.steps.add(new MKStep(route.tip));
		return route;
	}
}
