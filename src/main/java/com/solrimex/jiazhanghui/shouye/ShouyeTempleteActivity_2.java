/*
 * Shows a pull-to-refresh list of hot topics as one page inside ShowyeTabActivity, registering
 * itself there under key "2". loadDataWeb fetches ten topics from the intent's url on a worker
 * thread; its Handler either replaces the list (type 0) or appends (type 1), keeps page one past
 * the last page loaded, and shows or hides the load-more footer. isLoad prevents overlapping
 * requests, and each request is bracketed by ShowyeTabActivity's startRefresh and endRefresh. When
 * the list is empty a school NoMessageAdapter takes over and adapterNum records which adapter is
 * attached. Tapping a topic opens HotDetailActivity with a slide pair queued through
 * MainActivity.set.
 */
package com.solrimex.jiazhanghui.shouye;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ShouyeListView;
import com.solrimex.jiazhanghui.model.Hot;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 说明：		首页最热模板，显示热门话题列表
 */

public class ShouyeTempleteActivity_2 extends BaseActivity {

	ShouyeListView xiaoxi_list = null;//热门话题列表
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	HotAdapter adapter = null;
	ArrayList<Hot> hot = null;//热门话题数据
	boolean isLoad = false;
	String token = "";
	int page = 1;//下一次要加载的页数
	/**
	 * Updated on every scroll and returned to ShouyeListView through getFirstItem.
	 */
	int firstItem = 0;//第一个显示的item
	View footView = null;//控件的尾部
	/**
	 * True until the first response arrives; while true, loadDataWeb also calls the list's
	 * setStart, and setStart() here sets it back to true when the list is empty.
	 */
	boolean isFirstLoad = true;

	int bitmapSeq = 20;//各界面图片内存序号
	String url = "";//要获取对象的url
	/**
	 * 1 means HotAdapter is attached, 2 means a no-message adapter; item taps act only on 1.
	 */
	int adapterNum = 1;//加载器序号

