/*
 * Draws nearby users as map markers and, when a marker is tapped, fills and shows the popup view
 * shared through LocationActivity. overlayItems and geo_items are parallel lists: add and
 * clearmOverlays change them together, and the tap index reads from both, so the i-th marker and
 * the i-th Geo must be the same user. Each change calls populate() so the overlay re-reads size()
 * and createItem(). A tap on the map hides the popup again.
 */
package com.solrimex.jiazhanghui.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.Geo;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;

public class DrawUserIcon extends ItemizedOverlay<OverlayItem> {

	/**
	 * Labels of the route dialog, in the order driving, transit, walking; the position picked (0
	 * to 2) is passed straight to searchByTraffic as the travel mode.
	 */
	String[] search_model = { "驾车", "公交", "步行" };
	/**
	 * Kept parallel to geo_items; each item's title is the user name and its snippet is the image
	 * reference.
	 */
	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	public ArrayList<Geo> geo_items = new ArrayList<Geo>();

	Context context = null;

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	/**
	 * populate() runs here on the still-empty list, so the overlay starts with zero items.
	 */
	public DrawUserIcon(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		this.context = context;
		populate();
	}

	public void add(GeoPoint p, Geo geo) {
		OverlayItem overlayItem = new OverlayItem(p, geo.getName(),
				geo.getImage());
		// Every marker gets the same person icon, which replaces the default marker given to the
		// constructor.
		Drawable useImage = context.getResources().getDrawable(
				R.drawable.map_person);
		overlayItem.setMarker(useImage);
		overlayItems.add(overlayItem);
		geo_items.add(geo);

		populate();
	}

	public void clearmOverlays() {
		this.overlayItems.clear();
		geo_items.clear();
		populate();

	}

	@Override
	protected boolean onTap(final int index) {
		// Moves the single shared popup onto the tapped marker's point; BOTTOM_CENTER anchors the
		// view's bottom edge there, so the popup sits above the marker.
		LocationActivity.localmap.updateViewLayout(
				LocationActivity.showUserInfo, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						overlayItems.get(index).getPoint(),
						MapView.LayoutParams.BOTTOM_CENTER));
		LocationActivity.showUserInfo.setVisibility(View.VISIBLE);

		TextView pop_map_text = (TextView) LocationActivity.showUserInfo
				.findViewById(R.id.pop_map_text);
		final ImageView pop_map_image = (ImageView) LocationActivity.showUserInfo
				.findViewById(R.id.pop_map_image);
		// The snippet holds geo.getImage() from add(). A bitmap returned here is shown at once; a
		// later load arrives through the callback, and is shown only while the popup still shows
		// this user's image (the tag), since another tap may have moved it on.
		final String image = overlayItems.get(index).getSnippet();
		pop_map_image.setTag(image);
		Bitmap bmp = AsyncSingleImageLoad
				.getInstance(context)
				.loadImageBmp(image,
						new AsyncSingleImageLoad.SingleImageCallBack() {
							@Override
							public void loadImage(Bitmap bmp) {
								if (pop_map_image.getTag() == image) {
									pop_map_image.setImageBitmap(bmp);
								}
							}
						}, "nearBy");

		if (bmp == null) {
			pop_map_image.setImageResource(R.drawable.portrait_normal);
		} else {
			pop_map_image.setImageBitmap(bmp);
		}

		pop_map_text.setText(overlayItems.get(index).getTitle());

		LinearLayout pop_map_user_layout = (LinearLayout) LocationActivity.showUserInfo
				.findViewById(R.id.pop_map_user_layout);

		// Listeners are set again on every tap because the popup views are shared, and each new
		// listener captures this tap's index.
		pop_map_user_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至对应的用户资料
				Intent intent = new Intent(context, ZiliaoActivity.class);
				Bundle b = new Bundle();
				// geo_items shares its indexes with overlayItems, so this is the user behind the
				// tapped marker.
				b.putString("uid", geo_items.get(index).getUserId());
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});

		ImageView pop_map_route = (ImageView) LocationActivity.showUserInfo
				.findViewById(R.id.pop_map_route);

		pop_map_route.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setItems(search_model, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Hides the popup before the route search starts.
								LocationActivity.showUserInfo
										.setVisibility(View.GONE);
								LocationActivity.getInstance().searchByTraffic(
										overlayItems.get(index).getPoint(),
										which);
							}

						}).show();

			}
		});

		return super.onTap(index);
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Hides the popup on a map tap, then lets the base class handle the tap as usual.
		LocationActivity.showUserInfo.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}
}
