package com.solrimex.jiazhanghui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.model.KETopic;

/**
 * 资料页的帖子列表：看自己的资料时长按帖子可拖起，拖到删除栏上松开即删除该帖
 */
public class ZiliaoListView extends ListView {

	String uid = "";					// 资料所属用户的id
	Rect rect = null;					// 删除栏在窗口中的位置
	ChangeUIListener changeUIListener = null;

	int dragPosition = -1;				// 正在拖动的项在列表中的位置，-1为没有拖动
	BitmapDrawable dragImage = null;	// 拖动中浮起的项
	int dragOffsetX = 0;				// 触点在被拖动项中的位置
	int dragOffsetY = 0;
	boolean inDelete = false;			// 触点是否在删除栏上
	float lastX = 0;					// 最近的触点（列表坐标）
	float lastY = 0;
	int[] location = new int[2];

	public interface ChangeUIListener {
		// 0 为正常，1 为拖到了删除栏上
		public void changeUIBg(int flag);
		// View.VISIBLE 显示删除栏，View.GONE 隐藏删除栏
		public void changeLayoutVisibility(int flag);
		// 删除列表中位置为flag的帖子
		public void deleteTiezi(int flag);
	}

	public ZiliaoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public void setOnChangeUIListener(ChangeUIListener changeUIListener) {
		this.changeUIListener = changeUIListener;
	}

	/**
	 * 长按帖子时拖起它，只有自己的资料页中的帖子可以拖动
	 */
	private boolean startDrag(View view, int position) {
		if (!(getItemAtPosition(position) instanceof KETopic)) {
			return false;
		}
		if (!uid.equals(((JZHApplication) getContext().getApplicationContext()).getLoginUser().getId())) {
			return false;
		}
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		dragImage = new BitmapDrawable(getResources(), bmp);
		dragImage.setAlpha(180);
		dragOffsetX = (int) lastX - view.getLeft();
		dragOffsetY = (int) lastY - view.getTop();
		dragPosition = position;

		getRootView().getOverlay().add(dragImage);
		getParent().requestDisallowInterceptTouchEvent(true);
		changeUIListener.changeLayoutVisibility(View.VISIBLE);
		moveDrag();
		return true;
	}

	/**
	 * 浮起的项跟随触点移动，并根据触点是否在删除栏上改变删除栏的背景
	 */
	private void moveDrag() {
		getLocationInWindow(location);
		int x = location[0] + (int) lastX;
		int y = location[1] + (int) lastY;
		dragImage.setBounds(x - dragOffsetX, y - dragOffsetY,
				x - dragOffsetX + dragImage.getBitmap().getWidth(), y - dragOffsetY + dragImage.getBitmap().getHeight());
		dragImage.invalidateSelf();

		boolean in = rect.contains(x, y);
		if (in != inDelete) {
			inDelete = in;
			changeUIListener.changeUIBg(in ? 1 : 0);
		}
	}

	/**
	 * 松开时放下拖动的项，在删除栏上松开则删除
	 */
	private void stopDrag(MotionEvent ev, boolean delete) {
		getRootView().getOverlay().remove(dragImage);
		int position = dragPosition;
		dragPosition = -1;
		dragImage = null;
		inDelete = false;
		if (delete) {
			changeUIListener.deleteTiezi(position);
		}
		changeUIListener.changeLayoutVisibility(View.GONE);
		changeUIListener.changeUIBg(0);

		// 长按后列表自己的触摸状态也要结束
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastX = ev.getX();
		lastY = ev.getY();
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDrag();
			break;
		case MotionEvent.ACTION_UP:
			moveDrag();
			stopDrag(ev, inDelete);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(ev, false);
			break;
		}
		return true;
	}
}