	GetWebData data = null;
	JsonData jData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_xiaoxi);

		// Both extras are required: a missing extras bundle throws here, and a missing bitmapSeq
		// reads as 0.
		url = getIntent().getExtras().getString("url");
		bitmapSeq = getIntent().getExtras().getInt("bitmapSeq");

		// ShowyeTabActivity.getInstance() must already exist when this page is created.
		ShowyeTabActivity.getInstance().getMap().put("2", this);

		hot = new ArrayList<Hot>();
		// The token is read once here and reused for every later request.
		token = ((JZHApplication) (this.getApplicationContext())).getLoginUser().getToken();

		data = new GetWebData();
		jData = new JsonData();
		init();
	}

	/**
	 * 功能：		执行界面初始化
	 */
	public void init(){
		xiaoxi_list = (ShouyeListView) findViewById(R.id.xiaoxi_list);
		adapter = new HotAdapter(this);

		footView = initFootView();

		xiaoxi_list.setAdapter(adapter);
		xiaoxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是列表自带的头部
				if(adapterNum == 1 && position > 0 && position <= hot.size()){
					Intent intent = new Intent();
					intent.setClass(ShouyeTempleteActivity_2.this, HotDetailActivity.class);
					Bundle bundle = new Bundle();
					// Positions run one ahead of hot because of the header, e.g. position 1 opens
					// hot.get(0); the range check also skips the footer at hot.size() + 1.
					bundle.putString("hotId", hot.get(position - 1).getId());
					bundle.putString("hotName", hot.get(position - 1).getHotName());
					intent.putExtras(bundle);

					// Queued right before startActivity so MainActivity applies this pair in its
					// onPause.
					MainActivity.set(R.anim.enter_right, R.anim.exit_left);
					startActivity(intent);
				}
			}
		});
		xiaoxi_list.setOnRefreshListener(new ShouyeListView.OnRefreshListener() {
			@Override
			public void loadData() {
				if(!isLoad){
					// A pull always reloads from page one; while a request is running only a toast
					// is shown.
					loadDataWeb(0);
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
			}
		});

		loadDataWeb(0);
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
					// The footer asks for the page after the last one loaded.
					loadDataWeb(1);
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
		});

		return view;
	}

	/**
	 * 功能：		获取热门话题列表
	 * @param type						0:从第一页重新加载  1:加载下一页
	 */
	public void loadDataWeb(final int type){
		// Every load is gated by isWrongUser(); when it is true nothing starts and isLoad stays
		// false.
		if(!isWrongUser()){
			isLoad = true;
			ShowyeTabActivity.getInstance().startRefresh();

			// Only the first load, or one after setStart() on an empty list, puts the list into
			// its start state here.
			if(isFirstLoad)
				xiaoxi_list.setStart();

			// The page is fixed before the thread starts: 1 for a reload, otherwise page. With
			// page 3 a type 1 load asks for 3 and leaves page at 4; a later reload asks for 1 and
			// leaves page at 2.
			final int loadPage = (type == 0) ? 1 : page;

			final Handler handler_loadData = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// On failure the current topics stay; the footer is removed only if nothing
					// has been loaded.
					if(msg.what == 0){//连接失败
						if(hot.size() == 0 && xiaoxi_list.getFooterViewsCount() > 0){
							xiaoxi_list.removeFooterView(footView);
						}
						showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
					}else{
						ArrayList<Hot> hot_temp = jData.getHotData(msg.obj.toString());
						// A reload clears the list only once the new page has arrived, so a failed
						// reload keeps the old topics.
						if(type == 0){
							hot.clear();
						}
						hot.addAll(hot_temp);
						page = loadPage + 1;

						// 满一页(10条)时可能还有更多
						if(hot_temp.size() == 10 && xiaoxi_list.getFooterViewsCount() == 0){
							xiaoxi_list.addFooterView(footView);
						} else if (hot_temp.size() != 10 && xiaoxi_list.getFooterViewsCount() > 0) {
							xiaoxi_list.removeFooterView(footView);
						}

						// HotAdapter goes back when leaving the empty state, before it is
						// notified.
						if(adapterNum == 2 && hot.size() > 0){
							xiaoxi_list.setAdapter(adapter);
							adapterNum = 1;
						}
						adapter.notifyDataSetChanged();
						if(type == 0){
							// After a reload the list returns to the top.
							xiaoxi_list.setSelection(0);
						}
					}

					// These run after both branches, so the spinner, the refresh header and isLoad
					// are reset even on failure.
					loadMore_bar.setVisibility(View.GONE);
					xiaoxi_list.loadComp();
					isFirstLoad = false;
					isLoad = false;

					// 无热门话题时显示提示
					if(hot.size() == 0){
						// This local adapter shadows the field, which keeps HotAdapter ready for
						// when topics arrive.
						com.solrimex.jiazhanghui.school.NoMessageAdapter adapter;
						if(msg.what == 0){
							adapter = new com.solrimex.jiazhanghui.school.NoMessageAdapter(ShouyeTempleteActivity_2.this,
									getResources().getString(R.string.no_message_sampletimeout),
									"", "", 1);
						}else{
							adapter = new com.solrimex.jiazhanghui.school.NoMessageAdapter(ShouyeTempleteActivity_2.this,
									getResources().getString(R.string.no_message_rd),
									"", "", 1);
						}
						xiaoxi_list.setAdapter(adapter);
						adapterNum = 2;
					}

					// Pairs with the startRefresh call at the start of loadDataWeb and runs on
					// every response.
					ShowyeTabActivity.getInstance().endRefresh();
				}
			};

			new Thread(new Runnable(){
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("page", String.valueOf(loadPage));
					map.put("count", "10");
					map.put("token", token);

					String result = data.getData(map, url);

					Message m = new Message();
					// webConnOk decides the branch; the raw result goes into obj either way and is
					// parsed only on success.
					if(!jData.webConnOk(result)){//连接失败
						m.what = 0;
					}else{
						m.what = 1;
					}
					m.obj = result;
					handler_loadData.sendMessage(m);
				}
			}).start();
		}
	}

	/**
	 * 刷新按钮：列表为空时按首次加载处理，否则显示列表头部的刷新状态
	 */
	public void setStart(){
		if(hot.size() == 0){
			isFirstLoad = true;
		} else {
			xiaoxi_list.setStart();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// Back on this tab page sends the whole task to the background through MainActivity rather
		// than finishing the page.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			MainActivity.getInstance().moveTaskToBack();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 热门话题列表加载器
	 */
	class HotAdapter extends BaseAdapter {
		Context context = null;
		AsyncImageLoad async = null;

		public HotAdapter(Context context){
			this.context = context;
			async = AsyncImageLoad.getInstance(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's hot list, which the Handler changes only on the main thread
			// before notifying.
			return hot.size();
		}

		@Override
		public Object getItem(int position) {
			return hot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: a row is inflated and its views cached in a HotHolder tag only when
			// convertView is null.
			HotHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot, null);
				holder = new HotHolder();
				holder.hot_portrait = (ImageView) convertView.findViewById(R.id.hot_portrait);
				holder.hot_title = (TextView) convertView.findViewById(R.id.hot_title);
				holder.hot_topic = (TextView) convertView.findViewById(R.id.hot_topic);
				convertView.setTag(holder);
			}else{
				holder = (HotHolder) convertView.getTag();
			}

			Hot h = hot.get(position);
			holder.hot_title.setText(h.getHotName());
			holder.hot_topic.setText(h.getHotTopic());

			final ImageView hot_portrait = holder.hot_portrait;
			final String imageUrl = h.getSmallImg();
			// The default is set first so a reused row never shows the previous topic's picture
			// while the new one loads.
			hot_portrait.setImageResource(R.drawable.hot_default);
			// 无图片(imageUrl为null)时只显示默认图
			if(imageUrl != null && !imageUrl.equals("")){
				// 行被复用后，旧图片的回调通过tag判断丢弃
				hot_portrait.setTag(imageUrl);
				// A non-null return is shown at once; the callback covers an image delivered later
				// and draws it only if the row still carries that url.
				Bitmap bmp = async.loadImageBmp(bitmapSeq, imageUrl, new AsyncImageLoad.ImageCallBack() {
					@Override
					public void loadImage(Bitmap bmp, String url) {
						if(url.equals(hot_portrait.getTag())){
							hot_portrait.setImageBitmap(bmp);
						}
					}
				});
				if(bmp != null){
					hot_portrait.setImageBitmap(bmp);
				}
			}else{
				// Clearing the tag makes a late callback for this row's old url fail the equality
				// check.
				hot_portrait.setTag("");
			}

			return convertView;
		}
	}

	class HotHolder {
		ImageView hot_portrait = null;
		TextView hot_title = null;
		TextView hot_topic = null;
	}
}
