// Stand-in for the Baidu map SDK's MKRoute (a driving or walking route, or the walk part of a transit plan).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRoute {
	int distance;
	String tip;
	ArrayList<MKStep> steps = new ArrayList<MKStep>();

	/** metres */
	public int getDistance(){
		return distance;
	}

	public String getTip(){
		return tip;
	}

	public int getNumSteps(){
		return steps.size();
	}

	public MKStep getStep(int index){
		return steps.get(index);
	}
}
