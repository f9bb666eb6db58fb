package com.solrimex.jiazhanghui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;

/**
 * 下拉刷新的列表：列表顶部时向下拉出头部视图，松开后通知外部加载数据
 */
public class ShouyeListView extends ListView {

	// 头部状态
	private static final int DONE = 0;			// 隐藏
	private static final int PULL = 1;			// 下拉刷新
	private static final int RELEASE = 2;		// 松开刷新
	private static final int REFRESHING = 3;	// 正在刷新

	// 手指移动距离与头部拉出距离的比例
	private static final int RATIO = 2;

	View headView = null;
	TextView refresh_text = null;
	ImageView refresh_img = null;
	ProgressBar refresh_pb = null;
	int headHeight = 0;

	int state = DONE;
	boolean isRecord = false;	// 是否记录了下拉的起点
	float startY = 0;

	OnRefreshListener refreshListener = null;

	public interface OnRefreshListener {
		// 下拉松开后加载数据
		public void loadData();
		// 外部滑动监听得到的第一个可见项，为0时才能下拉
		public int getFirstItem();
	}

	public ShouyeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.shouye_headview, null);
		refresh_text = (TextView) headView.findViewById(R.id.refresh_text);
		refresh_img = (ImageView) headView.findViewById(R.id.refresh_img);
		refresh_pb = (ProgressBar) headView.findViewById(R.id.refresh_pb);

		View content = headView.findViewById(R.id.shouye_headview_content);
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = content.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);

		// 下拉时由头部视图表现拉动，不再显示列表自己的边缘效果
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 头部不可点击，点击位置从1开始对应数据
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (refreshListener.getFirstItem() == 0) {
					isRecord = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecord && refreshListener.getFirstItem() == 0) {
					isRecord = true;
					startY = ev.getY();
				}
				if (isRecord) {
					int pull = (int) (ev.getY() - startY) / RATIO;
					if (pull > 0) {
						headView.setPadding(0, pull - headHeight, 0, 0);
						changeState(pull >= headHeight ? RELEASE : PULL);
					} else if (state != DONE) {
						changeState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecord = false;
				if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					changeState(REFRESHING);
					refreshListener.loadData();
				} else if (state != DONE) {
					changeState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 显示正在刷新的头部（不回调loadData）
	 */
	public void setStart() {
		isRecord = false;
		changeState(REFRESHING);
	}

	/**
	 * 加载完成，隐藏头部
	 */
	public void loadComp() {
		changeState(DONE);
	}

	private void changeState(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		switch (state) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			refresh_pb.setVisibility(View.GONE);
			refresh_img.setVisibility(View.VISIBLE);
			refresh_img.setRotation(0);
			refresh_text.setText("下拉刷新");
			break;
		case PULL:
			refresh_img.setRotation(0);
			refresh_text.setText("下拉刷新");
			break;
		case RELEASE:
			refresh_img.setRotation(180);
			refresh_text.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			refresh_pb.setVisibility(View.VISIBLE);
			refresh_img.setVisibility(View.GONE);
			refresh_text.setText("正在刷新...");
			break;
		}
	}
}
