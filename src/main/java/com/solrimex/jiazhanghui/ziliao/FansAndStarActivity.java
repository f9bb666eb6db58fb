/*
 * Shows a paged list of users for the mode named by the intent's "type" extra ("guanzhu" or
 * "fensi"), ten per page, with a header refresh button and a footer "load more" view. loadData
 * runs the request on a background thread and posts the raw response to a Handler on the main
 * thread. The handler appends the results, adds or removes the footer, and swaps in a placeholder
 * SimpleAdapter when the list ends up empty. The isLoad flag is shared by both buttons so only one
 * request runs at a time. page holds the next page to ask for, and isSet records that the
 * placeholder is installed, so item clicks are ignored and the real adapter is restored on the
 * next successful load.
 */
package com.solrimex.jiazhanghui.ziliao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

public class FansAndStarActivity extends BaseActivity{
	GetWebData gWData = null;
	JsonData jData = null;
	Tool tool = null;
	ArrayList<User> user_list = null;
	FansAndstarAdapter adapter = null;
	
	/**
	 * Next page number sent to the server; it advances after each successful load and is reset to
	 * 1 by the refresh button.
	 */
	int page = 1;
	/**
	 * True while a request is in flight. It starts true because onCreate issues the first load,
	 * and the handler clears it when any response arrives.
	 */
	boolean isLoad = true;
	/**
	 * True while the list shows the placeholder message adapter instead of FansAndstarAdapter.
	 */
	boolean isSet = false;

	
	ListView expand_list = null;
	ImageView expand_title = null;
	ImageView expand_fanhui = null;
	ProgressBar ding_refresh_bar = null;
	ImageView ding_refresh = null;
	View footView = null;
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	/**
	 * Set in onStop so that onResume redraws the rows after the bitmaps were cleaned; it stays
	 * false on the first resume.
	 */
	boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expand3);
		gWData = new GetWebData();
		jData = new JsonData();
		tool = new Tool();
		user_list = new ArrayList<User>();
		// Must run before loadData, because the handler hides loadMore_bar, which initFootView
		// assigns.
		footView=initFootView();
		
		ding_refresh_bar = (ProgressBar) findViewById(R.id.ding_refresh_bar);
		ding_refresh = (ImageView) findViewById(R.id.ding_refresh);
		// 点击刷新图片
		ding_refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isLoad) {
							ding_refresh_bar.setVisibility(View.VISIBLE);
							ding_refresh.setVisibility(View.INVISIBLE);
							// Refresh starts over at page 1 with type 2, which makes the handler
							// clear the list before appending.
							page = 1;
							isLoad = true;
							loadData(2);
						} else {
							showCustomToast(getResources().getString(R.string.message_isload));
						}
					}
				});
		
		// Shows the spinner for the initial load started at the end of onCreate.
		ding_refresh_bar.setVisibility(View.VISIBLE);
		ding_refresh.setVisibility(View.INVISIBLE);
		
		expand_title = (ImageView) findViewById(R.id.expand_title);
		if(getIntent().getExtras().getString("type").equals("guanzhu")){//我的关注
			expand_title.setImageResource(R.drawable.guanzhu);
		}else if(getIntent().getExtras().getString("type").equals("fensi")){//我的粉丝
			expand_title.setImageResource(R.drawable.fensi);
		}
		expand_fanhui = (ImageView) findViewById(R.id.expand_fanhui);
		expand_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		adapter = new FansAndstarAdapter(this, user_list, 6);
		expand_list =(ListView)findViewById(R.id.expand_list);
		expand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// While the placeholder is set, the single row is a message rather than a user, so
				// user_list positions would not match and clicks are ignored.
				if (!isSet) {
					Intent intent = new Intent();
					intent.setClass(FansAndStarActivity.this, ZiliaoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", user_list.get(position).getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			
		});
		// The footer is added up front on the assumption of a full first page; the handler removes
		// it if fewer than 10 users arrive.
		expand_list.addFooterView(footView);
		expand_list.setAdapter(adapter);
		loadData(1);
	}
	/**
	 * Type 2 replaces the list (manual refresh); any other value appends the next page. When
	 * isWrongUser() is true, nothing is requested and the spinners are left as they are.
	 */
	public void loadData(final int type) {
		if (!isWrongUser()) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					// what 0 means the response failed webConnOk; the list is left unchanged and
					// page does not advance.
					if (msg.what == 0) {// 无网结果

						showCustomToast(getResources().getString(
								R.string.no_message_sampletimeout));
					} else {
						if(type==2){
							user_list.clear();//如果是手动刷新，清空列表
						}
						
						ArrayList<User> temp= jData.getUser(msg.obj.toString());
						user_list.addAll(temp);
						// A page shorter than 10 means there is no more data, so the footer is
						// removed, and a full page restores it. For example, 25 users arrive as
						// 10, 10 and 5, and the footer disappears after the third load.
						if (temp.size() < 10
								&& expand_list.getFooterViewsCount() != 0) {
							expand_list.removeFooterView(footView);
						} else if (temp.size() == 10
								&& expand_list.getFooterViewsCount() == 0) {
							expand_list.addFooterView(footView);
						}
						// page advances only on success, so a failed "load more" asks for the same
						// page again.
						page++;
						if(isSet){
							expand_list.setAdapter(adapter);
							isSet=false;	
						}
						adapter.notifyDataSetChanged();
					}// 有网结果
					// Runs after both outcomes: an empty list after a failure shows the timeout
					// text, and after a success it shows the mode-specific empty message.
					if (user_list.size() == 0) {//判断并提示
						ArrayList<HashMap<String, Object>> messageInfo = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (msg.what == 0) {
							map.put("mess", getResources().getString(
									R.string.no_message_sampletimeout));
						}else{
							if(getIntent().getExtras().getString("type").equals("guanzhu")){//我的关注
								map.put("mess", getResources().getString(R.string.no_message_guanzhu));
							}else if(getIntent().getExtras().getString("type").equals("fensi")){//我的粉丝
								map.put("mess", getResources().getString(R.string.no_message_fensi));
							}
						}
						messageInfo.add(map);
						SimpleAdapter adapter = new SimpleAdapter(
								FansAndStarActivity.this, messageInfo,
								R.layout.adapter_no_mess,
								new String[] { "mess" },
								new int[] { R.id.no_message_test });
						expand_list.setAdapter(adapter);
						isSet = true;
					}
					// Both spinners are hidden and isLoad is cleared whatever the outcome, which
					// lets the buttons start a new request.
					ding_refresh_bar.setVisibility(View.INVISIBLE);
					loadMore_bar.setVisibility(View.INVISIBLE);
					ding_refresh.setVisibility(View.VISIBLE);
					isLoad = false;
					//设置listview为可见状态
					expand_list.setVisibility(View.VISIBLE);
				}// end handleMessage
			};// end Handler
			new Thread(new Runnable() {// 进行异步操作，添加fridens数据
						@Override
						public void run() {
							// count 10 matches the page-size checks in the handler.
							final HashMap<String, String> map = new HashMap<String, String>();
							map.put("uid",getIntent().getExtras().getString("uid"));
							map.put("token",((JZHApplication) getApplicationContext()).getLoginUser().getToken());
							map.put("page", String.valueOf(page));
							map.put("count", "10");
							// If type matches neither mode, the empty value is sent on and
							// classified by webConnOk.
							String value = "";
							
							if(getIntent().getExtras().getString("type").equals("guanzhu")){//我的关注
								value=gWData.getData(map,"http://api.example:8080/app/user_searchStars.do");
							}else if(getIntent().getExtras().getString("type").equals("fensi")){//我的粉丝
								value=gWData.getData(map,"http://api.example:8080/app/user_searchFans.do");
							}
							
							Message m = new Message();
							if (jData.webConnOk(value)) {
								m.what = 1;
							} else {
								m.what = 0;
							}
							// The raw response travels in obj whatever the result, but the handler
							// parses it only when what is 1.
							m.obj = value;
							handler.sendMessage(m);
						}
					}).start();	
		}
	}
	public View initFootView(){
		View view = LayoutInflater.from(FansAndStarActivity.this).inflate(
				R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		// Load more appends the next page with type 1 and keeps the current page counter.
		loadMore_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoad) {
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadData(1);
				} else {
					showCustomToast(getResources().getString(	R.string.message_isload));
				}
			}
		});
		return view;
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//百度统计
		// Skipped on the first resume. After onStop has cleaned the cached face bitmaps, the
		// refresh lets visible rows request their images again.
		if (flag) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the face bitmaps held in the loader's map_fs_face while the activity is not
		// visible.
		tool.cleanBitmap(AsyncImageLoad.getInstance(this).map_fs_face, this);
		flag = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);//百度统计
	}
	
}
