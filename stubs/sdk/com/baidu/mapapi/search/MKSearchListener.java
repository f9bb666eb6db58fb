// Stand-in for the Baidu map SDK's MKSearchListener (route search results; error 0 = found).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public interface MKSearchListener {
	void onGetDrivingRouteResult(MKRoute route, int error);

	void onGetTransitRouteResult(ArrayList<MKTransitRoutePlan> plans, int error);

	void onGetWalkingRouteResult(MKRoute route, int error);
}
