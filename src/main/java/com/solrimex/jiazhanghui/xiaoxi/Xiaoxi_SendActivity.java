/*
 * Shows the comments the logged-in user has sent, fetched ten per page from a web service on a
 * worker thread and handed back to the UI thread through a Handler. init wires up the list, its
 * "load more" footer, pull-to-refresh and the per-item dialog, then starts the first load.
 * loadXiaoxiData(1) replaces the list and loadXiaoxiData(0) appends the next page. The shared
 * fields isLoad, page and adapterNum keep one load in flight, track the next page to ask for, and
 * record whether real comments or a one-row empty message are shown.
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
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发出评论界面
 */

public class Xiaoxi_SendActivity extends BaseActivity {
	ShouyeListView xiaoxi_list = null;
	XiaoxiRSAdapter adapter = null;
	View footView = null;
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	int page = 1;
	/**
	 * Set to true by the refresh and footer triggers before they call loadXiaoxiData, and cleared
	 * at the end of every load Handler message, whether the load succeeded or failed.
	 */
	boolean isLoad = false;// 判断加载线程是否未完成
	ArrayList<KEComment> keComment = null;
	/**
	 * Updated on every scroll and returned to ShouyeListView through getFirstItem.
	 */
	int firstItem = 0;// 记录列表当前页头一个item的位置
	String[] choice = { "删除", "查看对方资料", "查看原帖" };// 弹出对话框的选项
	boolean isFirstLoad = true;// 判断是否第一次执行加载评论的程序
	/**
	 * Item clicks open the action dialog only while this is 1, so the single empty-message row
	 * cannot be acted on.
	 */
	int adapterNum = 1;// 1:执行XiaoxiRSAdapter,2:执行无评论提示的SimpleAdapter
	Tool tool = null;
	GetWebData gwData = null;
	JsonData jData = null;
	/**
	 * Stays false until the first onResume has run, so the adapter is refreshed only when the user
	 * comes back to the screen, not when it is first shown.
	 */
	boolean flag = false;// 判断页面是否启动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_xiaoxi);
		tool = new Tool();
		gwData = new GetWebData();
		jData = new JsonData();
		keComment = new ArrayList<KEComment>();
		init();
	}

	public void init() {
		footView = initFootView();
		xiaoxi_list = ((ShouyeListView) this.findViewById(R.id.xiaoxi_list));
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		xiaoxi_list.addFooterView(footView);
		adapter = new XiaoxiRSAdapter(this, keComment, "send");
		xiaoxi_list.setAdapter(adapter);
		xiaoxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Position 0 is not a comment row, so comment data sits at position - 1; for
				// example, tapping position 3 acts on keComment.get(2). The dialog is built on
				// getParent(), the activity this screen is embedded in.
				if (adapterNum == 1 && position > 0) {
					new AlertDialog.Builder(getParent()).setItems(choice, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								deleteXiaoxi(keComment.get(position - 1).getId());
								break;
							case 1:
								Intent intent2 = new Intent();
								intent2.setClass(Xiaoxi_SendActivity.this, ZiliaoActivity.class);
								Bundle bundle2 = new Bundle();
								bundle2.putString("uid", keComment.get(position - 1).getReceiveUserId());
								intent2.putExtras(bundle2);// 传值
								MainActivity.set(R.anim.enter_right, R.anim.exit_left);
								startActivity(intent2);
								break;
							case 2:
								Intent intent = new Intent();
								intent.setClass(Xiaoxi_SendActivity.this, DetailActivity.class);
								Bundle b = new Bundle();
								b.putString("KETopicId", keComment.get(position - 1).getCommentTopicId());// 传值
								intent.putExtras(b);
								MainActivity.set(R.anim.enter_right, R.anim.exit_left);
								startActivity(intent);
								break;
							default:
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
				if (!isLoad) {
					// A refresh always restarts at page 1, and the Handler then replaces the list
					// instead of appending.
					page = 1;
					isLoad = true;
					loadXiaoxiData(1);
				} else {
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
		});
		loadXiaoxiData(1);
	}

	public View initFootView() {// 初始化底部加载更多按钮
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoad) {
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadXiaoxiData(0);
				} else {
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
		});
		return view;
	}

	/**
	 * 请求网络评论数据 type:1刷新，0加载更多
	 */
	public void loadXiaoxiData(final int type) {
		if (!isWrongUser()) {
			// On the first load the list shows its start state and the footer is hidden. The
			// Handler later calls loadComp and adds the footer back.
			if (isFirstLoad) {
				xiaoxi_list.setStart();
				xiaoxi_list.removeFooterView(footView);
			}
			// Built on the calling UI thread, so handleMessage runs there and may touch the list
			// and adapter.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (isFirstLoad) {
						xiaoxi_list.loadComp();
						isFirstLoad = false;
						xiaoxi_list.addFooterView(footView);
					}

					if (msg.what == 1) {
						ArrayList<KEComment> keComment_temp = jData.getXiaoXi_Send(msg.obj.toString());
						// An empty page gets a toast that tells "no comments at all" apart from
						// "end of the list" by what is already loaded.
						if (keComment_temp.size() == 0 && keComment_temp.size() == 0) {
							if (keComment.size() == 0) {
								showCustomToast("您还没有评论过别人，快去评论一下吧");
							} else {
								showCustomToast("已经是您发出的最后一条评论");
							}
						}
						// A refresh drops the old rows and clears the cached face bitmaps before
						// adding the new page.
						if (type == 1) {
							keComment.clear();
							tool.cleanBitmap(AsyncImageLoad.getInstance(Xiaoxi_SendActivity.this).map_xiaoxi_send_face,
									Xiaoxi_SendActivity.this);
						}
						keComment.addAll(keComment_temp);
						// Counts up after every successful response, even an empty one. After a
						// refresh page goes from 1 to 2, so the next "load more" asks for page 2.
						page++;

						if (adapterNum == 2 && keComment.size() > 0) {// 有评论，将之前无评论的界面显示替换为XiaoxiRSAdapter
							xiaoxi_list.setAdapter(adapter);
							adapterNum = 1;
						}
						adapter.notifyDataSetChanged();

						if (type == 1) {// 刷新评论逻辑判断
							xiaoxi_list.loadComp();
							// After a refresh, fewer than 10 rows means everything fit on one
							// page, so the footer is removed. With 7 rows it goes; with 10 it is
							// kept or added back.
							if (keComment.size() < 10) {// 判断加载完成后是否移除底部加载布局
								if (xiaoxi_list.getFooterViewsCount() != 0) {// 存在底部加载布局，则移除
									xiaoxi_list.removeFooterView(footView);
								}
							} else {
								if (xiaoxi_list.getFooterViewsCount() == 0) {
									xiaoxi_list.addFooterView(footView);
								}
							}
						} else {// 历史评论按加载更多逻辑判断
							// A "load more" page with fewer than the requested 10 rows is treated
							// as the last page, and the footer is removed.
							if (keComment_temp.size() != 10) {
								if (xiaoxi_list.getFooterViewsCount() != 0) {
									loadMore_bar.setVisibility(View.GONE);
									xiaoxi_list.removeFooterView(footView);
								}
							} else {
								loadMore_bar.setVisibility(View.GONE);
							}
						}

					} else {
						showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
						if (type == 1) {
							xiaoxi_list.loadComp();
							// A failed refresh empties the list, so the block below shows the
							// timeout message row.
							keComment.clear();
							tool.cleanBitmap(
									AsyncImageLoad.getInstance(Xiaoxi_SendActivity.this).map_xiaoxi_send_face,
									Xiaoxi_SendActivity.this);
						} else {
							loadMore_bar.setVisibility(View.GONE);
						}
						// With no rows, the footer is removed so only the empty message shows.
						if (keComment.size() == 0 && xiaoxi_list.getFooterViewsCount() != 0) {
							xiaoxi_list.removeFooterView(footView);
						}
					}
					// Swaps in a single-row SimpleAdapter whose text depends on whether the
					// request succeeded. adapterNum = 2 makes a later successful load switch back
					// to XiaoxiRSAdapter.
					if (keComment.size() == 0) {// 无评论时，显示无评论提示
						ArrayList<HashMap<String, Object>> messageInfo = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (msg.what == 1) {
							map.put("mess", getResources().getString(R.string.no_message_sendmess));
						} else {
							map.put("mess", getResources().getString(R.string.no_message_sampletimeout));
						}
						messageInfo.add(map);
						String[] from = { "mess" };
						int[] to = { R.id.no_message_test };
						SimpleAdapter noMessAdapter = new SimpleAdapter(Xiaoxi_SendActivity.this, messageInfo,
								R.layout.adapter_no_mess, from, to);
						xiaoxi_list.setAdapter(noMessAdapter);
						adapterNum = 2;
					}
					// Cleared last, on both the success and failure paths, so the next refresh or
					// footer tap can start a new load.
					isLoad = false;
				};
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					// Reads page when the request is sent. The count of 10 matches the row-count
					// checks in the Handler.
					map.put("page", String.valueOf(page));
					map.put("count", "10");
					map.put("token", ((JZHApplication) getApplicationContext()).getLoginUser().getToken());
					String value = gwData.getData(map,
							"http://server.example:8080/app/comment_searchCommentByUser.do");
					Message m = new Message();
					// webConnOk decides the outcome. The raw response is always attached, but it
					// is parsed only when what is 1.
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
	}

	/** 删除评论 */
	public void deleteXiaoxi(final String commentId) {
		if (!isWrongUser()) {
			showCustomToast("正在删除，请稍后");
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						showCustomToast("删除评论成功");
						// A successful delete reloads from page 1 with isFirstLoad set again, so
						// the list goes through setStart and loadComp as on first entry.
						page = 1;
						isFirstLoad = true;// 执行loadXiaoxiData()中loadComp()逻辑
						loadXiaoxiData(1);
					} else {
						showCustomToast("删除评论失败，请您再一次尝试");
					}
				};
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message m = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("token", ((JZHApplication) getApplicationContext()).getLoginUser().getToken());
					map.put("commentId", commentId);
					String value = gwData.getData(map, "http://server.example:8080/app/comment_delete.do");
					// Only success or failure is sent back; the response body is not attached.
					if (jData.webConnOk(value)) {
						m.what = 1;
					} else {
						m.what = 0;
					}
					handler.sendMessage(m);
				}
			}).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cached face bitmaps are cleared whenever the screen stops being visible.
		tool.cleanBitmap(AsyncImageLoad.getInstance(this).map_xiaoxi_send_face, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (flag) {
			// Refreshes the rows so any change made while another screen was on top is shown.
			adapter.notifyDataSetChanged();// 返回界面时刷新列表
		}
		flag = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back does not finish this activity; the request is passed to MainActivity to move
			// the task to the background, and the key is consumed.
			MainActivity.getInstance().moveTaskToBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume in onResume so the statistics service can time the
		// visit.
		StatService.onPause(this);
	}
}
