/*
 * Shows the comments the logged-in user has received, as a paged list. Each page of ten is fetched
 * on a background thread, and a Handler applies the result on the UI thread to the shared
 * keComment list and its adapter. Pull-to-refresh (type 1) resets page to 1 and replaces the list,
 * while the footer's load-more (type 0) appends the next page. Tapping a row offers reply, delete
 * or view the original topic, and a confirmed delete reloads from page 1. isLoad keeps loads from
 * overlapping, and adapterNum records which adapter is attached.
 */
package com.solrimex.jiazhanghui.xiaoxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ShouyeListView;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

public class Xiaoxi_ReceiveActivity extends BaseActivity {
	
	ShouyeListView xiaoxi_list = null ;
	XiaoxiRSAdapter adapter = null ;
	View footView = null ;
	LinearLayout loadMore_text = null ;
	ProgressBar loadMore_bar = null ;
	/**
	 * Next page to request. It is incremented after every successful load and reset to 1 before a
	 * refresh.
	 */
	int page = 1 ;
	/**
	 * True while a request is in flight. It is cleared at the end of every load handler, or when
	 * isWrongUser() aborts the load.
	 */
	boolean isLoad = false ;
	
	ArrayList<KEComment> keComment = null ;

	/**
	 * First visible row, recorded by the scroll listener and handed to the list through
	 * getFirstItem().
	 */
	int firstItem = 0 ;
	String []choice = {"回复" , "删除" , "查看原帖"};
	/**
	 * While true, the list shows its start state and the footer stays removed until the response
	 * arrives.
	 */
	boolean isFirstLoad = true ;
	
	/**
	 * 1 when XiaoxiRSAdapter is attached, 2 when the one-row placeholder SimpleAdapter is
	 * attached. Row taps open the menu only when it is 1.
	 */
	int adapterNum = 1 ;
	
	Tool tool = null ;
	GetWebData gwData = null ;
	JsonData jData = null ;
	
