/*
 * Shows one home-page feed of topics, with the source URL and an image-cache slot passed in
 * through the launching intent. Each load runs the web request on a background thread and passes
 * the raw result to a main-thread Handler, which merges it into keTopic and updates the list.
 * Paging goes both ways: pulling down asks for topics newer than the first item, and the footer
 * asks for topics older than the last item. isLoad allows only one request at a time. When no
 * topics remain, a placeholder adapter replaces the topic adapter until data arrives.
 */
package com.solrimex.jiazhanghui.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ShouyeListView;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.MusicService;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 说明：		首页各模板设置
 */

public class ShouyeTempleteActivity_1 extends BaseActivity {
	
	ShouyeListView xiaoxi_list = null;//消息列表
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	ShowyeAdapter adapter = null;//消息列表列表加载器
	//消息列表数据
	ArrayList<KETopic> keTopic = null;
	/**
	 * Publish date of the bottom topic, sent as lastTopicDate when loading older topics. An empty
	 * value makes the request use the current time instead.
	 */
	String lastTime = "";//列表底端消息的时间
	String firstTime = "";//列表顶端消息的时间
	/**
	 * Set true before each request and cleared in the handler, so refresh and load-more taps are
	 * refused with a toast while a request is in flight.
	 */
	boolean isLoad = false;
	String token = "";
	int topicDate_type = 1;//1:首次加载或加载更多  2:获取新消息
	int firstItem = 0;//第一个显示的item
	int lastItem = 0;//最后一个显示的item
	View footView = null;//控件的尾部
	boolean isFirstLoad = true;

	/**
	 * Chosen by the launcher. It picks the tab key registered in onCreate, the image caches
	 * cleared on refresh, and the placeholder text for the 22 feed.
	 */
	int bitmapSeq = 18;//各界面图片内存序号
	String url = "";//要获取对象的url
	/**
	 * 1 means the topic adapter is attached and 2 means a placeholder adapter is attached. Item
	 * clicks and adapter swaps depend on this value.
	 */
	int adapterNum = 1;//加载器序号
	
