// Stand-in for the Baidu map SDK's MapView: a FrameLayout that places children and overlay markers by GeoPoint (no map tiles).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Children added with MapView.LayoutParams and a point are laid out at that point around the
 * controller's centre (zoom z: 360 / (256 * 2^z) degrees per pixel). refresh() shows every item of
 * the overlays as a marker ImageView (content description = the item's title); clicking a marker
 * calls the overlay's onTap(index). A click on the map itself (performClick) calls each overlay's
 * onTap(GeoPoint, MapView) with the point last touched, or the centre.
 */
public class MapView extends FrameLayout {
	ArrayList<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
	ArrayList<View> markers = new ArrayList<View>();
	MapController controller;
	float tapX = -1;
	float tapY = -1;

	public MapView(Context context, AttributeSet attrs){
		super(context, attrs);
		controller = new MapController(this);
		setClickable(true);
	}

	public List<ItemizedOverlay<?>> getOverlays(){
		return overlays;
	}

	public MapController getController(){
		return controller;
	}

	public void refresh(){
		for(View v : markers){
			removeView(v);
		}
		markers.clear();
		for(final ItemizedOverlay<?> overlay : overlays){
			for(int i = 0; i < overlay.items.size(); i++){
				final int index = i;
				OverlayItem item = overlay.items.get(i);
				ImageView marker = new ImageView(getContext());
				marker.setImageDrawable(item.marker != null ? item.marker : overlay.defaultMarker);
				marker.setContentDescription(item.getTitle());
				marker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overlay.onTap(index);
					}
				});
				// under the other children (e.g. a popup)
				addView(marker, markers.size(), new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, item.getPoint(), LayoutParams.BOTTOM_CENTER));
				markers.add(marker);
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Scales latitude linearly like longitude; the Baidu map uses a Mercator projection, so points
	 * far from the centre land elsewhere than on the real map.
	 */
	double degreesPerPixel(){
		return 360.0 / (256 * Math.pow(2, controller.zoom));
	}

	Point toPixels(GeoPoint p){
		double d = degreesPerPixel();
		int x = getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6 / d);
		int y = getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6 / d);
		return new Point(x, y);
	}

	GeoPoint fromPixels(float x, float y){
		double d = degreesPerPixel();
		double lon = controller.center.getLongitudeE6() / 1E6 + (x - getWidth() / 2) * d;
		double lat = controller.center.getLatitudeE6() / 1E6 - (y - getHeight() / 2) * d;
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		if(controller.center == null){
			return;
		}
		for(int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);
			if(child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)){
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if(lp.point == null){
				continue;
			}
			Point p = toPixels(lp.point);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = p.x;
			int y = p.y;
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			if(hg == Gravity.CENTER_HORIZONTAL){
				x -= w / 2;
			}else if(hg == Gravity.RIGHT){
				x -= w;
			}
			int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if(vg == Gravity.BOTTOM){
				y -= h;
			}else if(vg == Gravity.CENTER_VERTICAL){
				y -= h / 2;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			tapX = event.getX();
			tapY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick(){
		boolean handled = super.performClick();
		GeoPoint pt = controller.center;
		if(tapX >= 0 && controller.center != null){
			pt = fromPixels(tapX, tapY);
		}
		tapX = -1;
		tapY = -1;
		for(ItemizedOverlay<?> overlay : new ArrayList<ItemizedOverlay<?>>(overlays)){
			if(overlay.onTap(pt, this)){
				return true;
			}
		}
		return handled;
	}

	/** Places a child at a point of the map; alignment tells which side of the child touches the point. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment){
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