	/**
	 * Stays false until the first onResume finishes, so the first resume does not trigger a
	 * reload.
	 */
	boolean flag = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiaoxi);
		
		tool = new Tool() ;
		gwData = new GetWebData() ;
		jData = new JsonData() ;
		
		keComment = new ArrayList<KEComment>() ;
		init() ;
	}
	
	public void init() {
		// 初始化
		footView = initFootView() ;
		xiaoxi_list = (ShouyeListView) findViewById(R.id.xiaoxi_list);
		adapter = new XiaoxiRSAdapter(Xiaoxi_ReceiveActivity.this, keComment , "receive") ;
		
		xiaoxi_list.addFooterView(footView) ;
		xiaoxi_list.setAdapter(adapter) ;
		xiaoxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The code reads keComment at position-1, so tapping the first comment (position
				// 1) reads keComment.get(0).
				if(adapterNum == 1) {
					// The dialog uses the parent activity as its context, so this screen expects
					// to be hosted inside another activity.
					new AlertDialog.Builder(Xiaoxi_ReceiveActivity.this.getParent()).setItems(choice, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
								case 0:
									// Empty replyCommentId and parentId mark a top-level comment.
									// The reply then uses this comment's id as parentId with
									// "huifu"; otherwise it replies within the comment's thread,
									// passing its id as replyCommentId with "huifu_3".
									if(keComment.get(position-1).getReplyCommentId().equals("") && keComment.get(position-1).getParentId().equals("")) {
										Intent intent = new Intent() ;
										intent.setClass(Xiaoxi_ReceiveActivity.this, FaTieActivity.class);
										Bundle bundle = new Bundle() ;
										bundle.putString("commentTopicId", keComment.get(position-1).getCommentTopicId()) ;
										bundle.putString("parentId", keComment.get(position-1).getId()) ;
										bundle.putString("receiveUserId", keComment.get(position-1).getCommentUser().getId()) ;
										bundle.putString("from", "huifu") ;
										intent.putExtras(bundle) ;
										MainActivity.set(R.anim.enter_right, R.anim.exit_left) ;
										startActivity(intent) ;
									}else{
										Intent intent = new Intent() ;
										intent.setClass(Xiaoxi_ReceiveActivity.this, FaTieActivity.class);
										Bundle bundle = new Bundle() ;
										bundle.putString("commentTopicId", keComment.get(position-1).getCommentTopicId()) ;
										bundle.putString("parentId", keComment.get(position-1).getParentId()) ;
										bundle.putString("receiveUserId", keComment.get(position-1).getCommentUser().getId()) ;
										bundle.putString("replyCommentId", keComment.get(position-1).getId()) ;
										bundle.putString("from", "huifu_3") ;
										intent.putExtras(bundle) ;
										MainActivity.set(R.anim.enter_right, R.anim.exit_left) ;
										startActivity(intent) ;
									}
									
									break;
								case 1:
									// Only sends the request. The list changes when the server
									// confirms and deleteXiaoxi's handler reloads.
									deleteXiaoxi(keComment.get(position-1).getId()) ;
									break;
								case 2:
									Intent intent = new Intent() ;
									intent.setClass(Xiaoxi_ReceiveActivity.this, DetailActivity.class);
									Bundle bundle = new Bundle() ;
									bundle.putString("KETopicId", keComment.get(position-1).getCommentTopicId()) ;
									intent.putExtras(bundle) ;
									MainActivity.set(R.anim.enter_right, R.anim.exit_left) ;
									startActivity(intent) ;
									break;
							}
						}
					}).show();
				}
			}
		});
		xiaoxi_list.setOnRefreshListener(new ShouyeListView.OnRefreshListener() {
			@Override
			public void loadData() {
				// 下拉刷新
				if(!isLoad) {
					// Refresh always starts again from page 1, and the handler clears the old
					// items once the response arrives.
					page = 1 ;
					isLoad = true ;
					loadXiaoxiData(1) ;
				}else {
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
			@Override
			public int getFirstItem() {
				return firstItem ;
			}
		});
		xiaoxi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem ;
			}
		});
		
		// The initial load uses type 0 with page 1, so the first page is appended to the empty
		// list.
		loadXiaoxiData(0) ;
	}
	public View initFootView() {
		 // 初始化FootView 
         View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
         loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
         loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
         loadMore_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // 底部加载更多(每次10条)
				if(!isLoad) {
					// Shows the footer spinner. The handler hides it again on both success and
					// failure.
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true ;
					loadXiaoxiData(0) ;
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
		});
         return view;
	}
	public void loadXiaoxiData(final int type) {
		// When isWrongUser() is true, nothing is fetched, but isLoad must still be cleared so
		// later loads are not blocked.
		if(isWrongUser()) {
			isLoad = false ;
			return ;
		}
		if(isFirstLoad) {
			// On the first load, the footer is removed so it does not appear during the initial
			// fetch. The handler adds it back.
			xiaoxi_list.setStart() ;
			xiaoxi_list.removeFooterView(footView) ;
		}
		
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(isFirstLoad) {
					xiaoxi_list.loadComp() ;
					isFirstLoad = false ;
					xiaoxi_list.addFooterView(footView) ;
				}
				if(msg.what ==1) {
					ArrayList<KEComment> keComment_temp = jData.getXiaoXi_Receive(msg.obj.toString()) ;
					// An empty page gets a different message depending on whether anything was
					// loaded before.
					if(keComment_temp.size() == 0) {
						if(keComment.size()==0) {
							showCustomToast("暂时没有您收到的评论") ;
						}else{
							showCustomToast("已经是您收到的最后一条评论") ;
						}
					}
					// A refresh drops the current items and the cached face bitmaps before the new
					// page is added.
					if(type == 1) {
						keComment.clear() ;
						tool.cleanBitmap(AsyncImageLoad.getInstance(Xiaoxi_ReceiveActivity.this).map_xiaoxi_receiver_face, Xiaoxi_ReceiveActivity.this) ;
					}
					keComment.addAll(keComment_temp) ;
					// Advances even when the page came back empty.
					page++ ;
					// Real data arrived while the placeholder was showing, so the real adapter is
					// attached again.
					if(adapterNum==2 && keComment.size()>0) {
						xiaoxi_list.setAdapter(adapter) ;
						adapterNum=1 ;
					}
					adapter.notifyDataSetChanged() ;
					// After a refresh, the footer is shown only when at least 10 items are
					// present. After load-more, a page of fewer than 10 (say 7) means there are no
					// more pages, so the footer is removed; a full page only hides the spinner.
					if(type ==1) {
						xiaoxi_list.loadComp() ;
						if(keComment.size()<10) {
							if(xiaoxi_list.getFooterViewsCount()!=0) {
								xiaoxi_list.removeFooterView(footView) ;
							}
						}else{
							if(xiaoxi_list.getFooterViewsCount()==0) {
								xiaoxi_list.addFooterView(footView) ;
							}
						}
					}else{
						if(keComment_temp.size() != 10) {
							if(xiaoxi_list.getFooterViewsCount()!=0) {
								loadMore_bar.setVisibility(View.GONE) ;
								xiaoxi_list.removeFooterView(footView) ;
							}
						}else{
							loadMore_bar.setVisibility(View.GONE) ;
						}
					}
				}else{
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
					// A failed refresh empties the list, while a failed load-more keeps the items
					// already shown.
					if(type == 1) {
						// 下拉刷新时
						xiaoxi_list.loadComp() ;
						keComment.clear() ;
						tool.cleanBitmap(AsyncImageLoad.getInstance(Xiaoxi_ReceiveActivity.this).map_xiaoxi_receiver_face, Xiaoxi_ReceiveActivity.this) ;
					}else{
						// 点击更多时
						loadMore_bar.setVisibility(View.GONE) ;
					}
					if(keComment.size()==0) {
						if(xiaoxi_list.getFooterViewsCount()!=0) {
							xiaoxi_list.removeFooterView(footView) ;
						}
					}
				}
				// An empty list is replaced by a one-row SimpleAdapter whose text depends on
				// success or failure, and adapterNum becomes 2 so row taps are ignored.
				if(keComment.size()==0) {
					ArrayList<HashMap<String, Object>> messageInfo = new ArrayList<HashMap<String,Object>>() ;
					HashMap<String, Object> map = new HashMap<String, Object>() ;
					if(msg.what==1) {
						map.put("mess", getResources().getString(R.string.no_message_receivermess)) ;
					}else{
						map.put("mess", getResources().getString(R.string.no_message_sampletimeout)) ;
					}
					messageInfo.add(map) ;
					SimpleAdapter noMessAdapter = new SimpleAdapter(Xiaoxi_ReceiveActivity.this, messageInfo, R.layout.adapter_no_mess, new String[]{"mess"}, new int[]{R.id.no_message_test}) ;
					xiaoxi_list.setAdapter(noMessAdapter) ;
					adapterNum = 2 ;
				}
				// Always reached on the UI thread, which re-enables refresh and load-more.
				isLoad = false ;
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>() ;
				// page is read when the thread runs, not when loadXiaoxiData is called.
				map.put("page", String.valueOf(page)) ;
				map.put("count", "10") ;
				map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken()) ;
				String value = gwData.getData(map, "http://app.example:8080/app/comment_searchReceiveByUser.do") ;
				Message m = new Message() ;
				// webConnOk decides success, and the raw response is still passed in obj so the UI
				// thread can parse it.
				if(jData.webConnOk(value)) {
					m.what = 1 ;
				}else{
					m.what = 0 ;
				}
				m.obj = value ;
				handler.sendMessage(m) ;
			}
		}).start();
	}
	
	public void deleteXiaoxi(final String commentId) {
		if(isWrongUser()) {
			return ;
		}
		showCustomToast("正在删除，请稍后");
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what ==1) {
					showCustomToast("删除评论成功") ;
					// A confirmed delete restarts from page 1 with the first-load state, so the
					// list is rebuilt from the server.
					page = 1 ;
					isFirstLoad = true ;
					loadXiaoxiData(1) ;
				}else{
					showCustomToast("删除评论失败，请您再一次尝试");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message m = new Message() ;
				HashMap<String, String> map = new HashMap<String, String>() ;
				map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken()) ;
				map.put("commentId", commentId) ;
				String value = gwData.getData(map, "http://app.example:8080/app/comment_delete.do") ;
				// Only the success flag reaches the handler; the response body is not passed on.
				if(jData.webConnOk(value)) {
					m.what = 1 ;
				}else{
					m.what = 0 ;
				}
				handler.sendMessage(m) ;
			}
		}).start();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the cached face bitmaps whenever the screen stops being visible.
		tool.cleanBitmap(AsyncImageLoad.getInstance(Xiaoxi_ReceiveActivity.this).map_xiaoxi_receiver_face, Xiaoxi_ReceiveActivity.this) ;
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this) ;
		// On later resumes the list is redrawn. A non-empty JPushInterfaceCommand also forces a
		// full refresh, and it is cleared afterwards so it triggers only once.
		if(flag) {
			adapter.notifyDataSetChanged() ;
			if(!((JZHApplication)getApplicationContext()).JPushInterfaceCommand.equals("")) {
				page = 1 ;
				isLoad = true ;
				isFirstLoad = true ;
				loadXiaoxiData(1) ;
			}
		}
		flag = true ;
		((JZHApplication)getApplicationContext()).JPushInterfaceCommand = "" ;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background through MainActivity instead of finishing
		// this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MainActivity.getInstance().moveTaskToBack() ;
			return true ;
		}else {
			 return super.onKeyDown(keyCode, event) ;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this) ;
	}
}
