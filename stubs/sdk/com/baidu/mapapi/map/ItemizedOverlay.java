// Stand-in for the Baidu map SDK's ItemizedOverlay (a set of markers on a MapView; a tapped marker calls onTap(int)).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	Drawable defaultMarker;
	/** the items as of the last populate() */
	ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker){
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes over the subclass's current items; the MapView shows them at its next refresh(). */
	protected void populate(){
		items.clear();
		for(int i = 0; i < size(); i++){
			items.add(createItem(i));
		}
	}

	/** A marker of this overlay was tapped. */
	protected boolean onTap(int index){
		return true;
	}

	/** The map was tapped beside the markers (markers take their own taps). */
	public boolean onTap(GeoPoint p, MapView mapView){
		return false;
	}
}
