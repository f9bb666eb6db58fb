/*
 * Shows one user's profile header and that user's paged list of topics, and lets the viewer toggle
 * a guanzhu relation with that user and delete topics from the list. onCreate reads the uid extra
 * and wires the views in init, then initPersonData fetches the profile; its handler fills the
 * header, checks guanzhu state for other users and calls loadTiezi. Each network call runs on a
 * new thread and posts a Message to a Handler built on the UI thread: what is 1 when webConnOk
 * accepts the reply and 0 otherwise, and the handler then updates views and shared fields. The
 * isLoad flag lets only one refresh, next-page or delete request run at a time, and isLoadGuanzhu
 * does the same for guanzhu requests.
 */
package com.solrimex.jiazhanghui.ziliao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ZiliaoListView;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.ShowyeAdapter;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ZiliaoActivity extends BaseActivity{
	
	
	//刷新相关
	ProgressBar ding_refresh_bar = null;
	ImageView ding_refresh = null;
	
	//返回键
	ImageView xiaoxi_fanhui = null;
	
	//资料列表
	ZiliaoListView ziliao_list = null;
	
	//列表的头和尾
	View headView = null;
	TextView ziliao_name = null;
	TextView ziliao_comefrom = null;
	ImageView ziliao_jgz = null;
	TextView ziliao_sign = null;
	TextView ziliao_guanzhu = null;
	TextView ziliao_fensi = null;
	TextView personal_num = null;
	ImageView ziliao_face = null;
	
	//删除按钮的layout
	LinearLayout delete_item_layout = null;
	ImageView delete_item = null;
	
	View footView = null;
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	
	/**
	 * Id of the profile being shown, taken from the intent extra and sent with every request.
	 */
	String uid = "";
	/**
	 * Next page number for loadTiezi. A manual refresh resets it to 1, and only a successful load
	 * advances it, e.g. after page 1 arrives it becomes 2 and load-more asks for page 2.
	 */
	int page = 1;
	
	/**
	 * Set true in onCreate before any request starts, so refresh and load-more taps only show a
	 * toast until the first load finishes.
	 */
	boolean isLoad = false;				//刷新动画的状态
	/**
	 * True while no ShowyeAdapter is attached, either at start or while the empty-message adapter
	 * is shown; item clicks are ignored then, and loadTiezi builds a new ShowyeAdapter.
	 */
	boolean isSet = true;				//是否设置了Adapter的状态
	boolean isLoadGuanzhu = false;		//关注操作的状态
	
	int guanzhu_state = 0;				//0为未关注，1为已相互关注或单向关注
	/**
	 * Millisecond timestamp sent as firstDate with every page request; it is taken in onCreate and
	 * again on each manual refresh, never on next-page loads.
	 */
	String firstDate = "";	//获取首次刷新的时间
	
	GetWebData gwData = null;			//获取web数据的对象
	JsonData jData = null;				//获取json数据的对象
	
	Tool tool = null;					//工具工具类，主要用于清空静态图片内存
	
	AsyncSingleImageLoad async = null;	//异步加载图片的工具类
	
	ShowyeAdapter adapter = null;
	
	/**
	 * Rows shared with the adapter; since the header occupies list position 0, list position p
	 * maps to index p-1 here.
	 */
	ArrayList<KETopic> topic_list = null;
	
	/**
	 * Stays null until initPersonData succeeds; the refresh button checks this to decide whether
	 * to fetch the profile again or only the topics.
	 */
	User user = null;					//存储此人的数据
	
	boolean flag = false;				//控制onResume方法不在此界面刚启动时绑定数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ziliao);
		
		// Requires the launching intent to carry extras with a "uid" string; a null getExtras()
		// would throw here.
		uid = getIntent().getExtras().getString("uid");
		
		firstDate = String.valueOf(new Date().getTime());
		
		gwData = new GetWebData();
		jData = new JsonData();
		tool = new Tool();
		
		async = new AsyncSingleImageLoad(this);
		
		topic_list = new ArrayList<KETopic>();
		
		// Marks a load as running before the first request, so the busy checks hold until a
		// handler clears it.
		isLoad = true;
		
		init();
		
		initPersonData();
	}
	/**
	 * 初始化组件的方法
	 */
	public void init(){
		initHeadView();
		initFootView();
		
		delete_item_layout = (LinearLayout)findViewById(R.id.delete_item_layout);
		delete_item = (ImageView)findViewById(R.id.delete_item);
		
		ziliao_list = (ZiliaoListView)findViewById(R.id.ziliao_list);
		ziliao_list.setUid(uid);
		
		
		ziliao_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so only positions above 0 map to topics, at index
				// position-1.
				if(position > 0 && isSet == false){
					// Attaches the profile user to the topic before it is serialized into the
					// DetailActivity intent.
					topic_list.get(position-1).setUser(user);
					
					Intent intent = new Intent();
					intent.setClass(ZiliaoActivity.this, DetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("KETopic", topic_list.get(position-1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		
		ziliao_list.setOnChangeUIListener(new ZiliaoListView.ChangeUIListener() {
			
			@Override
			public void changeUIBg(int flag) {
				// Flag 0 shows the normal drawables and 1 the pressed ones; any other value leaves
				// the bar unchanged.
				switch(flag){
				case 0:
					delete_item.setBackgroundResource(R.drawable.filter_btn_delete_nor);
					delete_item_layout.setBackgroundResource(R.drawable.market_toolbar_bg_normal);
					break;
					
				case 1:
					delete_item.setBackgroundResource(R.drawable.filter_btn_delete_press);
					delete_item_layout.setBackgroundResource(R.drawable.market_toolbar_bg_pressed);

					break;
				}
			}
			
			@Override
			public void changeLayoutVisibility(int flag) {
				switch(flag){
				case View.VISIBLE:
					delete_item_layout.setVisibility(View.VISIBLE);
				
					break;
					
				case View.GONE:
					delete_item_layout.setVisibility(View.GONE);
					
					break;
				}
				
			}

			@Override
			public void deleteTiezi(int flag) {
				// Deletion is refused while another load or delete is running, since both share
				// isLoad and the refresh bar.
				if(isLoad){
					showCustomToast(getResources().getString(R.string.message_isload1));
				}else{
					ding_refresh_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					// The position passed in counts the header, hence flag-1. The topic and its
					// index are handed over before removal so that a failed delete can put the
					// topic back in the same place.
					deleteTiezi_(topic_list.get(flag-1), flag-1);
					
					// Removed from the list right away, before the server answers; deleteTiezi_'s
					// handler restores it only on failure.
					topic_list.remove(flag-1);
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
		/*
		 * 获取要删除的item布局的位置
		 */
		ViewTreeObserver os = delete_item_layout.getViewTreeObserver();
		os.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				// Unregisters itself on the first layout pass so the bar's position is recorded
				// once.
				delete_item_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Rect rect = new Rect();
				// Read while the bar is still laid out as visible; a GONE view would have no
				// visible rectangle to hand to the list.
				delete_item_layout.getGlobalVisibleRect(rect);
				ziliao_list.setRect(rect);
				
				//设置此时为不可见状态
				delete_item_layout.setVisibility(View.GONE);
			}
		});
		
		
		xiaoxi_fanhui = (ImageView)findViewById(R.id.xiaoxi_fanhui);
		xiaoxi_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		ding_refresh_bar = (ProgressBar)findViewById(R.id.ding_refresh_bar);
		ding_refresh = (ImageView)findViewById(R.id.ding_refresh);
		
		ding_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A refresh resets paging and firstDate. Without a profile yet it fetches the
				// profile, which then loads page 1; otherwise loadTiezi(2) clears the list and
				// loads page 1.
				if(isLoad == false){
					ding_refresh_bar.setVisibility(View.VISIBLE);
					ding_refresh.setVisibility(View.INVISIBLE);
					page = 1;
					isLoad = true;
					firstDate = String.valueOf(new Date().getTime());
					
					if(user == null){
						initPersonData();
					}else{
						loadTiezi(2);
					}
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
				
			}
		});
		
		// Starts in the loading look, to match isLoad set true in onCreate.
		ding_refresh_bar.setVisibility(View.VISIBLE);
		ding_refresh.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * 添加listview的头组件
	 */
	public void initHeadView(){
		
		// Inflated without a parent; initPersonData's success handler adds it to the list as the
		// header.
		headView = LayoutInflater.from(ZiliaoActivity.this).inflate(R.layout.ziliao_headview, null);
		ziliao_name = (TextView)headView.findViewById(R.id.ziliao_name);
		ziliao_comefrom = (TextView)headView.findViewById(R.id.ziliao_comefrom);
		ziliao_jgz = (ImageView)headView.findViewById(R.id.ziliao_jgz);
		ziliao_jgz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// State 0 calls addGuanzhu and state 1 calls deleteGuanzhu. The flag is set right
				// after the request starts and is cleared by that request's handler, so repeated
				// taps only show a toast.
				if(isLoadGuanzhu == false){
					switch(guanzhu_state){
					case 0:
						addGuanzhu();
						
						break;
						
					case 1:
						deleteGuanzhu();
						
						break;
					}
					
					isLoadGuanzhu = true;
				}else{
					showCustomToast(getResources().getString(R.string.message_isload1));
				}
				
				
			}
		});
		
		ziliao_sign = (TextView)headView.findViewById(R.id.ziliao_sign);
		ziliao_guanzhu = (TextView)headView.findViewById(R.id.ziliao_guanzhu);
		// Opens FansAndStarActivity for this uid with type "guanzhu"; the fensi count below uses
		// type "fensi".
		ziliao_guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ZiliaoActivity.this, FansAndStarActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("type", "guanzhu");
				
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		ziliao_fensi = (TextView)headView.findViewById(R.id.ziliao_fensi);
		ziliao_fensi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ZiliaoActivity.this, FansAndStarActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("type", "fensi");
				
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		personal_num = (TextView)headView.findViewById(R.id.personal_num);
		ziliao_face = (ImageView)headView.findViewById(R.id.ziliao_face);
		
	}
	/**
	 * 初始化listview的尾部view，主要是用于进行下一页加载
	 */
	public void initFootView(){
		footView = LayoutInflater.from(ZiliaoActivity.this).inflate(R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout)footView.findViewById(R.id.loadMore_text);
		// Loads the next page in append mode (type 1), using the page number that the last
		// successful load advanced.
		loadMore_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLoad){
					showCustomToast(getResources().getString(R.string.message_isload));
				}else{
					ding_refresh_bar.setVisibility(View.VISIBLE);
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadTiezi(1);
				}
				
			}
		});
		
		// Assigned after the listener is set, which is fine because the listener only reads it
		// when clicked.
		loadMore_bar = (ProgressBar)footView.findViewById(R.id.loadMore_bar);
		
	}
	
	public void initPersonData(){
		
		// Nothing is requested when isWrongUser() reports true.
		if(isWrongUser()){
			return ;
		}
		
		// On failure this restores the refresh button and clears isLoad. On success the profile
		// fills the header, and isLoad stays true because loadTiezi runs next and clears it.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
					ding_refresh_bar.setVisibility(View.INVISIBLE);
					ding_refresh.setVisibility(View.VISIBLE);
					isLoad = false;
				}else{
					
					// msg.obj holds the raw reply string, parsed into a User in "ziliao" mode.
					user = jData.getUser((String) msg.obj,"ziliao");
					
					ziliao_name.setText(user.getLoginName());
					
					// Users of type 2 show the tcomefrom description, all others the comefrom one.
					if(user.getUserType() == 2){
						ziliao_comefrom.setText(user.getTcomefromDesc());
					}else{
						ziliao_comefrom.setText(user.getComefromDesc());
					}
					
					ziliao_sign.setText(user.getDescription());
					ziliao_guanzhu.setText(user.getStarCount() + " 关注");
					ziliao_fensi.setText(user.getFanCount() + " 粉丝");
					personal_num.setText(user.getTopicCount() + "");
					
					
					async.loadImageBmp(user.getMiddleImg(), new AsyncSingleImageLoad.SingleImageCallBack() {
						
						@Override
						public void loadImage(Bitmap bmp) {
							ziliao_face.setImageBitmap(bmp);
							
						}
					},"xiaoxi");
					
					
					// The header is added before any adapter is set, as older ListView versions
					// require. setAdapter(null) then shows just the header until loadTiezi
					// attaches rows.
					ziliao_list.addHeaderView(headView);
					
					
					ziliao_list.setAdapter(null);
					ziliao_list.setVisibility(View.VISIBLE);
					
					
					// This local user is the logged-in account and shadows the field. On one's own
					// profile the guanzhu button is hidden; otherwise its current state is
					// fetched.
					User user = ((JZHApplication)getApplicationContext()).getLoginUser();
					if(user.getId().equals(uid) == false){
						guanzhu_state();
					}else{
						ziliao_jgz.setVisibility(View.GONE);
					}
					
					// Appends page 1, which is also the first page after a refresh because page
					// was reset.
					loadTiezi(1);
				}
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String,String> map = new HashMap<String,String>();
        		map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
        		map.put("uid", uid);
        		
        		String data = gwData.getData(map, "http://api.example:8080/app/user_searchById.do");
        		Message m = new Message();
        		
        		// webConnOk alone decides success; the raw reply goes to the handler either way.
        		if(jData.webConnOk(data)){
        			m.what = 1;
        		}else{
        			m.what = 0;
        		}
        		m.obj = data;
        		handler.sendMessage(m);
				
			}
		}).start();
	}
	
	/**
	 * Type 2 replaces the list contents (refresh); any other value appends a page.
	 */
	public void loadTiezi(final int type){
		
		if(isWrongUser()){
			return ;
		}
		
		// Every reply, good or bad, ends by hiding the loading bars and clearing isLoad.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what != 0){
					if(type == 2){
						topic_list.clear();
					}
					
					// Each parsed topic gets the profile user, so rows and DetailActivity show the
					// same author.
					ArrayList<KETopic> temp = jData.getKETopicData((String) msg.obj,"ziliao");
					for(int i = 0; i < temp.size(); i++){
						temp.get(i).setUser(user);
					}
					
					topic_list.addAll(temp);
					
					//设置是否添加footview
					if(jData.hasMorePageCount_(msg.obj.toString()) && ziliao_list.getFooterViewsCount() == 0){
						ziliao_list.addFooterView(footView);
					}else if(!jData.hasMorePageCount_(msg.obj.toString()) && ziliao_list.getFooterViewsCount() > 0){
						ziliao_list.removeFooterView(footView);
					}
					
					//如果没有设置list的适配器，则设置适配器
					if(isSet){
						adapter = new ShowyeAdapter(topic_list, ZiliaoActivity.this,3,user);
						ziliao_list.setAdapter(adapter);
						
						isSet = false;
					}
					adapter.notifyDataSetChanged();
					
					//下一页用的
					page = page + 1;
					
				}else{
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				}
				
				// With no topics, whether after a failure or an empty reply, the list shows one
				// message row. It is the timeout text on failure, and otherwise a text for one's
				// own or another user's profile, chosen by comparing the logged-in id with uid.
				if(topic_list.size() == 0){
					ArrayList<HashMap<String,Object>> messageInfo = new ArrayList<HashMap<String,Object>>();
					HashMap<String,Object> map = new HashMap<String,Object>();
					
					if(msg.what == 0){
						map.put("mess", getResources().getString(R.string.no_message_sampletimeout));
					}else{
						User user = ((JZHApplication)getApplicationContext()).getLoginUser();
						if(user.getId().equals(uid)){
							map.put("mess", getResources().getString(R.string.no_message_myziliao));
						}else{
							map.put("mess", getResources().getString(R.string.no_message_otherziliao));
						}
					}
					
					messageInfo.add(map);
					
					SimpleAdapter adapter = new SimpleAdapter(ZiliaoActivity.this, messageInfo, 
							R.layout.adapter_no_mess, new String[]{"mess"}, new int[]{R.id.no_message_test});
					
					ziliao_list.setAdapter(adapter);
					
					// Resets isSet so item clicks stay ignored and the next successful load builds
					// a fresh ShowyeAdapter.
					isSet = true;
				}
				
				ding_refresh_bar.setVisibility(View.INVISIBLE);
				loadMore_bar.setVisibility(View.INVISIBLE);
				ding_refresh.setVisibility(View.VISIBLE);
				
				isLoad = false;
				
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HashMap<String,String> map = new HashMap<String,String>();
	    		map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
	    		//被查看的uid
	    		map.put("uid", uid);
	    		
	    		map.put("page", String.valueOf(page));
	    		// Ten topics per page.
	    		map.put("count", "10");
	    		map.put("firstDate", firstDate);
	    		
	    		String data = gwData.getData(map, "http://api.example:8080/app/topic_searchByUser.do");
	    		Message m = new Message();
	    		
	    		if(jData.webConnOk(data) == false){
	    			m.what = 0;
	    		}else{
	    			m.what = 1;
	    		}
	    		
	    		m.obj = data;
	    		handler.sendMessage(m);
				
			}
		}).start();
	}
	
	/**
	 * 取消关注
	 */
	public void deleteGuanzhu(){
		
		if(isWrongUser()){
			return ;
		}
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				}else{
					// On success the icon and state go back to those that guanzhu_state uses for
					// reply 0.
					ziliao_jgz.setImageResource(R.drawable.ziliao_jgz_sel);
					showCustomToast("取消关注成功");
					
					guanzhu_state = 0;
				}
				
				// Cleared on both outcomes so the button can be tapped again.
				isLoadGuanzhu = false;
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HashMap<String,String> map = new HashMap<String,String>();
        		map.put("starId", uid);
        		map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
        		String data = gwData.getData(map, "http://api.example:8080/app/user_removeAttention.do");
        		
        		Message m = new Message();
        		
        		if(jData.webConnOk(data) == false){
        			m.what = 0;
        		}else{
        			m.what = 1;
        		}
        		
        		m.obj = data;
        		handler.sendMessage(m);
				
			}
		}).start();
	}
	
	/**
	 * 添加关注
	 */
	public void addGuanzhu(){
		
		if(isWrongUser()){
			return ;
		}
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				}else{
					// Reply 1 shows the qxgz icon and 2 the hxgz icon; either way guanzhu_state
					// becomes 1, which makes the next tap call deleteGuanzhu.
					int type = jData.getGuanzhuState((String) msg.obj);
					
					switch(type){
					case 1:
						ziliao_jgz.setImageResource(R.drawable.ziliao_qxgz_sel);
						
						break;
						
					case 2:
						ziliao_jgz.setImageResource(R.drawable.ziliao_hxgz_sel);
						
						break;
					}
					
					showCustomToast("添加关注成功");
					
					guanzhu_state = 1;
				}
				
				isLoadGuanzhu = false;
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String,String> map = new HashMap<String,String>();
        		map.put("starId", uid);
        		map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
        		String data = gwData.getData(map, "http://api.example:8080/app/user_attention.do");
        		
        		Message m = new Message();
        		
        		if(jData.webConnOk(data) == false){
        			m.what = 0;
        		}else{
        			m.what = 1;
        		}
        		
        		m.obj = data;
        		handler.sendMessage(m);
				
			}
		}).start();
	}
	
	/**
	 * 获取当前关注状态
	 */
	public void guanzhu_state(){
		if(isWrongUser()){
			return ;
		}
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				}else{
					// Reply 0 maps to state 0; replies 1 and 2 both map to state 1 and differ only
					// in their icon.
					int type = jData.getGuanzhuState((String) msg.obj);
					switch(type){
					case 0:
						ziliao_jgz.setImageResource(R.drawable.ziliao_jgz_sel);
						guanzhu_state = 0;
						break;
						
					case 1:
						ziliao_jgz.setImageResource(R.drawable.ziliao_qxgz_sel);
						guanzhu_state = 1;
						break;
						
					case 2:
						ziliao_jgz.setImageResource(R.drawable.ziliao_hxgz_sel);
						guanzhu_state = 1;
						break;
					}
					
					// Only a successful reply makes the button visible here.
					ziliao_jgz.setVisibility(View.VISIBLE);
				}
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String,String> map = new HashMap<String,String>();
        		map.put("starId", uid);
        		map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
        		String data = gwData.getData(map, "http://api.example:8080/app/user_isAttention.do");
        		
        		Message m = new Message();
        		
        		if(jData.webConnOk(data) == false){
        			m.what = 0;
        		}else{
        			m.what = 1;
        		}
        		
        		m.obj = data;
        		handler.sendMessage(m);
				
			}
		}).start();
	}
	
	
	public void deleteTiezi_(final KETopic topic, final int position){
		
		if(isWrongUser()){
			return ;
		}
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// On failure the removed topic goes back at its old index; on success it is
				// already gone from the list.
				switch(msg.what){
				case 0:
					showCustomToast("删除帖子失败，请您再试试吧");
					topic_list.add(position, topic);
					adapter.notifyDataSetChanged();
					break;
					
				case 1:
					showCustomToast("删除帖子成功");
					break;
				}
				
				ding_refresh_bar.setVisibility(View.INVISIBLE);
				isLoad = false;
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// No obj is set, because the handler reads only what.
				Message m = new Message();
				HashMap<String,String> map = new HashMap<String,String>();
        		map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
        		map.put("topicId", topic.getId());
        		String data = gwData.getData(map, "http://api.example:8080/app/topic_delete.do");
        		
        		if(jData.webConnOk(data)){
        			m.what = 1;
        		}else{
        			m.what = 0;
        		}
        		
        		handler.sendMessage(m);
				
			}
		}).start();
		
	}
	
	@Override
	/**
	 * 回收头像占用的内存
	 */
	protected void onStop() {
		super.onStop();
		
		// The avatar is cleared from its view before the image maps are passed to
		// tool.cleanBitmap; onResume loads it again.
		ziliao_face.setImageBitmap(null);
		
		tool.cleanBitmap(async.getXiaoxi());
		
		AsyncImageLoad aiload = AsyncImageLoad.getInstance(this);
		tool.cleanBitmap(aiload.map_xiaoxi, this);
		tool.cleanBitmap(aiload.map_xiaoxi_face, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// Skipped on the first resume, since onCreate has already started loading. Later resumes
		// refresh the rows and reload the avatar that onStop cleared.
		if(flag){
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			
			if(user != null){
				async.loadImageBmp(user.getMiddleImg(), new AsyncSingleImageLoad.SingleImageCallBack() {
					
					@Override
					public void loadImage(Bitmap bmp) {
						ziliao_face.setImageBitmap(bmp);
						
					}
				},"xiaoxi");
			}
		}
		flag = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
