package com.solrimex.jiazhanghui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.pinglun.DetailAdapter;

/**
 * 评论列表：列表中的操作栏（评论数、分享、收藏、转发）滑出顶部后，在列表顶部固定显示一份
 */
public class DetailListView extends ListView {

	View showView = null;				// 顶部固定显示的操作栏
	TextView show_pinglun_num = null;
	ImageView show_fenxiang = null;
	ImageView show_shoucang = null;
	ImageView show_zf = null;

	DetailAdapter adapter = null;
	int pinglun_number = 0;
	int shoucangRes = R.drawable.xiangqing_shoucang_sel;

	boolean isTouchShowView = false;	// 按下的位置在固定的操作栏上
	OnScrollItemListener scrollItemListener = null;

	public interface OnScrollItemListener {
		// 外部滑动监听得到的第一个可见项
		public int getScrollItem();
	}

	public DetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollItemListener(OnScrollItemListener scrollItemListener) {
		this.scrollItemListener = scrollItemListener;
	}

	/**
	 * 设置操作栏的数据：评论数与收藏状态，收藏状态改变时同步更新固定操作栏的图标
	 */
	public void setUIInfo(DetailAdapter adapter, int pinglun_number, boolean isFavourite) {
		this.adapter = adapter;
		this.pinglun_number = pinglun_number;
		if (isFavourite) {
			shoucangRes = R.drawable.xiangqing_shoucang2_sel;
		} else {
			shoucangRes = R.drawable.xiangqing_shoucang_sel;
		}
		adapter.setChangeImageListener(new DetailAdapter.ChangeImageListener() {

			@Override
			public void ci(int resId) {
				shoucangRes = resId;
				show_shoucang.setImageResource(resId);
				invalidate();
			}
		});
	}

	/**
	 * 设置顶部固定显示的操作栏，isShowZF为是否显示转发按钮
	 */
	public void setView(View showView, boolean isShowZF) {
		this.showView = showView;
		show_pinglun_num = (TextView) showView.findViewById(R.id.show_pinglun_num);
		show_fenxiang = (ImageView) showView.findViewById(R.id.show_fenxiang);
		show_shoucang = (ImageView) showView.findViewById(R.id.show_shoucang);
		show_zf = (ImageView) showView.findViewById(R.id.show_zf);

		show_pinglun_num.setText(pinglun_number + "条评论");
		show_shoucang.setImageResource(shoucangRes);
		if (isShowZF) {
			show_zf.setVisibility(View.VISIBLE);
		} else {
			show_zf.setVisibility(View.GONE);
		}
		invalidate();
	}

	/**
	 * 第一个可见项到了操作栏所在的位置1或之后时固定显示操作栏
	 */
	private boolean isShowViewPinned() {
		if (showView == null || scrollItemListener == null || scrollItemListener.getScrollItem() < 1) {
			return false;
		}
		if (adapter.getPinglunNumber() != pinglun_number) {
			pinglun_number = adapter.getPinglunNumber();
			show_pinglun_num.setText(pinglun_number + "条评论");
		}
		if (showView.isLayoutRequested() || showView.getWidth() != getWidth()) {
			showView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			showView.layout(0, 0, getWidth(), showView.getMeasuredHeight());
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isShowViewPinned()) {
			showView.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isShowViewPinned()
				&& ev.getY() < showView.getHeight()) {
			isTouchShowView = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isTouchShowView) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				isTouchShowView = false;
				clickShowView((int) ev.getX(), (int) ev.getY());
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				isTouchShowView = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 点击固定操作栏上的按钮
	 */
	private void clickShowView(int x, int y) {
		if (isInView(show_fenxiang, x, y)) {
			adapter.fenxiang_type();
		} else if (isInView(show_shoucang, x, y)) {
			// 收藏结果由适配器通过tag在列表中找收藏图标，所以交给列表中的操作栏处理
			getShowRow().findViewById(R.id.show_shoucang).performClick();
		} else if (isInView(show_zf, x, y)) {
			getShowRow().findViewById(R.id.show_zf).performClick();
		}
	}

	/**
	 * 得到列表中的操作栏（位置1），它已滑出屏幕时先滚回到它
	 */
	private View getShowRow() {
		if (getFirstVisiblePosition() > 1) {
			setSelectionFromTop(1, 0);
			layoutChildren();
		}
		return getChildAt(1 - getFirstVisiblePosition());
	}

	private boolean isInView(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		int left = 0;
		int top = 0;
		for (View p = v; p != showView; p = (View) p.getParent()) {
			left += p.getLeft();
			top += p.getTop();
		}
		return x >= left && x < left + v.getWidth() && y >= top && y < top + v.getHeight();
	}
}
