/*
 * Shows a paged list of system messages fetched from a server. onCreate builds the list and its
 * footer, then loadXiaoxiData runs the request on a background thread and posts the raw result to
 * a Handler, which parses it on the UI thread and updates the list, footer and empty-state view.
 * The shared fields page, isLoad, isFirstLoad and adapterNum tie together pull-to-refresh, the
 * footer's load-more click and the reload in onResume. Type 1 (refresh) resets page to 1 and
 * replaces the items, while type 0 (paging) appends them.
 */
package com.solrimex.jiazhanghui.xiaoxi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ShouyeListView;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Xiaoxi_SystemActivity extends BaseActivity {
	GetWebData gwData = null;
	JsonData jData = null;
	Tool tool = null;
	//存储的是客户端第一次加载的时间点
	String firstDate = "";
	/**
	 * Next page number sent to the server; incremented after every successful response and reset
	 * to 1 before a refresh.
	 */
	int page = 1;
	ArrayList<KEComment> keComment = null;
	/**
	 * Set true before a user-started request and cleared at the end of the handler, so refresh or
	 * footer clicks made meanwhile only show a toast.
	 */
	boolean isLoad = false;
	/**
	 * Latest first visible row, written by the scroll listener and handed to the list through
	 * getFirstItem.
	 */
	int firstItem = 0;
	boolean isFirstLoad = true;			//第一次加载的标志
	/**
	 * A value of 2 means the empty-state SimpleAdapter is installed, so the real adapter must be
	 * set back once items arrive.
	 */
	int adapterNum = 1;					//控制设置adapter的次数
	
	
	ShouyeListView xiaoxi_list = null;	//列表
	XiaoxiSysAdapter adapter = null;
	View footView = null;				//分页按钮的foot布局
	LinearLayout loadMore_text = null;	//刷新的文本
	ProgressBar loadMore_bar = null;	//刷新大的进度条
	/**
	 * False until the first onResume has run, so the reload logic in onResume only acts when the
	 * user returns to this screen.
	 */
	boolean flag = false;				//返回此界面时刷新界面的标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉系统自带的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiaoxi);
		tool = new Tool();
		gwData = new GetWebData();
		jData = new JsonData();
		Date date = new Date();
		//初始化
		firstDate = date.getTime() + "";
		keComment = new ArrayList<KEComment>();
		//初始化控件
		init();
		//加载数据
		loadXiaoxiData(0);
		
	}
	
	/**
	 * 初始化控件
	 * foot布局、listview
	 */
	public void init(){
		footView = initFootView();
		xiaoxi_list = (ShouyeListView)findViewById(R.id.xiaoxi_list);
		xiaoxi_list.addFooterView(footView);
		adapter = new XiaoxiSysAdapter(this, keComment);
		xiaoxi_list.setAdapter(adapter);
		//监听列表刷新
		xiaoxi_list.setOnRefreshListener(new ShouyeListView.OnRefreshListener(){
			@Override
			public void loadData() {
				if(!isLoad){
					// A refresh restarts at page 1; the handler clears the old items before adding
					// the new ones.
					page = 1;
					isLoad = true;
					loadXiaoxiData(1);
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}

			@Override
			public int getFirstItem() {
				return firstItem;
			}
		});
		//监听列表滚动
		xiaoxi_list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
			
		});
	}
	
	/**
	 * 初始化分页按钮
	 */
	public View initFootView(){
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout)view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar)view.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isLoad){
					// The spinner stays visible until the handler hides it on success or failure.
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadXiaoxiData(0);
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
		});
		return view;
	}
	
	/**
	 * 加载通知消息数据
	 * @param type			0:分页，1：刷新
	 * 
	 */
	public void loadXiaoxiData(final int type){
		//如果不是误操作的账户则运行
				if(!isWrongUser()){
				//第一次的时候显示listview
				if(isFirstLoad){
					xiaoxi_list.setStart();
					//显示完之后再把footView删除
					xiaoxi_list.removeFooterView(footView);
				}
				
				// Built on the UI thread with the no-argument constructor, so handleMessage runs
				// there and may touch the views.
				final Handler handler = new Handler(){
					public void handleMessage(android.os.Message msg) {
						//第一次的时候把fotView重新显示
						if(isFirstLoad){
							// On the first load the footer was removed before the request, so it
							// is re-added here exactly once.
							xiaoxi_list.loadComp();
							isFirstLoad = false;
							xiaoxi_list.addFooterView(footView);
						}
						//请求后台返回的数据
						if(msg.what == 1){
							//返回的数据
							ArrayList<KEComment> keComment_temp = jData.getXiaoXi_System(msg.obj.toString());
							//没有获取到数据
    						if(keComment_temp.size() == 0){
    							//没有数据的是第一次加载时
    							if(keComment.size() == 0){
    								showCustomToast("\u6682\u65f6\u6ca1\u6709\u60a8\u6536\u5230\u7684\u7cfb\u7edf\u6d88\u606f");
    							//已有数据时
    							}else{
    								showCustomToast("\u5df2\u7ecf\u662f\u60a8\u6536\u5230\u7684\u6700\u540e\u4e00\u6761\u7cfb\u7edf\u6d88\u606f");
    							}
    						}
							//刷新时将之前的数据清除
							if(type == 1){
								// Drop old items and cached face bitmaps so the refreshed page
								// replaces the list instead of adding to it.
								keComment.clear();
								tool.cleanBitmap(AsyncImageLoad.getInstance(Xiaoxi_SystemActivity.this).map_xiaoxi_sys_face, Xiaoxi_SystemActivity.this);
							}
							keComment.addAll(keComment_temp);
							// Advances even on an empty page; for example, if page 3 returns
							// nothing, the next request asks for page 4.
							page ++;
							//当没有设置列表的adapter因为没有数据时，要设置一次
		        			if(adapterNum == 2 && keComment.size()> 0){
		        				xiaoxi_list.setAdapter(adapter);
		        				adapterNum = 1;
		        			}
							adapter.notifyDataSetChanged();
							//刷新时根据是否大于footView的显示条件来显示或隐藏
							//添加数据，为空则删除footView
							if(type == 1){
								xiaoxi_list.loadComp();
								// After a refresh the footer is kept only with at least 10 items,
								// one full page at count 10.
								if(keComment.size() < 10){
									if(xiaoxi_list.getFooterViewsCount() != 0){
										xiaoxi_list.removeFooterView(footView);
									}
								}
								//添加foot时需要先判断是否已经添加
								else{
									if(xiaoxi_list.getFooterViewsCount() == 0){
										xiaoxi_list.addFooterView(footView);
									}
								}
							//分页时根据获取的数据条数来决定是否显示分页按钮
							}else{
								// A page of fewer than 10 items means no more data, so the footer
								// goes; exactly 10 keeps it and only hides the spinner.
								if(keComment_temp.size() != 10){
									if(xiaoxi_list.getFooterViewsCount() != 0){
										loadMore_bar.setVisibility(View.GONE);
										xiaoxi_list.removeFooterView(footView);
									}
								}else{
									loadMore_bar.setVisibility(View.GONE);
								}
							}
						}
					    //后台返回数据失败
						else{
							//未常规请求处理进行弹窗提示
							showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
							//在刷新按钮上刷新时
							if(type == 1){
								// A failed refresh empties the list and its bitmaps rather than
								// keeping stale items.
								xiaoxi_list.loadComp();
								//移除所有的items
								keComment.clear();
								tool.cleanBitmap(AsyncImageLoad.getInstance(Xiaoxi_SystemActivity.this).map_xiaoxi_sys_face, Xiaoxi_SystemActivity.this);
							//在分页按钮上刷新时
							}else{
								loadMore_bar.setVisibility(View.GONE);
							}
							//如果此时数据为0则把footView隐藏掉
							if(keComment.size() == 0 && xiaoxi_list.getFooterViewsCount() != 0){
								xiaoxi_list.removeFooterView(footView);
							}
						}
						//在数据为0时，设置显示数据为0时提示用户的数据
						if(keComment.size() == 0){
							ArrayList<HashMap<String, Object>>	messageInfo = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							//请求返回的是数据空的时候
							if(msg.what == 1){
								map.put("mess", getResources().getString(R.string.no_message_sysmess));
							//请求失败的时候
							}else{
								map.put("mess", getResources().getString(R.string.no_message_sampletimeout));
							}
							messageInfo.add(map);
							// This local adapter hides the field of the same name; it shows one
							// row holding the message chosen above.
							SimpleAdapter adapter = new SimpleAdapter(
									Xiaoxi_SystemActivity.this,
									messageInfo,
									R.layout.adapter_no_mess,
									new String[]{"mess"},
									new int[]{R.id.no_message_test});
							xiaoxi_list.setAdapter(adapter);
							// Marks that the real adapter must be reinstalled on the next
							// non-empty success.
							adapterNum = 2;
						}
						// Always ends the request here, so isLoad is cleared on both success and
						// failure.
						xiaoxi_list.loadComp();
						isLoad = false;
					}
				};
				
				new Thread(new Runnable(){
					@Override
					public void run() {						
						String result = null;
						//把每次加载时请求的参数封装到map中
						HashMap<String, String> map = new HashMap<String, String>();
						// Parameters are rebuilt on each call, so the current page and the fixed
						// count of 10 match the handler's footer thresholds.
						map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
						map.put("firstDate", firstDate);
						map.put("page", page + "");
						map.put("count", "10");
						result = gwData.getData(map, "http://server.example:8080/app/system_serarchSystemMsg.do");
						Message msg = new Message();
						//请求的时候链接失败时
						if(!jData.webConnOk(result)){
							msg.what = 0;
						//请求成功时
						}else{
							msg.what = 1;
						}
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}).start();
			}
	}

	@Override
	protected void onStop() {
		// 在onStop时，消除所有获取的图片
		super.onStop();
		// Cached face bitmaps are released whenever the screen leaves view; items reload them as
		// needed.
		tool.cleanBitmap(AsyncImageLoad.getInstance(this).map_xiaoxi_sys_face, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if(flag){
			//刷新UI
			adapter.notifyDataSetChanged();
			//如果是收到推送得消息界面时
			if(!((JZHApplication)getApplicationContext()).JPushInterfaceCommand.equals("")){
				page = 1;
				isLoad = true;
				isFirstLoad = true;
				loadXiaoxiData(1);
			}
		}
		flag = true;
		//每次进入的时候，都要把JPushInterfaceCommand标记清空
		((JZHApplication)getApplicationContext()).JPushInterfaceCommand = "";
	}
	
	/**
	 * 控制点击物理按钮时的动作，此方法将按钮动作拦截时调用一次
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			//按下了返回键（此方法将按钮动作拦截时调用一次）
			MainActivity.getInstance().moveTaskToBack();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume in onResume so page statistics cover the visible
        // period.
        StatService.onPause(this);
    }
}
