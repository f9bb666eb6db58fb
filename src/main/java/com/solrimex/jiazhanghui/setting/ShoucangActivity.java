/*
 * Lists the user's saved posts read from the local database through GetConnData, one page of ten
 * at a time, using the shared ShowyeAdapter. onResume clears the list and reloads from the start
 * on every return, and the footer's load-more row pulls the next page. When nothing is saved, the
 * list switches to a NoMessageAdapter and isSet records this so taps are ignored and the real
 * adapter is put back once posts exist again. Tapping a post opens DetailActivity with the KETopic
 * serialized into the bundle.
 */
package com.solrimex.jiazhanghui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.NoMessageAdapter;
import com.solrimex.jiazhanghui.shouye.ShowyeAdapter;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;

/**
 * 
 * 我的收藏（保存在本地数据库中的帖子）
 * 
 */
public class ShoucangActivity extends BaseActivity {
	ImageView expand2_fanhui = null;
	TextView expand2_title = null;
	ListView expand2_list = null;
	ShowyeAdapter adapter = null;
	View footView = null;
	LinearLayout loadMore_text = null;
	ArrayList<KETopic> topic_list = null;
	boolean isSet = false;//是否显示的是无消息提示
	GetConnData cData = null;
	Tool tool = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expand2);

		cData = GetConnData.getInstance(this);
		tool = new Tool();
		topic_list = new ArrayList<KETopic>();
		initUI();
	}

	public void initUI() {
		expand2_fanhui = (ImageView) findViewById(R.id.expand2_fanhui);
		expand2_fanhui.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		expand2_title = (TextView) findViewById(R.id.expand2_title);
		expand2_title.setText("我的收藏");

		footView = initFootView();
		expand2_list = (ListView) findViewById(R.id.expand2_list);
		// The adapter is built over topic_list itself, so loadTopic only has to add to that list
		// and call notifyDataSetChanged.
		adapter = new ShowyeAdapter(topic_list, this, 9,
				((JZHApplication) getApplicationContext()).getLoginUser());
		expand2_list.setAdapter(adapter);
		expand2_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the footer row, whose position equals topic_list.size(), and the single
				// no-message row shown while isSet is true.
				if (!isSet && position < topic_list.size()) {
					Intent intent = new Intent();
					intent.setClass(ShoucangActivity.this, DetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("KETopic", topic_list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	public View initFootView() {
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview,
				null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadTopic();
			}
		});
		return view;
	}

	/**
	 * 从本地数据库取下一页(10条)收藏
	 */
	public void loadTopic() {
		// The number already loaded is passed as the start, e.g. "20" after two full pages, so
		// each call continues where the last one stopped.
		ArrayList<KETopic> temp = cData.getTopicList(String.valueOf(topic_list.size()));
		topic_list.addAll(temp);

		// A full page of 10 means more may exist, so the footer is added; a shorter page removes
		// it. With exactly 10 saved posts the footer stays until one more click returns 0 and
		// removes it.
		if (temp.size() == 10 && expand2_list.getFooterViewsCount() == 0) {
			expand2_list.addFooterView(footView);
		} else if (temp.size() != 10 && expand2_list.getFooterViewsCount() > 0) {
			expand2_list.removeFooterView(footView);
		}

		if (topic_list.size() == 0) {
			ArrayList<String> messageInfo = new ArrayList<String>();
			messageInfo.add(getResources().getString(R.string.no_message_shoucang));
			expand2_list.setAdapter(new NoMessageAdapter(this, messageInfo));
			isSet = true;
		} else {
			// setAdapter is called only when leaving the empty state; otherwise notifying the
			// attached adapter is enough.
			if (isSet) {
				expand2_list.setAdapter(adapter);
				isSet = false;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 在详情页可能取消了收藏，每次回到本页都重新读取
		topic_list.clear();
		loadTopic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the two shoucang bitmap maps of the shared AsyncImageLoad to Tool.cleanBitmap when
		// the page is destroyed.
		tool.cleanBitmap(AsyncImageLoad.getInstance(ShoucangActivity.this).map_shoucang, this);
		tool.cleanBitmap(AsyncImageLoad.getInstance(ShoucangActivity.this).map_shoucang_face, this);
	}
}
