// Stand-in for the Baidu map SDK's MapController (keeps the map's centre and zoom level).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	MapView mapView;
	GeoPoint center = null;
	int zoom = 12;

	MapController(MapView mapView){
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint center){
		this.center = center;
		mapView.requestLayout();
	}

	public void setZoom(int zoom){
		this.zoom = zoom;
		mapView.requestLayout();
	}
}
