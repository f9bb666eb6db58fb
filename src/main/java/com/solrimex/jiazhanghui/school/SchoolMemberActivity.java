/*
 * Lists the members of one group, fetched once on a background thread and appended to schoolInfo,
 * which SchoolUserAdapter reads. The launching intent must carry "ingroupStatus" and "groupId",
 * and both are read in onCreate, in init, in the click handler and in the worker thread. When
 * ingroupStatus is 4, a header button toggles the adapter's edit mode. Tapping a member opens
 * ZiliaoActivity with that member's id and the group id.
 */
package com.solrimex.jiazhanghui.school;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级成员页面
 */
public class SchoolMemberActivity extends BaseActivity{

	GetWebData gwData = null;
	JsonData jData = null;
	Tool tool = null;
	ProgressDialog pd = null;
	
	ImageView expand_fanhui = null;
	ImageView expand_title = null;
	ImageView expand_hf = null;
	ListView expand_list = null;
	
	SchoolUserAdapter adapter = null;
	ArrayList<User> schoolInfo = null;
	
	/**
	 * Edit-mode state, copied into the adapter on every toggle.
	 */
	boolean isBianji = false;
	int ingroupStatus = 0;
	
	/**
	 * Stays false until the first onResume has passed, so only later resumes refresh the list.
	 */
	boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expand);
		gwData = new GetWebData();
		jData = new JsonData();
		tool = new Tool();
		
		ingroupStatus = getIntent().getExtras().getInt("ingroupStatus");
		
		schoolInfo = new ArrayList<User>();
		
		init();
		getGroupInfo();
	}

	public void init(){
		expand_fanhui = (ImageView) findViewById(R.id.expand_fanhui);
		expand_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		expand_title = (ImageView) findViewById(R.id.expand_title);
		expand_title.setImageResource(R.drawable.schoolmember_bjcy);
		
		expand_hf = (ImageView) findViewById(R.id.expand_hf);
		if(ingroupStatus==4){
			expand_hf.setImageResource(R.drawable.taolunzushezhi_bj_sel);
			expand_hf.setVisibility(View.VISIBLE);
			expand_hf.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon is chosen from the state before the flip. Leaving edit mode shows
					// taolunzushezhi_bj_sel again, and entering it shows taolunzushezhi_bc_sel.
					if(isBianji)
						expand_hf.setImageResource(R.drawable.taolunzushezhi_bj_sel);
					else
						expand_hf.setImageResource(R.drawable.taolunzushezhi_bc_sel);
					
					isBianji = !isBianji;
					
					adapter.setBianjiStatus(isBianji);
				}
			});
		}
		else{
			expand_hf.setVisibility(View.INVISIBLE);
		}
		
		expand_list = (ListView) findViewById(R.id.expand_list);
		adapter = new SchoolUserAdapter(schoolInfo,SchoolMemberActivity.this,1,getIntent().getExtras().getString("groupId"),ingroupStatus,pd);
		expand_list.setAdapter(adapter);
		expand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(SchoolMemberActivity.this, ZiliaoActivity.class);
				Bundle bundle = new Bundle();
				// position indexes schoolInfo directly, because the adapter is backed by that same
				// list.
				bundle.putString("uid", schoolInfo.get(position).getId());
				bundle.putString("fromGroup",getIntent().getExtras().getString("groupId"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	
	public void getGroupInfo() {
		
		// 用户信息无效时不加载
		if(isWrongUser())return;
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					ArrayList<User> schoolInfo_temp = jData.getPSchoolClasses(msg.obj.toString());
					// Results are appended without clearing first, so each call adds to what is
					// already there; here only onCreate calls it.
					schoolInfo.addAll(schoolInfo_temp);
					adapter.notifyDataSetChanged();
					expand_list.setVisibility(View.VISIBLE);
				}else {
					// On failure, the list and its visibility are left unchanged and only a
					// timeout toast is shown.
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				}
			}

		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
				map.put("groupId", getIntent().getExtras().getString("groupId"));
				String value = gwData.getData(map, "http://school.example:8080/app/group_searchUsers.do");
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
	protected void onStop() {
		super.onStop();
		// Frees the bitmaps held in the loader's map_mSchool_face whenever this screen stops.
		tool.cleanBitmap(AsyncImageLoad.getInstance(this).map_mSchool_face,this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The first resume directly follows onCreate and is skipped. Later resumes rebind the
		// rows, which matters after onStop has freed the cached face bitmaps.
		if(flag && adapter!=null){
			adapter.notifyDataSetChanged();
		}
		flag = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
