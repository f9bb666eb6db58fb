/*
 * Shows the schools and classes the logged-in user belongs to. The list is fetched on a background
 * thread and handed back to the UI thread through a Handler. onCreate builds the views in init
 * before calling getGroupInfo, which changes those views. The list switches between a
 * PersonalSchoolAdapter over the shared schoolInfo list and a NoMessageAdapter placeholder, and
 * adapterNum records which one is shown. isLoad blocks manual refreshes while a request runs, and
 * the application-wide isRefreshPersonData flag triggers a reload on the next onResume.
 */
package com.solrimex.jiazhanghui.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalSchoolActivity extends BaseActivity{

	GetWebData gwData = null;
	JsonData jData = null;
	Tool tool = null;
	
	ListView personal_school_list = null;
	PersonalSchoolAdapter adapter = null;
	ProgressBar ding_refresh_bar = null;
	ImageView ding_refresh = null;
	
	ArrayList<KEGroup> schoolInfo = null;

	/**
	 * Starts true, so the refresh button only shows a toast until the first load finishes;
	 * getGroupInfo sets it and the handler clears it.
	 */
	boolean isLoad = true;
	
	/**
	 * 1 while the list shows PersonalSchoolAdapter, 2 while it shows the placeholder. Item clicks
	 * act only on 1, because placeholder rows have no matching KEGroup in schoolInfo.
	 */
	int adapterNum=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalschool);
		gwData = new GetWebData();
		jData = new JsonData();
		tool = new Tool();
		
		schoolInfo = new ArrayList<KEGroup>();
		
		((JZHApplication)getApplicationContext()).isRefreshPersonData = false;
		
		// The refresh flag is cleared just above so that the first onResume does not start a
		// second fetch alongside this one.
		init();
		getGroupInfo();
	}

	public void init(){
		ding_refresh_bar = (ProgressBar) findViewById(R.id.ding_refresh_bar);
		ding_refresh = (ImageView) findViewById(R.id.ding_refresh);
		ding_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoad)
				{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
				else{
					getGroupInfo();
				}
			}
		});
		
		personal_school_list = (ListView) findViewById(R.id.personal_school_list);
		adapter = new PersonalSchoolAdapter(schoolInfo,PersonalSchoolActivity.this,1);
		personal_school_list.setAdapter(adapter);
		personal_school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(adapterNum==1)
				{
					Intent intent = new Intent();
					intent.setClass(PersonalSchoolActivity.this, GroupInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("keGroup",schoolInfo.get(position));
					intent.putExtras(bundle);
					MainActivity.set(R.anim.enter_right, R.anim.exit_left);
					startActivity(intent);
				}
			}
		});
	}

	// 获取用户所在的学校和班级
	public void getGroupInfo() {
		
		// 用户信息无效时不加载
		if(isWrongUser())return;
		
		personal_school_list.setVisibility(View.GONE);
		ding_refresh_bar.setVisibility(View.VISIBLE);
		ding_refresh.setVisibility(View.GONE);
		isLoad = true;
		// The Handler is created on the calling thread, which is the UI thread here, so
		// handleMessage may touch views. A what of 1 means webConnOk accepted the response; 0
		// covers every other outcome.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					ArrayList<KEGroup> schoolInfo_temp = jData
							.getPSchoolInfo(msg.obj.toString());
					// A successful but empty result also gets a placeholder. User type 2 gets one
					// pair of strings and button label, and every other type gets the other pair.
					if(schoolInfo_temp.size()==0)
					{
						NoMessageAdapter adapter;
						if(((JZHApplication)getApplication()).getLoginUser().getUserType()==2)
						{
							adapter = new NoMessageAdapter(PersonalSchoolActivity.this,
								getResources().getString(R.string.no_message_laoshi),
								getResources().getString(R.string.no_message_laoshi2),"去完善",0);
						}
						else
						{
							adapter = new NoMessageAdapter(PersonalSchoolActivity.this,
								getResources().getString(R.string.no_message_jiazhang),
								getResources().getString(R.string.no_message_jiazhang2),"去添加",0);
						}
						personal_school_list.setAdapter(adapter);
						adapterNum=2;
					}
					else
					{
						schoolInfo.clear();
						// Puts back the field adapter, which an earlier empty or failed load may
						// have replaced. The rows are added in the same message handling, so they
						// are in place when the list is next drawn.
						personal_school_list.setAdapter(adapter);
						schoolInfo.addAll(schoolInfo_temp);
						adapterNum=1;
					}
					((JZHApplication)getApplicationContext()).isRefreshPersonData = false;
				} else {
					NoMessageAdapter adapter;
					if(((JZHApplication)getApplication()).getLoginUser().getUserType()==2)
					{
						adapter = new NoMessageAdapter(PersonalSchoolActivity.this,
							getResources().getString(R.string.no_message_laoshi),
							getResources().getString(R.string.no_message_laoshi2),"去完善",0);
					}
					else
					{
						adapter = new NoMessageAdapter(PersonalSchoolActivity.this,
							getResources().getString(R.string.no_message_jiazhang),
							getResources().getString(R.string.no_message_jiazhang2),"去添加",0);
					}
					personal_school_list.setAdapter(adapter);
					adapterNum=2;
				}
				// isRefreshPersonData is cleared only on success, so after a failure the next
				// onResume retries. Whatever the result, the progress bar is hidden and isLoad is
				// released here.
				ding_refresh_bar.setVisibility(View.GONE);
				ding_refresh.setVisibility(View.VISIBLE);
				personal_school_list.setVisibility(View.VISIBLE);
				isLoad = false;
			}

		};
		// The worker sends the raw response as obj with the token of the current login user and
		// never touches views itself.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
				String value = gwData.getData(map, "http://school.example:8080/app/group_searchByUser.do");
				Message m = new Message();
				if (jData.webConnOk(value)) {
					m.what = 1;
				} else {
					m.what = 0;
				}
				m.obj = value;
				handler.sendMessage(m);
			}
		}).start();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		((JZHApplication)getApplicationContext()).JPushInterfaceCommand = "";
		// Other code sets this flag to ask for a reload. JPushInterfaceCommand is reset to an
		// empty string on every resume, whether or not a reload follows.
		if(((JZHApplication)getApplicationContext()).isRefreshPersonData){
			isLoad = true;
			ding_refresh_bar.setVisibility(View.VISIBLE);
			ding_refresh.setVisibility(View.GONE);
			getGroupInfo();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back moves the whole task to the background through MainActivity instead of finishing
		// this screen, and returns true so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.getInstance().moveTaskToBack();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
