/*
 * Shows a swipeable pager of hot-topic detail pages for a user who is not logged in. It builds one
 * HotDetailFragment per KETopic in the shared HotDetailActivity.keTopic_noLogin list and opens at
 * the "pos" extra. When the user swipes near the end, loadWebData fetches the next page on a
 * worker thread. A main-thread Handler then appends fragments to the same list the NoLoginAdapter
 * reads and advances HotDetailActivity.page_noLogin. The isLoad flag stops a second fetch from
 * starting while one runs, and a guide overlay stays hidden for good once it is tapped.
 */
package com.solrimex.jiazhanghui.shouye.nologin;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.shouye.HotDetailActivity;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HotDetailActivity_NoLogin extends FragmentActivity {
	ViewPager nologin_pager=null;
	NoLoginAdapter adapter=null;
	ImageView nologin_fanhui=null;
	TextView nologin_title=null;
	ProgressBar nologin_refresh_bar=null;
	ImageView nologin_refresh=null;
	ImageView nologin_guide=null;
	
	/**
	 * The adapter holds this same list, so adding to it here and then calling notifyDataSetChanged
	 * adds pages to the pager.
	 */
	ArrayList<Fragment> Fragment_list=null;
	
	String hotId="";
	boolean isLoad=false;
	String firstDate="";
	SharedPreferences sp=null;
	
	Tool tool=null;
	GetWebData gData=null;
	JsonData jData=null;
	GetConnData cData=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hotdetail_nologin);
		// Captured once when the screen opens and sent with every page request, so all pages
		// fetched here share the same reference time.
		firstDate=String.valueOf(new Date().getTime());
		hotId=getIntent().getExtras().getString("hotId");
		Fragment_list=new ArrayList<Fragment>();
		tool=new Tool();
		gData=new GetWebData();
		jData=new JsonData();
		cData=GetConnData.getInstance(HotDetailActivity_NoLogin.this);
		init();
	}
	
	public void init(){
		nologin_refresh_bar=(ProgressBar)findViewById(R.id.nologin_refresh_bar);
		nologin_refresh=(ImageView)findViewById(R.id.nologin_refresh);
		nologin_fanhui=(ImageView)findViewById(R.id.nologin_fanhui);
		nologin_fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HotDetailActivity_NoLogin.this.finish();
			}
		});
		nologin_title=(TextView)findViewById(R.id.nologin_title);
		nologin_title.setText(getIntent().getExtras().getString("hotName"));
        
		nologin_pager=(ViewPager)findViewById(R.id.nologin_pager);
		// Builds pages for the topics already held in the shared list before this screen opened.
		for (int i = 0; i < HotDetailActivity.keTopic_noLogin.size(); i++) {
			Fragment_list.add(HotDetailFragment.newInstance(HotDetailActivity.keTopic_noLogin.get(i)));
		}
		adapter=new NoLoginAdapter(getSupportFragmentManager(),Fragment_list);
		nologin_pager.setAdapter(adapter);
		nologin_pager.setCurrentItem(getIntent().getExtras().getInt("pos"));
		nologin_pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Loads only when no fetch is running and every batch so far was full: each
				// success grows the list by its batch size, so a batch shorter than ten leaves the
				// size off a multiple of ten and stops further fetches.
				if (isLoad==false&&Fragment_list.size()%10==0) {
					// page_noLogin is the next page to request, so (page_noLogin-1)*10 is the
					// loaded count; with 20 topics and page_noLogin 3 the threshold is 15, so the
					// fetch starts five pages before the end.
					if (position>=(HotDetailActivity.page_noLogin-1)*10-5) {
						loadWebData(0);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The "tip" flag in "uInfo" records that the guide was dismissed; commit writes it at
		// once, so later visits skip the overlay.
		sp=getSharedPreferences("uInfo", 0);
		nologin_guide=(ImageView)findViewById(R.id.nologin_guide);
		nologin_guide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nologin_guide.setVisibility(View.GONE);
				Editor editor=sp.edit();
				editor.putBoolean("tip", true);
				editor.commit();
			}
		});
		if (sp.getBoolean("tip", false)) {
			nologin_guide.setVisibility(View.GONE);
		}else {
			nologin_guide.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Call on the main thread: the Handler binds to the calling thread's looper, so handleMessage
	 * may touch views and the adapter.
	 */
	public void loadWebData(final int type){
		isLoad=true;
		nologin_refresh_bar.setVisibility(View.VISIBLE);
		nologin_refresh.setVisibility(View.GONE);
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// what is 1 only when webConnOk accepted the response; on failure the list is
				// unchanged, but the loading state below is still cleared.
				if (msg.what==1) {
					ArrayList<KETopic> ketopic_temp=jData.getKETopicData(msg.obj.toString(), "hot_detail");
					for (int i = 0; i < ketopic_temp.size(); i++) {
						Fragment_list.add(HotDetailFragment.newInstance(ketopic_temp.get(i)));
					}
					HotDetailActivity.keTopic_noLogin.addAll(ketopic_temp);
					// Advanced only on success, so a failed page is requested again on the next
					// swipe that meets the conditions.
					HotDetailActivity.page_noLogin++;
					adapter.notifyDataSetChanged();
				}
				isLoad=false;
				nologin_refresh_bar.setVisibility(View.GONE);
				nologin_refresh.setVisibility(View.VISIBLE);
			};
		};
		new Thread(new Runnable() {
			public void run() {
				Message message=new Message();
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("token", ((JZHApplication)getApplication()).getLoginUser().getToken());
				map.put("firstDate", firstDate);
				map.put("hotId", hotId);
				// Page size; the tens in onPageSelected assume this same count for the end-of-data
				// check to hold.
				map.put("count", "10");
				map.put("page", HotDetailActivity.page_noLogin+"");
				String value=gData.getData(map, "http://jiazhanghui.example:8080/jiazhanghui/topic_searchByHot.do");
				if (jData.webConnOk(value)) {
					message.what=1;
				}else {
					message.what=0;
				}
				message.obj=value;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除imageCache
		tool.cleanBitmap(AsyncSingleImageLoad.getInstance(HotDetailActivity_NoLogin.this).getXiangqing());
	}
}
