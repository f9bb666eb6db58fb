/*
 * Lists the posts the logged-in user has published, pages through them from the server and lets
 * the user open or delete each one. initUI wires the views, adds the footer and starts the first
 * load. loadTiezi fetches a page on a worker thread and hands the raw response to a main-thread
 * Handler. That Handler fills topic_list, updates page and the footer, and swaps in a placeholder
 * adapter when nothing is left to show. The isLoad flag is shared by refresh, load-more and
 * delete, so only one network call runs at a time.
 */
package com.solrimex.jiazhanghui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.pinglun.DetailActivity;
import com.solrimex.jiazhanghui.shouye.ShowyeAdapter;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * 我的发布
 * 
 */
public class PersonalSendActivity extends BaseActivity {
	ImageView expand_fanhui = null;
	ImageView expand_title = null;
	ListView expand_list = null;
	ShowyeAdapter adapter = null;
	View footView = null;
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	ProgressBar ding_refresh_bar = null;
	ImageView ding_refresh = null;
	/**
	 * Busy flag. The caller sets it true before starting a load or delete, and only the Handler
	 * clears it. While it is true, refresh, load-more and delete only show a toast.
	 */
	boolean isLoad = false;
	ArrayList<KETopic> topic_list = null;
	/**
	 * Number of the next page to request. It starts at 1, goes up by one after every successful
	 * response and is reset to 1 by refresh.
	 */
	int page = 1;
	/**
	 * True while the list shows the one-row placeholder SimpleAdapter instead of the topic
	 * adapter. Item clicks are ignored then, because topic_list positions would not match the
	 * rows.
	 */
	Boolean isSet = false;
	String[] choiceItem = { "查看原贴", "删除帖子" };
	GetWebData gwData = null;
	JsonData jData = null;
	Tool tool = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expand3);

		// The helpers are built before initUI, because initUI ends by starting the first load,
		// which uses gwData and jData.
		gwData = new GetWebData();
		jData = new JsonData();
		tool = new Tool();
		topic_list = new ArrayList<KETopic>();
		initUI();
	}

	public void initUI() {
		ding_refresh_bar = (ProgressBar) findViewById(R.id.ding_refresh_bar);
		ding_refresh = (ImageView) findViewById(R.id.ding_refresh);
		ding_refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isLoad == false) {
					ding_refresh_bar.setVisibility(View.VISIBLE);
					ding_refresh.setVisibility(View.INVISIBLE);
					// Refresh asks for page 1 again and passes type 2, so the Handler clears the
					// old topics before adding the new ones.
					page = 1;
					isLoad = true;
					loadTiezi(2);
				} else {
					showCustomToast(getResources().getString(
							R.string.message_isload));
				}

			}
		});
		// The spinner is shown here because initUI finishes by starting the first load.
		ding_refresh_bar.setVisibility(View.VISIBLE);
		ding_refresh.setVisibility(View.INVISIBLE);
		footView = initFootView();
		expand_fanhui = (ImageView) findViewById(R.id.expand_fanhui);
		expand_fanhui.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		expand_title = (ImageView) findViewById(R.id.expand_title);
		expand_title.setImageResource(R.drawable.fabu_title);
		expand_list = (ListView) findViewById(R.id.expand_list);
		expand_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (isSet == false) {
					new AlertDialog.Builder(PersonalSendActivity.this)
							.setItems(choiceItem,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											// 查看原贴
											case 0:
												Intent intent = new Intent();
												intent.setClass(
														PersonalSendActivity.this,
														DetailActivity.class);
												Bundle bundle = new Bundle();
												// The topic is given the login user before it is
												// passed to DetailActivity. Every post in this list
												// belongs to that user.
												KETopic topic = topic_list
														.get(position);
												topic.setUser(((JZHApplication) getApplicationContext())
														.getLoginUser());
												bundle.putSerializable(
														"KETopic", topic);
												intent.putExtras(bundle);
												startActivity(intent);
												break;

											// 删除帖子
											case 1:
												if (isLoad == false) {
													// The delete request gets the topic object before
													// the row is removed. Removing the row first makes
													// the list update at once. On failure, deleteTiezi_
													// puts the same topic back at the same position.
													deleteTiezi_(topic_list
															.get(position),
															position);
													topic_list.remove(position);
													adapter.notifyDataSetChanged();
													// An emptied list hides the load-more spinner. No
													// placeholder is set here, so the list stays blank
													// until the next load.
													if (topic_list.size() == 0) {
														loadMore_bar
																.setVisibility(View.INVISIBLE);
													}
												} else {
													showCustomToast("正在加载中，请您稍后再删除帖子");
												}
												break;

											default:
												break;
											}

										}
									}).show();
				}
			}
		});

		// The footer is added before setAdapter so that the ListView wraps the adapter with room
		// for the footer view.
		adapter = new ShowyeAdapter(topic_list, this, 26,
				((JZHApplication) getApplicationContext()).getLoginUser());
		expand_list.addFooterView(footView);
		expand_list.setAdapter(adapter);
		// The flag is set before the first load so that taps made during it are refused.
		isLoad = true;
		loadTiezi(1);
	}

	public View initFootView() {
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview,
				null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isLoad == false) {
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadTiezi(1);
				} else {
					showCustomToast(getResources().getString(
							R.string.message_isload));
				}
			}
		});
		return view;
	}

	/**
	 * type 1 appends the next page. type 2 replaces the whole list, as used by refresh.
	 */
	public void loadTiezi(final int type) {
		if (!isWrongUser()) {
			// The Handler is created on the calling main thread, so handleMessage runs there and
			// can touch the views and topic_list. The worker thread only does the network call.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						if (type == 2) {
							topic_list.clear();
						}
						ArrayList<KETopic> temp = jData.getKETopicData(
								msg.obj.toString(), "sendketopic");
						// The footer is shown only while the server reports more pages, and is
						// neither added twice nor removed when absent. After the last page,
						// load-more disappears.
						if (jData.hasMorePageCount_(msg.obj.toString())
								&& expand_list.getFooterViewsCount() == 0) {
							expand_list.addFooterView(footView);
						} else if (!jData.hasMorePageCount_(msg.obj.toString())
								&& expand_list.getFooterViewsCount() > 0) {
							expand_list.removeFooterView(footView);
						}
						// After a successful page 1, page becomes 2, so the next load-more
						// requests page 2.
						page++;
						topic_list.addAll(temp);
						// If the placeholder was showing, the real adapter is put back before new
						// data is shown.
						if (isSet == true) {
							expand_list.setAdapter(adapter);
							isSet = false;
						}
						adapter.notifyDataSetChanged();
					} else {
						showCustomToast(getResources().getString(
								R.string.no_message_sampletimeout));
						// On a failed request with nothing listed, the footer is removed so only
						// the placeholder row shows.
						if (topic_list.size() == 0
								&& expand_list.getFooterViewsCount() != 0) {
							expand_list.removeFooterView(footView);
						}
					}
					if (topic_list.size() == 0) {
						ArrayList<HashMap<String, Object>> messageInfo = new ArrayList<HashMap<String, Object>>();
						HashMap<String, Object> map = new HashMap<String, Object>();
						// what 0 means the request failed and shows the timeout text. A successful
						// but empty result shows the other message.
						if (msg.what == 0) {
							map.put("mess",
									getResources()
											.getString(
													R.string.no_message_sampletimeout));
						} else {
							map.put("mess",
									getResources().getString(
											R.string.no_message_otherziliao));
						}
						messageInfo.add(map);
						String[] from = { "mess" };
						int[] to = { R.id.no_message_test };
						SimpleAdapter adapter = new SimpleAdapter(
								PersonalSendActivity.this, messageInfo,
								R.layout.adapter_no_mess, from, to);
						expand_list.setAdapter(adapter);
						isSet = true;
					}
					// Every response, good or bad, ends here. This resets the spinners and clears
					// isLoad so new requests are allowed again.
					ding_refresh_bar.setVisibility(View.INVISIBLE);
					loadMore_bar.setVisibility(View.INVISIBLE);
					ding_refresh.setVisibility(View.VISIBLE);
					isLoad = false;
					expand_list.setVisibility(View.VISIBLE);
				}

			};
			new Thread(new Runnable() {
				public void run() {
					Message message = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					// page is read on the worker thread when the request is built. The Handler
					// changes it only after the response arrives.
					map.put("page", page + "");// 页数
					map.put("count", "10");// 一页显示多少条
					// The request time in milliseconds is sent along with each page request.
					map.put("firstDate", new Date().getTime() + "");// 加载帖子时刻的毫秒数
					map.put("token", ((JZHApplication) getApplicationContext())
							.getLoginUser().getToken());// token
					String value = gwData.getData(map,
							"http://forum.example:8080/app/topic_searchByUser.do");
					// what carries only success or failure. obj carries the raw response text,
					// which the Handler parses again.
					if (jData.webConnOk(value)) {
						message.what = 1;
					} else {
						message.what = 0;
					}
					message.obj = value;
					handler.sendMessage(message);
				}
			}).start();
		}
		
	}

	/**
	 * 删除帖子
	 */
	public void deleteTiezi_(final KETopic topic, final int position) {
		if (!isWrongUser()) {
			// The delete holds the shared busy flag, which blocks refresh and load-more until the
			// server answers.
			isLoad = true;
			ding_refresh_bar.setVisibility(View.VISIBLE);
			ding_refresh.setVisibility(View.INVISIBLE);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						showCustomToast("删除帖子成功");
						break;
					case 0:
						showCustomToast("删除帖子失败，请您再试试吧");
						// Undoes the earlier removal by putting the topic back at its old index.
						topic_list.add(position, topic);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
					ding_refresh_bar.setVisibility(View.INVISIBLE);
					ding_refresh.setVisibility(View.VISIBLE);
					isLoad = false;
				}
			};
			new Thread(new Runnable() {
				public void run() {
					Message message = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("token", ((JZHApplication) getApplicationContext())
							.getLoginUser().getToken());// token
					map.put("topicId", topic.getId());
					String value = gwData.getData(map,
							"http://forum.example:8080/app/topic_delete.do");

					if (jData.webConnOk(value)) {
						message.what = 1;
					} else {
						message.what = 0;
					}
					// Only what is sent. The delete response body is not passed to the Handler.
					handler.sendMessage(message);
				}
			}).start();
		}
		
	}
	/**
	 * False until the first onResume, so the resume right after onCreate does not redraw a list
	 * that is still loading.
	 */
	boolean flag = false;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (flag && adapter != null) {
			// On later resumes, such as returning from DetailActivity, the adapter is told to
			// redraw its rows.
			adapter.notifyDataSetChanged();
		}
		flag = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//释放内存
		tool.cleanBitmap(AsyncImageLoad.getInstance(PersonalSendActivity.this).map_send, this);
		tool.cleanBitmap(AsyncImageLoad.getInstance(PersonalSendActivity.this).map_send_face, this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics service sees when this screen is
		// shown and hidden.
		StatService.onPause(this);
	}
}
