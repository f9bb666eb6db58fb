// Stand-in for the Baidu map SDK's MKTransitRoutePlan (one transit plan: walk parts and line parts).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
	String content;
	int distance;
	ArrayList<MKRoute> routes = new ArrayList<MKRoute>();
	ArrayList<MKLine> lines = new ArrayList<MKLine>();

	public String getContent(){
		return content;
	}

	/** metres */
	public int getDistance(){
		return distance;
	}

	public int getNumRoute(){
		return routes.size();
	}

	public MKRoute getRoute(int index){
		return routes.get(index);
	}

	public int getNumLines(){
		return lines.size();
	}

	public MKLine getLine(int index){
		return lines.get(index);
	}
}
