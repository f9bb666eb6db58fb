/*
 * Shows the posts under one hot topic, fetched ten per page from the server on a worker thread and
 * handed to a main-thread Handler. Loaded posts and the next page number live in the public static
 * keTopic_noLogin and page_noLogin, so HotDetailActivity_NoLogin, opened with the tapped index,
 * works on the same list; onCreate resets both for each new topic. isLoad blocks overlapping
 * requests, the footer appears only after a full page, and isSet tracks when a NoMessageAdapter
 * has replaced the real adapter.
 */
package com.solrimex.jiazhanghui.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.shouye.nologin.HotDetailActivity_NoLogin;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 某一热门话题下的帖子列表
 */
public class HotDetailActivity extends BaseActivity {

	/**
	 * 当前热门话题已加载的帖子，HotDetailActivity_NoLogin翻页时也向其中追加
	 */
	public static ArrayList<KETopic> keTopic_noLogin = new ArrayList<KETopic>();
	/**
	 * 下一次要加载的页数
	 */
	public static int page_noLogin = 1;

	ImageView expand2_fanhui = null;
	TextView expand2_title = null;
	ListView expand2_list = null;
	ShowyeAdapter adapter = null;
	View footView = null;
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	/**
	 * True from the start of a request until its Handler finishes; the footer click refuses to
	 * start another while it is set.
	 */
	boolean isLoad = false;
	boolean isSet = false;//是否显示的是无消息提示
	String hotId = "";
	String hotName = "";
	/**
	 * Milliseconds taken once in onCreate and sent with every page request, so all pages of one
	 * visit carry the same value.
	 */
	String firstDate = "";

	Tool tool = null;
	GetWebData gData = null;
	JsonData jData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expand2);

		// Extras must be present with hotId and hotName; if getExtras() returns null this throws
		// NullPointerException.
		hotId = getIntent().getExtras().getString("hotId");
		hotName = getIntent().getExtras().getString("hotName");
		firstDate = String.valueOf(new Date().getTime());
		// Static state outlives the activity, so it is cleared here; otherwise a second topic
		// would show the first topic's posts and continue at its page.
		keTopic_noLogin.clear();
		page_noLogin = 1;

		tool = new Tool();
		gData = new GetWebData();
		jData = new JsonData();
		init();
	}

	public void init(){
		expand2_fanhui = (ImageView) findViewById(R.id.expand2_fanhui);
		expand2_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HotDetailActivity.this.finish();
			}
		});
		expand2_title = (TextView) findViewById(R.id.expand2_title);
		expand2_title.setText(hotName);

		footView = initFootView();
		expand2_list = (ListView) findViewById(R.id.expand2_list);
		// Built over keTopic_noLogin itself, so posts appended there by either activity show after
		// notifyDataSetChanged.
		adapter = new ShowyeAdapter(keTopic_noLogin, this, 24, null);
		expand2_list.setAdapter(adapter);
		expand2_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the footer row and the no-message row, and passes the tapped index into
				// the shared list.
				if(!isSet && position < keTopic_noLogin.size()){
					Intent intent = new Intent();
					intent.setClass(HotDetailActivity.this, HotDetailActivity_NoLogin.class);
					Bundle bundle = new Bundle();
					bundle.putString("hotId", hotId);
					bundle.putString("hotName", hotName);
					bundle.putInt("pos", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// isLoad is set before the first request so nothing starts a second one until the Handler
		// clears it.
		isLoad = true;
		loadWebData();
	}

	public View initFootView(){
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoad){
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadWebData();
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
		});
		return view;
	}

	/**
	 * 加载下一页(page_noLogin)帖子
	 */
	public void loadWebData(){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					// Posts are appended and the page counter advanced only on success, so after a
					// failure the next click asks for the same page again.
					ArrayList<KETopic> ketopic_temp = jData.getKETopicData(msg.obj.toString(), "hot_detail");
					keTopic_noLogin.addAll(ketopic_temp);
					page_noLogin++;

					// 满一页(10条)时可能还有更多
					if(ketopic_temp.size() == 10 && expand2_list.getFooterViewsCount() == 0){
						expand2_list.addFooterView(footView);
					}else if(ketopic_temp.size() != 10 && expand2_list.getFooterViewsCount() > 0){
						expand2_list.removeFooterView(footView);
					}
					// Leaving the empty state: the real adapter goes back before it is notified.
					if(isSet && keTopic_noLogin.size() > 0){
						expand2_list.setAdapter(adapter);
						isSet = false;
					}
					adapter.notifyDataSetChanged();
				}else{
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
					// A failure with nothing loaded drops the footer so only the timeout row
					// remains.
					if(keTopic_noLogin.size() == 0 && expand2_list.getFooterViewsCount() > 0){
						expand2_list.removeFooterView(footView);
					}
				}

				// 无帖子时显示提示
				if(keTopic_noLogin.size() == 0){
					ArrayList<String> messageInfo = new ArrayList<String>();
					// The empty message depends on the cause: no posts for this topic on success,
					// the timeout text on failure.
					if(msg.what == 1){
						messageInfo.add(getResources().getString(R.string.no_message_rd_detail));
					}else{
						messageInfo.add(getResources().getString(R.string.no_message_sampletimeout));
					}
					expand2_list.setAdapter(new NoMessageAdapter(HotDetailActivity.this, messageInfo));
					isSet = true;
				}
				// Reached on both branches, so the spinner hides and the next load is allowed even
				// after an error.
				loadMore_bar.setVisibility(View.GONE);
				isLoad = false;
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", ((JZHApplication) getApplication()).getLoginUser().getToken());
				map.put("firstDate", firstDate);
				map.put("hotId", hotId);
				map.put("count", "10");
				// page_noLogin is read when the thread runs, e.g. 3 after two successful pages,
				// since it starts at 1 and each success adds one.
				map.put("page", page_noLogin + "");
				String value = gData.getData(map, "http://jiazhanghui.example:8080/jiazhanghui/topic_searchByHot.do");
				// webConnOk decides the branch; the raw response goes into obj either way, and
				// only the success branch parses it.
				if(jData.webConnOk(value)){
					message.what = 1;
				}else{
					message.what = 0;
				}
				message.obj = value;
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 翻页浏览时可能追加了帖子
		if(!isSet){
			// Skipped while the no-message adapter is attached, because the real adapter is not
			// showing then.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the shouye_rd image and face maps of the shared AsyncImageLoad to Tool.cleanBitmap
		// when the page is destroyed.
		tool.cleanBitmap(AsyncImageLoad.getInstance(HotDetailActivity.this).map_shouye_rd, this);
		tool.cleanBitmap(AsyncImageLoad.getInstance(HotDetailActivity.this).map_shouye_face_rd, this);
	}
}
