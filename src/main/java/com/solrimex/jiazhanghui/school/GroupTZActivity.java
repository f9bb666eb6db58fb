/*
 * Shows one school group's topics as a paged list: notices when the "from" extra is "tz"
 * (topicType 4), otherwise discussions (topicType 3). Pull-to-refresh asks for topics newer than
 * the first one (type 1), and the footer asks for ones older than the last (type 0). Each request
 * runs on a background thread and posts its result to a Handler made in loadDataWeb. That Handler
 * alone changes keTopic and the list's footer. isLoad blocks overlapping requests, and isFirstLoad
 * decides when the header spinner finishes. An empty result swaps in a one-row placeholder
 * adapter, and adapterNum becomes 2, so item clicks are ignored until real topics arrive.
 */
package com.solrimex.jiazhanghui.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ShouyeListView;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.ShowyeAdapter;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 学校通知、学校讨论
 */
public class GroupTZActivity extends BaseActivity {
	/**
	 * Pages are keyed by publish dates, not page numbers: lastTime for older topics, firstTime for
	 * newer ones.
	 */
	String groupId = "";
	String lastTime = "";
	String firstTime = "";
	/**
	 * Defaults to notices, but onCreate always overwrites it from the "from" extra.
	 */
	String topicType = "4";
	ArrayList<KETopic> keTopic = null;
	boolean isLoad = false;
	int firstItem = 0;
	String from = "";
	boolean isFirstLoad = true;
	/**
	 * 1 while the topic adapter is attached, 2 while the empty placeholder is shown.
	 */
	int adapterNum = 1;
	Tool tool = null;
	GetWebData gwdata = null;
	JsonData jData = null;
	ShouyeListView xiaoxi_list = null;
	ShowyeAdapter adapter = null;
	View footView = null;
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	/**
	 * False until the first onResume, so the adapter is only refreshed on later returns to this
	 * screen.
	 */
	boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiaoxi);
		// Both extras must be present: "from" is compared with equals, so a missing value throws,
		// and any value other than "tz" means discussions.
		groupId = getIntent().getExtras().getString("groupId");
		if(getIntent().getExtras().getString("from").equals("tz")){
			from = "tz";
			topicType  = "4";
		}else{
			from = "tl";
			topicType  = "3";
		}
		keTopic = new ArrayList<KETopic>();
		tool = new Tool();
		gwdata = new GetWebData();
		jData = new JsonData();
		initUI();
	}

	// 初始化界面
	public void initUI() {

		footView = initFootView();
		xiaoxi_list = (ShouyeListView) this.findViewById(R.id.xiaoxi_list);
		xiaoxi_list.addFooterView(footView);
		if(from.equals("tz"))
			adapter = new ShowyeAdapter(keTopic, this, 12, null);
		else
			adapter = new ShowyeAdapter(keTopic, this, 14, null);
		xiaoxi_list.setAdapter(adapter);
		xiaoxi_list.setOnRefreshListener(new ShouyeListView.OnRefreshListener() {
			@Override
			public void loadData() {
				if(!isLoad){
					isLoad = true;
					// With nothing loaded, a refresh becomes a first load. isFirstLoad is set
					// after the call, but the Handler reads it only when the response arrives, so
					// it still finishes the spinner and re-adds the footer.
					if(keTopic.size() == 0){
						lastTime = "";
						loadDataWeb(0);
						isFirstLoad = true;
					}else{
						// The head of the list is the newest topic, so its publish date bounds the
						// request for newer items.
						firstTime = String.valueOf(keTopic.get(0).getPublishDate());
						loadDataWeb(1);
					}
				}else
					showCustomToast(getResources().getString(R.string.message_isload));
			}

			@Override
			public int getFirstItem() {
				// Reports the first visible position recorded by the scroll listener below.
				return firstItem;
			}
		});
		xiaoxi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
		});
		xiaoxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is a leading row of the list, so the data index is position - 1. The
				// placeholder row (adapterNum 2) opens nothing.
				if(adapterNum == 1 && position > 0){
					Intent intent = new Intent();
					intent.setClass(GroupTZActivity.this, DetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("KETopic", keTopic.get(position - 1));
					bundle.putString("schoolFlag", "schoolFlag");
					intent.putExtras(bundle);
					GroupActivity.set(R.anim.enter_right, R.anim.exit_left);
					startActivity(intent);
				}
			}
		});
		loadDataWeb(0);
	}

	// 初始化底部加载更多
	public View initFootView() {
		View v = LayoutInflater.from(GroupTZActivity.this).inflate(
				R.layout.shouye_footview, null);

		loadMore_text = (LinearLayout) v.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) v.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoad){
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					// Reads the tail element, the oldest topic, so this relies on at least one
					// topic being loaded.
					lastTime = String.valueOf(keTopic.get(keTopic.size() - 1).getPublishDate());
					loadDataWeb(0);
				}else
					showCustomToast(getResources().getString(R.string.message_isload));
			}
		});
		return v;
	}

	/*
	 * 网络获取数据
	 */
	public void loadDataWeb(final int type){
		// No request is made while isWrongUser() reports true.
		if(!this.isWrongUser()){
			// During a first load the list's spinner runs and the load-more footer is taken off.
			if(isFirstLoad){
				xiaoxi_list.setStart();
				xiaoxi_list.removeFooterView(footView);
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(isFirstLoad){
						xiaoxi_list.loadComp();
						isFirstLoad = false;
						xiaoxi_list.addFooterView(footView);
					}
					// what 0 means webConnOk rejected the response. Only the indicator for this
					// request type is stopped, and an empty list loses its footer.
					if(msg.what == 0){
						showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
						if(type == 1)
							xiaoxi_list.loadComp();
						else
							loadMore_bar.setVisibility(View.GONE);
						if(keTopic.size() == 0 && xiaoxi_list.getFooterViewsCount() != 0)
							xiaoxi_list.removeFooterView(footView);
					}else{
						if(type == 1){
							// When hasMorePageCount reports nothing, the same toast is shown
							// whether or not topics are already listed.
							if(!jData.hasMorePageCount(msg.obj.toString())){
								if(keTopic.size() == 0){
									if(from.equals("tz")){
										showCustomToast("暂时没有新的通知");
									}else{
										showCustomToast("暂时没有新的讨论");
									}
								}else{
									if(from.equals("tz")){
										showCustomToast("暂时没有新的通知");
									}else{
										showCustomToast("暂时没有新的讨论");
									}
								}
							}else{
								// New topics go first, followed by the head of the old list, so
								// the result never holds more than 10. Example: 10 cached and 3
								// new gives the 3 new plus the first 7 old, 10 in all.
								ArrayList<KETopic> keTopic_temp = new ArrayList<KETopic>();
								ArrayList<KETopic> array = jData.getKETopicData(msg.obj.toString(), "shouye");
								keTopic_temp.addAll(array);
								if(keTopic.size() != 10){
									if(keTopic.size() + array.size() >= 10){
										for(int i = 0; i < (10 - array.size()); i++)
											keTopic_temp.add(keTopic.get(i));
									}else{
										for(int i = 0; i < keTopic.size(); i++)
											keTopic_temp.add(keTopic.get(i));
									}
								}else{
									for(int i = 0; i < (10 - array.size()); i++)
										keTopic_temp.add(keTopic.get(i));
								}
								keTopic.clear();
								keTopic.addAll(keTopic_temp);
								if(from.equals("tz")){
									// Hands this list kind's image maps to tool.cleanBitmap before
									// the adapter redraws the replaced rows.
									tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tz, GroupTZActivity.this);
									tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tz_face, GroupTZActivity.this);
								}else{
									tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tl, GroupTZActivity.this);
									tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tl_face, GroupTZActivity.this);
								}
								adapter.notifyDataSetChanged();
								// Jumps to the top so the new topics just placed at the head are
								// visible.
								xiaoxi_list.setSelection(0);
								if(from.equals("tz")){
									showCustomToast("新增" + (array.size()) + "条新的通知");
								}else{
									showCustomToast("新增" + (array.size()) + "条新的讨论");
								}
							}
							xiaoxi_list.loadComp();
							// The footer stays only when the count is a multiple of the page size
							// of 10. For example, 7 topics removes it and 10 keeps it.
							if(keTopic.size() % 10 != 0){
								if(xiaoxi_list.getFooterViewsCount() > 0){
									loadMore_bar.setVisibility(View.GONE);
									xiaoxi_list.removeFooterView(footView);
								}
							}else{
								if(xiaoxi_list.getFooterViewsCount() == 0)
									xiaoxi_list.addFooterView(footView);
							}
						}else if(type == 0){
							// Older topics are appended to the end.
							ArrayList<KETopic> keTopic_temp = jData.getKETopicData(msg.obj.toString(), "shouye");
							if(keTopic_temp.size() == 0){
								if(from.equals("tz")){
									showCustomToast("暂时没有新的通知");
								}else{
									showCustomToast("暂时没有新的讨论");
								}
							}
							keTopic.addAll(keTopic_temp);
							// Swaps back from the placeholder once real topics exist.
							if(adapterNum == 2 && keTopic.size() > 0){
								xiaoxi_list.setAdapter(adapter);
								adapterNum = 1;
							}
							adapter.notifyDataSetChanged();
							// A page shorter than 10 is the last one, so load-more is removed.
							if(keTopic_temp.size() < 10 && xiaoxi_list.getFooterViewsCount() > 0)
								xiaoxi_list.removeFooterView(footView);
							loadMore_bar.setVisibility(View.GONE);
						}
						
					}
					// Runs after either branch. A local SimpleAdapter, which hides the field of
					// the same name, shows a single message row.
					if(keTopic.size() == 0){
						ArrayList<HashMap<String, Object>> messageInfo = new ArrayList<HashMap<String,Object>>(); 
						HashMap<String, Object> map = new HashMap<String, Object>(); 
						map.put("mess", "暂时没有相关帖子数据");
						messageInfo.add(map);
						SimpleAdapter adapter = new SimpleAdapter(GroupTZActivity.this, messageInfo,  
								R.layout.adapter_no_mess, new String[] { "mess" }, new int[] { R.id.no_message_test });
						xiaoxi_list.setAdapter(adapter);
						adapterNum = 2;
					}
					// Cleared last so that every path above releases the guard on new requests.
					isLoad = false;
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message m = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					Date current_date = new Date();
					// A blank date falls back to the current time, so the first request starts
					// from now.
					if(type == 0){
						if(lastTime.equals(""))
							map.put("lastTopicDate", String.valueOf(current_date.getTime()));
						else
							map.put("lastTopicDate", lastTime);
					}else if(type == 1){
						if(firstTime.equals(""))
							map.put("firstTopicDate", String.valueOf(current_date.getTime()));
						else
							map.put("firstTopicDate", firstTime);
					}
					// "10" matches the page size that the merge and footer checks rely on.
					map.put("count", "10");
					map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
					map.put("topicType", topicType);
					map.put("groupId", groupId);
					String webValue = gwdata.getData(map, "http://school-api.example:8080/service/topic_search.do");
					// The raw response goes in obj either way, but the Handler only parses it when
					// what is 1.
					if(jData.webConnOk(webValue)){
						m.what = 1;
					}else
						m.what = 0;
					m.obj = webValue;
					handler.sendMessage(m);
				}
			}).start();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Drops the image maps of the list kind shown, the same pair that a refresh clears.
		if(from.equals("tz")){
			tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tz, GroupTZActivity.this);
			tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tz_face, GroupTZActivity.this);
		}else{
			tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tl, GroupTZActivity.this);
			tool.cleanBitmap(AsyncImageLoad.getInstance(GroupTZActivity.this).map_school_tl_face, GroupTZActivity.this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Skips the first resume, which follows onCreate, and redraws rows on later returns, such
		// as after DetailActivity.
		if(flag)
			adapter.notifyDataSetChanged();
		flag = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
