// Stand-in for the Baidu map SDK's OverlayItem (one marker: point, title, snippet, marker image).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	GeoPoint point;
	String title;
	String snippet;
	Drawable marker = null;

	public OverlayItem(GeoPoint point, String title, String snippet){
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker){
		this.marker = marker;
	}

	public GeoPoint getPoint(){
		return point;
	}

	public String getTitle(){
		return title;
	}

	public String getSnippet(){
		return snippet;
	}
}