	Tool tool = null;//工具函数
	GetWebData data = null;
	JsonData jData = null;
	GetConnData cData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_xiaoxi);
		
		url = getIntent().getExtras().getString("url");
		bitmapSeq = getIntent().getExtras().getInt("bitmapSeq");

		// Registers this instance in the tab activity's map under "1", "2" or "3", so the tab can
		// reach this feed. Any other bitmapSeq is not registered.
		if(bitmapSeq == 18){//最新
			ShowyeTabActivity.getInstance().getMap().put("1", this);
		}else if(bitmapSeq == 20){//推荐
			ShowyeTabActivity.getInstance().getMap().put("2", this);
		}else if(bitmapSeq == 22){//关注
			ShowyeTabActivity.getInstance().getMap().put("3", this);
		}
		keTopic = new ArrayList<KETopic>();	
		token = ((JZHApplication) (this.getApplicationContext())).getLoginUser().getToken();	

		tool = new Tool();
		data = new GetWebData();
		jData = new JsonData();
		cData = GetConnData.getInstance(this);
		init();
	}

	/**
	 * 功能：		执行界面初始化
	 */
	public void init(){	
		xiaoxi_list = (ShouyeListView) findViewById(R.id.xiaoxi_list);
		adapter = new ShowyeAdapter(keTopic, this, bitmapSeq,
				null);
		
		footView =  initFootView();

		xiaoxi_list.setAdapter(adapter);
		xiaoxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted by one against keTopic: row 0 is ignored and row n
				// opens keTopic.get(n - 1). Clicks on placeholder rows do nothing.
				if(adapterNum == 1 && position > 0){
					Intent intent = new Intent();
					intent.setClass(ShouyeTempleteActivity_1.this, DetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("KETopic", keTopic.get(position - 1));
					intent.putExtras(bundle);
					
					MainActivity.set(R.anim.enter_right, R.anim.exit_left);
					startActivity(intent);
				}	
			}
		});
		xiaoxi_list.setOnRefreshListener(new ShouyeListView.OnRefreshListener() {			
			@Override
			public void loadData() {				
				if(!isLoad){
					isLoad = true;
					// An empty list has no first date to ask newer topics against, so pull-down
					// instead restarts a first load of type 1 from the current time.
					if(keTopic.size() == 0){
						lastTime = "";
						topicDate_type = 1;	
						isFirstLoad = true;
					} else {
						firstTime = String.valueOf((keTopic.get(0)).getPublishDate());
						topicDate_type = 2;
					}
					loadDataWeb();
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}				
			}
			
			@Override
			public int getFirstItem() {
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
				// With firstVisibleItem 3 and visibleItemCount 5, lastItem is 3 + 5 - 2 = 6.
				lastItem = firstVisibleItem + visibleItemCount - 2;
			}
		});	

		// Marks the first load as running so user refreshes made before it returns are refused.
		isLoad = true;
		loadDataWeb();	
	}
	/**
	 * 功能：		设置底部加载更多视图
	 */
	public View initFootView(){		
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		
		loadMore_text.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(!isLoad){
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					topicDate_type = 1;
					// Uses the oldest topic held as the cursor for the next page of older topics.
					lastTime = String.valueOf((keTopic.get(keTopic.size() -1)).getPublishDate());
					loadDataWeb();
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}


			}
		});
		
		return view;
	}

	/**
	 * 功能：		获取消息列表
	 */
	public void loadDataWeb(){
		if(!isWrongUser()){
			ShowyeTabActivity.getInstance().startRefresh();
			
			// The first request starts the list's refresh display here. The handler ends it once,
			// then clears isFirstLoad.
			if(isFirstLoad)
				xiaoxi_list.setStart();
			
			// Created on the thread that calls loadDataWeb, so every UI change below runs there
			// and not on the worker thread. msg.what is 0 on a failed connection and 1 otherwise,
			// and msg.obj holds the raw response.
			final Handler handler_loadData=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);
					
					// On failure only the indicator of the running request type is stopped. A
					// footer left on an empty list is removed so load-more cannot be tapped with
					// nothing to page from.
					if(msg.what==0){//连接失败
						if(topicDate_type == 1){
							loadMore_bar.setVisibility(View.GONE);
						}else if(topicDate_type == 2){
							xiaoxi_list.loadComp();
						}
		
						if(keTopic.size() == 0 && xiaoxi_list.getFooterViewsCount() > 0){
							xiaoxi_list.removeFooterView(footView);	
						}
	
						showCustomToast(getResources().getString(R.string.no_message_sampletimeout));						
					}else{
						if(topicDate_type == 1){
							ArrayList<KETopic> keTopic_temp = jData.getKETopicData(msg.obj.toString(), "shouye");
							if(keTopic_temp.size() == 0){//连接成功且数据为0
								showCustomToast("暂时没有新的消息");
							}
							keTopic.addAll(keTopic_temp);
							
							// A full page of 10 suggests more older topics, so the footer is
							// shown. A shorter page hides it. The 10 matches the count parameter
							// sent with each request.
							if(keTopic_temp.size() == 10 && xiaoxi_list.getFooterViewsCount() == 0){
								xiaoxi_list.addFooterView(footView);
							} else if (keTopic_temp .size() != 10 && xiaoxi_list.getFooterViewsCount() > 0) {
								xiaoxi_list.removeFooterView(footView);
							}						
							
							// The topic adapter returns only once there is data, replacing the
							// placeholder attached while the list was empty.
							if(adapterNum == 2 && keTopic.size()>0){
								xiaoxi_list.setAdapter(adapter);
								adapterNum = 1;
							}
							
							adapter.notifyDataSetChanged();	
							loadMore_bar.setVisibility(View.GONE);
						}
						if(topicDate_type == 2){
							//是否有更多消息
							boolean hasMore = jData.hasMorePageCount(msg.obj.toString());
							
							if(!hasMore){	
								showCustomToast("暂时没有新的消息");								
							}else{
								// Hidden while its contents are rebuilt; it is made visible again
								// after the handler's branches finish.
								xiaoxi_list.setVisibility(View.INVISIBLE);
								ArrayList<KETopic> keTopic_temp = new ArrayList<KETopic>();			
								ArrayList<KETopic> array = jData.getKETopicData(msg.obj.toString(), "shouye");								
								keTopic_temp.addAll(array);
								
								// New topics go first, then older ones are kept until the list
								// reaches 10. With 3 new and 10 old, 7 old are kept; with 3 new
								// and 4 old, all 7 stay. If more than 10 arrive, no old ones are
								// kept.
								if(keTopic.size() != 10){					
									if(keTopic.size() + array.size() >= 10){
										for(int i=0; i<10 - array.size(); i++){
											keTopic_temp.add(keTopic.get(i));	
										}
									}else{
										for(int i=0; i<keTopic.size(); i++){
											keTopic_temp.add(keTopic.get(i));
										}
									}
									
								} else {
									for(int i=0; i<10 - array.size(); i++){
										keTopic_temp.add(keTopic.get(i));				
									}
								}			
			
								keTopic.clear();
								keTopic.addAll(keTopic_temp);
								
								// Cached images are cleared only for the 18 and 22 feeds, because
								// the old topics' rows were just replaced.
								switch (bitmapSeq) {
								case 18:
									tool.cleanBitmap(AsyncImageLoad.getInstance(ShouyeTempleteActivity_1.this).map_shouye_zx, 
											ShouyeTempleteActivity_1.this);
									tool.cleanBitmap(AsyncImageLoad.getInstance(ShouyeTempleteActivity_1.this).map_shouye_face_zx, 
											ShouyeTempleteActivity_1.this);
									break;
								case 22:
									tool.cleanBitmap(AsyncImageLoad.getInstance(ShouyeTempleteActivity_1.this).map_shouye_gz, 
											ShouyeTempleteActivity_1.this);
									tool.cleanBitmap(AsyncImageLoad.getInstance(ShouyeTempleteActivity_1.this).map_shouye_face_gz, 
											ShouyeTempleteActivity_1.this);
									break;
								default:
									break;
								}
								
								if(adapterNum == 2 && keTopic.size()>0){
									xiaoxi_list.setAdapter(adapter);
									adapterNum = 1;
								}
								
								adapter.notifyDataSetChanged();
								// Scrolls back to the top so the new topics at the head of the
								// list are seen.
								xiaoxi_list.setSelection(0);
								
								// Sized on the merged list rather than the page received, since
								// the merge leaves at most 10 items unless more than 10 arrived.
								if(keTopic.size() == 10 && xiaoxi_list.getFooterViewsCount() == 0){
									xiaoxi_list.addFooterView(footView);
								} else if (keTopic.size() != 10 && xiaoxi_list.getFooterViewsCount() > 0) {
									xiaoxi_list.removeFooterView(footView);
								}
								showCustomToast("新增" + array.size() + "条新的消息");
								
								// Asks the music service to play the new-topic sound after the
								// toast announcing how many arrived.
								Intent intent = new Intent();
								intent.setClass(ShouyeTempleteActivity_1.this, MusicService.class);
								Bundle bundle = new Bundle();
								bundle.putInt("music", R.raw.newblogtoast);
								intent.putExtras(bundle);
								startService(intent);		
							}

							xiaoxi_list.loadComp();
						}
					}

					// Runs for both success and failure. It restores visibility, clears the busy
					// flag and, on the first load, ends the list's start display.
					xiaoxi_list.setVisibility(View.VISIBLE);
					isLoad = false;
					if(isFirstLoad){
						xiaoxi_list.loadComp();                                                  
						isFirstLoad = false;
					}
											
					// The placeholder message depends on the cause. A failed connection shows the
					// timeout text. The 22 feed shows a prompt when the user's star count is 0 and
					// a no-messages line otherwise. The other feeds show the sample text.
					if(keTopic.size() == 0){//无消息时显示提示							
						com.solrimex.jiazhanghui.school.NoMessageAdapter adapter;
						
						if(msg.what==0){//连接失败
							adapter = new com.solrimex.jiazhanghui.school.NoMessageAdapter(ShouyeTempleteActivity_1.this, 
									getResources().getString(R.string.no_message_sampletimeout), 
									"", "", 1);
						}else if(bitmapSeq == 22){//关注
							if(((JZHApplication)getApplicationContext()).getLoginUser().getStarCount() == 0){								
								adapter = new com.solrimex.jiazhanghui.school.NoMessageAdapter(ShouyeTempleteActivity_1.this, 
										getResources().getString(R.string.no_message_myguanzhu), 
										getResources().getString(R.string.no_message_noperson), 
										"", 1);						
							}else{
								adapter = new com.solrimex.jiazhanghui.school.NoMessageAdapter(ShouyeTempleteActivity_1.this, 
										getResources().getString(R.string.no_message_nomess), 
										"", "", 1);	//暂时还没有消息							
							}
						}else{	
							adapter = new com.solrimex.jiazhanghui.school.NoMessageAdapter(ShouyeTempleteActivity_1.this, 
									getResources().getString(R.string.no_message_sample),
									"", "", 1);							
						}
						
						xiaoxi_list.setAdapter(adapter);	
						// Marks the placeholder as attached, so clicks are ignored and the next
						// non-empty result restores the topic adapter.
						adapterNum = 2;
					}
					
					ShowyeTabActivity.getInstance().endRefresh();
				}
			};	
			
			// The request runs off the main thread, and its only channel back is the message sent
			// to the handler above.
			new Thread(new Runnable(){
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					Date today = new Date();
					
					// Type 1 sends lastTopicDate, falling back to the current time in milliseconds
					// when no cursor is set, and type 2 sends firstTopicDate in the same way. Any
					// other type sends neither.
					switch (topicDate_type) {
					case 1:
						if(lastTime.equals("")){
							map.put("lastTopicDate", String.valueOf(today.getTime()));
						}else{
							map.put("lastTopicDate", lastTime);
						}
						
						break;
					case 2:
						if(firstTime.equals("")){
							map.put("firstTopicDate", String.valueOf(today.getTime()));	
							
						}else{
							map.put("firstTopicDate", firstTime);
						}	
						break;
					default:
						break;
					}
					map.put("count", "10");
					map.put("token", token);					
							
					
					String result = data.getData(map, url);
					
					Message m=new Message();
								
					// The raw result is attached whatever the outcome; only msg.what tells the
					// handler whether to parse it.
					if(!jData.webConnOk(result)){//连接失败；
						m.what=0;
					}else{	
						m.what=1;
					}
					
					m.obj=result;
					handler_loadData.sendMessage(m);
				}				
			}).start();						
		}			
	}
	
	/**
	 * Sets up the same cursor and type as the pull-down listener without sending a request. For a
	 * non-empty list it also starts the list's refresh display. The caller must then call
	 * loadDataWeb for the data to load.
	 */
	public void setStart(){
		if(keTopic.size() == 0){
			lastTime = "";
			topicDate_type = 1;	
			isFirstLoad = true;
		} else {
			firstTime = String.valueOf((keTopic.get(0)).getPublishDate());
			topicDate_type = 2;
			xiaoxi_list.setStart();
		}
	}
	/**
	 * 功能：		返回按钮事件控制
	 * @param keyCode					返回按钮键值
	 * @param event						返回按钮事件
	 * @return							返回值
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		// Back moves the whole task to the background through MainActivity instead of closing this
		// feed, and reports the key as handled.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			MainActivity.getInstance().moveTaskToBack();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
				
		return handled;
	}
	/**
	 * 功能：		页面暂停时的统计回调
	 */
	@Override
	protected void onPause() {
		// Pause and resume are reported to the statistics service in pairs, so each visit to this
		// screen is measured.
		super.onPause();
		// 百度统计回调
		StatService.onPause(this);
	}
	/**
	 * 功能：		页面恢复时的统计回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计回调
		StatService.onResume(this);	
	}
}
