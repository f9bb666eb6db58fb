package com.solrimex.jiazhanghui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动翻页的容器，每个子视图占一屏
 */
public class ScrollLayout extends ViewGroup {

	// 超过此速度（像素/秒）的快速滑动直接翻到相邻页
	private static final int SNAP_VELOCITY = 600;

	Scroller scroller = null;
	VelocityTracker velocityTracker = null;
	int curScreen = 0;			// 当前页，从0开始
	int touchSlop = 0;
	float downX = 0;
	float downY = 0;
	float lastX = 0;
	boolean isDragging = false;	// 是否正在左右拖动
	PageChangeListener pageChangeListener = null;

	public interface PageChangeListener {
		// 翻页后的当前页，从1开始
		public void getPos(int pos);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(curScreen * w, 0);
	}

	/**
	 * 滚动到指定页，页码改变时通知外部
	 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (pageChangeListener != null) {
				pageChangeListener.getPos(curScreen + 1);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastX = downX;
			// 翻页动画中按下则接管触摸
			isDragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只拦截左右拖动，子视图的点击不受影响
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				isDragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int maxX = (getChildCount() - 1) * getWidth();
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, maxX)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			if (ev.getAction() == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY) {
				snapToScreen(curScreen - 1);
			} else if (ev.getAction() == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY) {
				snapToScreen(curScreen + 1);
			} else {
				// 慢速拖动时停在过半的那一页
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			isDragging = false;
			break;
		}
		return true;
	}
}
