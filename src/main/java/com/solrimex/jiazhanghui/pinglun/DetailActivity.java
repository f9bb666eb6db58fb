/*
 * Shows one topic with its images, any forwarded topic, and a paged comment list, and lets the
 * user reply, comment, open profiles and view full images. onCreate runs initUI, which registers a
 * broadcast receiver, inflates the header and footer views and calls from(). from() either uses a
 * topic object passed in the intent or fetches one by id on a worker thread; both paths end in
 * loadListUI, which fills the header, builds the adapter and requests the first comment page.
 * Network results come back through Handlers to the UI thread. The page counter, isLoad flag and
 * footer view are shared between load-more clicks, loadComment and the refresh broadcast.
 */
package com.solrimex.jiazhanghui.pinglun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.DetailListView;
import com.solrimex.jiazhanghui.customview.DetailListView.OnScrollItemListener;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.image.WatchSourceActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad.SingleImageCallBack;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.ShouyeTagHandler;
import com.solrimex.jiazhanghui.util.Tool;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 详情页面
 */
public class DetailActivity extends BaseActivity {

	/** 头像 **/
	ImageView xiangqing_face = null;
	/** 用户名称内容 **/
	TextView xiangqing_title = null;
	/** 发帖中是否含有图片 **/
	ImageView xiangqing_hasPic = null;
	/** 时间内容 **/
	TextView xiangqing_time = null;
	/** 内容 **/
	TextView xiangqing_content = null;
	/** 发帖内容中图片布局 **/
	LinearLayout xiangqing_pic_layout = null;
	/** 转发内容布局 **/
	LinearLayout xiangqing_zf_layout = null;
	/** 转发内容内容 **/
	TextView xiangqing_zf_content = null;
	/** 转发布局中图片布局 **/
	LinearLayout xiangqing_pic_zf_layout = null;

	/** 返回上一级控件 **/
	ImageView xiangqing_fanhui = null;
	/** listView控件 **/
	DetailListView detail_list = null;
	/** adapter适配器 **/
	DetailAdapter adapter = null;
	/** 评论控件 **/
	ImageView xiangqing_pl = null;

	/** 底部加载更多控件布局 **/
	View footView = null;
	/** 底部加载更多正常显示布局 **/
	LinearLayout loadMore_text = null;
	/** 底部加载更多数据进度加载布局 **/
	ProgressBar loadMore_bar = null;
	/** 内容头显示面板 **/
	View headView = null;
	/** 评论集合 **/
	ArrayList<KEComment> comment_list = null;
	/** 当前显示的Item项 **/
	int currentShowItem = 0;
	/** 主话题内容 **/
	KETopic topic = null;
	/** 当前内容是否被收藏 **/
	boolean isFavourite = false;
	/** 分页 **/
	int page = 1;
	/** 是否正在加载数据 **/
	boolean isLoad = false;
	/** ImageView控件集合 **/
	ArrayList<ImageView> imageList = null;
	/** 分享需要的内容 **/
	String content_fx = "";
	/** 分享时分享的微信图片 **/
	String imageUrl_fx = "";
	/** Tool实例 **/
	Tool tool = null;
	/** 获取网络数据实例 **/
	GetWebData gWData = null;
	/** 获取JSON数据实例 **/
	JsonData jData = null;
	/** Html标签示例 **/
	ShouyeTagHandler tagHandler = null;
	/** 数据库获取数据实例 **/
	GetConnData cData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_detail);
		tool = new Tool(this);
		gWData = new GetWebData();
		jData = new JsonData();
		cData = GetConnData.getInstance(this);
		tagHandler = new ShouyeTagHandler(this);
		comment_list = new ArrayList<KEComment>();
		imageList = new ArrayList<ImageView>();
		// initUI comes last because from() inside it may call loadListUI at once, and that uses
		// tool, jData, cData, comment_list and imageList.
		initUI();
		
		JZHApplication j = (JZHApplication) getApplicationContext();
		// Clears the application-wide JPushInterfaceCommand string each time this screen is
		// created.
		j.JPushInterfaceCommand = "";//清空极光推送命令
	}

	/**
	 * @Description: 获取上一级传过来的主帖id 或者 主帖对象
	 */
	public void from() {
		// The intent extras must not be null. With a KETopic object, loadListUI runs synchronously
		// within onCreate. Otherwise the topic is fetched asynchronously by the KETopicId extra,
		// and topic stays null until the response arrives.
		if (getIntent().getExtras().getSerializable("KETopic") == null) {
			// 主帖id
			getKETopic();
		} else {
			// 主帖对象
			topic = (KETopic) getIntent().getExtras().getSerializable("KETopic");
			isFavourite = cData.isFavourite(topic.getId());
			loadListUI();
		}
	}

	/**
	 * @Description: 根据主帖Id获取主帖内容
	 */
	public void getKETopic() {
		// When isWrongUser() is true nothing is fetched and topic stays null, which is why the
		// receiver and onResume check topic before using it.
		if (isWrongUser()) {
			return;
		}
		// Created on the UI thread, so handleMessage runs there; the worker thread below only does
		// the request and posts the result.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what is 0 when webConnOk rejected the response; the topic is then never loaded
				// and the screen keeps only its empty header.
				if (msg.what == 0) {
					showCustomToast(getResources().getString(
							R.string.no_message_sampletimeout));
				} else {
					topic = jData.getKETopicDataById((String) msg.obj,
							"detailById");
					isFavourite = cData.isFavourite(topic.getId());
					loadListUI();
				}
			}
		};
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message m = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token",
						((JZHApplication) getApplicationContext())
								.getLoginUser().getToken());
				map.put("topicId",
						getIntent().getExtras().getString("KETopicId"));
				// Blocking request with the login token and the topic id; the raw response string
				// travels to the handler in m.obj whether or not it succeeded.
				String value = gWData.getData(map,
						"http://api.example:8080/app/topic_searchById.do");
				if (jData.webConnOk(value)) {
					m.what = 1;
				} else {
					m.what = 0;
				}
				m.obj = value;
				handler.sendMessage(m);
			}
		});
		thread.start();
	}

	/**
	 * @Description: 得到数据并加载UI
	 */
	public void loadListUI() {
		// Runs once per successful topic load and wires listeners, the header, the adapter and the
		// first comment request.
		detail_list = (DetailListView) findViewById(R.id.detail_list);
		detail_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view and position 1 maps to comment_list index 0, the
				// null placeholder, so only positions 2 and up reach a real comment; for example,
				// position 3 reads comment_list.get(2).
				if (position - 1 > 0) {
					// 查看子评论
					if (comment_list.get(position - 1).getCommentCount() > 0) {
						Intent intent = new Intent();
						intent.setClass(DetailActivity.this,
								PinglunChildActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("parentId",
								comment_list.get(position - 1).getId());
						bundle.putString(
								"commentTopicId",
								comment_list.get(position - 1)
										.getCommentTopicId());
						bundle.putString("receiveUserId",
								comment_list.get(position - 1).getCommentUserId());
						bundle.putString("pinglun_num",
								comment_list.get(position - 1).getCommentCount()
										+ "");
						bundle.putString("pinglun_time",
								comment_list.get(position - 1).getCommentDate()
										+ "");
						bundle.putString("pinglun_face",
								comment_list.get(position - 1).getCommentUser()
										.getSmallImg());
						bundle.putString("pinglun_title",
								comment_list.get(position - 1).getCommentUser()
										.getLoginName());
						bundle.putString("pinglun_content",
								comment_list.get(position - 1).getContent());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// 回复
					else {
						Intent intent = new Intent();
						intent.setClass(DetailActivity.this,
								FaTieActivity.class);
						Bundle bundle = new Bundle();
						// "huifu" marks a reply to a comment, as opposed to "pinglun" for a
						// comment on the topic itself.
						bundle.putString("from", "huifu");
						bundle.putString("commentTopicId",
								comment_list.get(position - 1)
										.getCommentTopicId());
						// parentId
						bundle.putString("parentId",
								comment_list.get(position - 1).getId());
						// receiveUserId
						bundle.putString("receiveUserId",
								comment_list.get(position - 1).getCommentUserId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		// Added before setAdapter is called later in this method, which older Android list views
		// require for header views.
		detail_list.addHeaderView(headView);

		// 设置主帖信息
		xiangqing_title.setText(topic.getUser().getLoginName());
		// Topic content is HTML; the image getter from tool resolves inline images.
		xiangqing_content.setText(Html.fromHtml(topic.getContent(), tool.getImageGetter(), null));
		// Default share text; replaced below by the forwarded topic's content when one exists.
		content_fx = topic.getContent();
		// 主帖或转发内容含有图片时显示图片标记
		if (topic.getImageUrls().size() > 0
				|| (topic.getForwardTopic() != null && topic
						.getForwardTopic().getImageUrls().size() > 0)) {
			xiangqing_hasPic.setVisibility(View.VISIBLE);
		}
		xiangqing_time.setText(tool.getShouyeAdapterTime(
				topic.getPublishDate(), "ketopic"));
		// 判断有没有原创图片并加载
		if (topic.getImageUrls().size() != 0) {
			// 设置微信图片分享
			imageUrl_fx = topic.getImageUrls().get(0);
			// Image URLs are read in steps of three and only every third entry is loaded. With 6
			// URLs the loop runs twice and loads indexes 0 and 3.
			for (int i = 0; i < topic.getImageUrls().size() / 3; i++) {
				final int pos = i;
				final ImageView imageView = new ImageView(this);
				// Fixed 112x112 size with a loading picture until the bitmap arrives.
				LayoutParams p = new LayoutParams(112, 112);
				p.setMargins(5, 5, 5, 5);
				imageView.setImageResource(R.drawable.preview_card_pic_loading);
				xiangqing_pic_layout.addView(imageView, p);
				AsyncSingleImageLoad
						.getInstance(this)
						.loadImageBmp(topic.getImageUrls().get(i * 3),
								new SingleImageCallBack() {
									@Override
									public void loadImage(Bitmap bmp) {
										// The callback replaces the layout size with the bitmap's
										// own pixel size.
										ViewGroup.LayoutParams params = imageView
												.getLayoutParams();
										params.width = bmp.getWidth();
										params.height = bmp.getHeight();
										imageView.setImageBitmap(bmp);
									}
								}, "xiangqing");
				// Original-topic thumbnails enter imageList first; onResume relies on this order
				// to find them by index.
				imageList.add(imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// pos is the thumbnail number i, while the image was loaded from URL index
						// i*3; the viewer receives the whole URL list with that pos.
						watchSource(topic.getImageUrls(), pos);
					}
				});
			}
		}
		// 设置转发内容
		if (topic.getForwardTopic() != null) {
			xiangqing_zf_layout.setVisibility(View.VISIBLE);
			// The forwarded author is wrapped in an <at> tag, which tagHandler handles when the
			// HTML is rendered.
			xiangqing_zf_content.setText(Html.fromHtml("@<at>"
					+ topic.getForwardTopic().getUser().getLoginName()
					+ "</at>：" + topic.getForwardTopic().getContent(), null,
					tagHandler));
			// Share text and share image switch to the forwarded topic when it exists, so the
			// adapter receives the forwarded values.
			content_fx = topic.getForwardTopic().getContent();
			if (topic.getForwardTopic().getImageUrls().size() > 0) {
				// 设置微信图片分享
				imageUrl_fx = topic.getForwardTopic().getImageUrls().get(0);
				for (int i = 0; i < topic.getForwardTopic().getImageUrls()
						.size() / 3; i++) {
					final ImageView imageView = new ImageView(this);
					LayoutParams p = new LayoutParams(112, 112);
					p.setMargins(5, 5, 5, 5);
					imageView
							.setImageResource(R.drawable.preview_card_pic_loading);
					AsyncSingleImageLoad.getInstance(this).loadImageBmp(
							topic.getForwardTopic().getImageUrls().get(i * 3),
							new SingleImageCallBack() {
								@Override
								public void loadImage(Bitmap bmp) {
									ViewGroup.LayoutParams params = imageView
											.getLayoutParams();
									params.width = bmp.getWidth();
									params.height = bmp.getHeight();
									imageView.setImageBitmap(bmp);
								}
							}, "xiangqing");
					// Forwarded thumbnails are appended to imageList after all original ones,
					// matching the offset used in onResume.
					final int pos = i;
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							watchSource(topic.getForwardTopic()
									.getImageUrls(), pos);
						}
					});
					xiangqing_pic_zf_layout.addView(imageView, p);
					imageList.add(imageView);
				}
			}
		}

		// The avatar loads under the same "xiangqing" key as the thumbnails, so onStop clears it
		// together with them.
		AsyncSingleImageLoad.getInstance(this).loadImageBmp(
				topic.getUser().getSmallImg(), new SingleImageCallBack() {
					@Override
					public void loadImage(Bitmap bmp) {
						xiangqing_face.setImageBitmap(bmp);
					}
				}, "xiangqing");

		// 滑动监听
		detail_list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Tracks the first visible row; DetailListView reads it through getScrollItem
				// below.
				currentShowItem = firstVisibleItem;
			}

		});
		detail_list.setOnScrollItemListener(new OnScrollItemListener() {
			@Override
			public int getScrollItem() {
				return currentShowItem;
			}
		});

		// Index 0 of comment_list is always a null placeholder row; refresh in loadComment re-adds
		// it after clearing.
		comment_list.add(null);
		// 传递主帖ID、被转发帖子ID、分享内容、分享图片URL、主帖对象、schoolFlag标记
		if (topic.getForwardTopic() != null) {
			// The forwarded topic id is an empty string when there is no forward. The last
			// argument is true only when the intent carries a schoolFlag extra.
			adapter = new DetailAdapter(DetailActivity.this, comment_list,
					topic.getCommentCount(), detail_list, topic.getId(),
					topic.getForwardTopicId(), content_fx, imageUrl_fx, topic,
					getIntent().getExtras().getString("schoolFlag") != null);
		} else {
			adapter = new DetailAdapter(DetailActivity.this, comment_list,
					topic.getCommentCount(), detail_list, topic.getId(), "",
					content_fx, imageUrl_fx, topic, getIntent().getExtras()
							.getString("schoolFlag") != null);
		}
		detail_list.setAdapter(adapter);
		// The list view gets the topic's comment count and favourite state read earlier from
		// cData.
		detail_list.setUIInfo(adapter, topic.getCommentCount(), isFavourite);
		detail_list.setView(LayoutInflater.from(DetailActivity.this).inflate(
				R.layout.detail_showview, null), getIntent().getExtras()
				.getString("schoolFlag") != null);

		// Type 1 appends the current page, which is 1 here.
		loadComment(1);

		xiangqing_pl = (ImageView) findViewById(R.id.xiangqing_pl);
		// 评论
		xiangqing_pl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(DetailActivity.this, FaTieActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "pinglun");
				bundle.putString("commentTopicId", topic.getId());
				bundle.putString("receiveUserId", topic.getUser().getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public void initUI() {
		// The receiver is registered here and unregistered in onDestroy. It can fire before the
		// topic has loaded, which onReceive guards against.
		IntentFilter filter = new IntentFilter();
		filter.addAction("send_pinglun_main");
		this.registerReceiver(receiver, filter);

		// Both views must exist before from() runs, because loadListUI writes into header widgets
		// and loadComment may add the footer.
		headView = initHeadView();
		footView = initFootView();

		xiangqing_fanhui = (ImageView) findViewById(R.id.xiangqing_fanhui);
		xiangqing_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		from();
	}

	/**
	 * @Description: 加载HeadView
	 * @return
	 */
	public View initHeadView() {
		// Binds the header widgets to fields so loadListUI can fill them later.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.detail_headview, null);
		xiangqing_face = (ImageView) headView.findViewById(R.id.xiangqing_face);
		// The avatar click reads topic, which is set before the header is attached to the list.
		xiangqing_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailActivity.this, ZiliaoActivity.class);
				// 1. 用户ID
				Bundle bundle = new Bundle();
				bundle.putString("uid", topic.getUser().getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		xiangqing_title = (TextView) headView
				.findViewById(R.id.xiangqing_title);
		xiangqing_hasPic = (ImageView) headView
				.findViewById(R.id.xiangqing_hasPic);
		xiangqing_time = (TextView) headView.findViewById(R.id.xiangqing_time);
		xiangqing_content = (TextView) headView
				.findViewById(R.id.xiangqing_content);
		xiangqing_pic_layout = (LinearLayout) headView
				.findViewById(R.id.xiangqing_pic_layout);
		xiangqing_zf_layout = (LinearLayout) headView
				.findViewById(R.id.xiangqing_zf_layout);
		xiangqing_zf_content = (TextView) headView
				.findViewById(R.id.xiangqing_zf_content);
		xiangqing_pic_zf_layout = (LinearLayout) headView
				.findViewById(R.id.xiangqing_pic_zf_layout);
		return headView;
	}

	/**
	 * @Description: listView加载更多
	 * @return
	 */
	public View initFootView() {
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview,
				null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLoad blocks overlapping requests. page is advanced before the request and
				// stepped back if it fails, so after a failure on page 3 the next click asks for
				// page 3 again.
				if (!isLoad) {
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					page++;
					loadComment(1);
				} else {
					showCustomToast(getResources().getString(
							R.string.message_isload));
				}
			}
		});
		return view;
	}

	/**
	 * @Description: 根据主帖id加载评论
	 */
	public void loadComment(final int type) {
		// type 1 appends the page given by the page field; type 2 clears the list and reloads it,
		// as the refresh broadcast requests.
		if (isWrongUser()) {
			return;
		}
		// Like getKETopic, this Handler is built on the UI thread, so all list and adapter changes
		// run there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					showCustomToast("加载评论数据失败，请您重新访问该页面获取");
					// 加载更多失败时页码退回，再点时重新加载这一页
					if (page > 1) {
						page--;
					}

				} else {
					// On refresh, the footer is removed and the list reset to the placeholder
					// alone before the new page is added.
					if (type == 2) {
						if (detail_list.getFooterViewsCount() > 0) {
							detail_list.removeFooterView(footView);
						}
						// 清空数据
						comment_list.clear();
						comment_list.add(null);
					}
					ArrayList<KEComment> temp = jData
							.getComment((String) msg.obj);
					// 刷新评论数据
					adapter.refreshPinlunNum(jData
							.getCommentNum((String) msg.obj));
					comment_list.addAll(temp);
					// 首次没评论加载
					if (page == 1 && temp.size() == 0) {
						adapter.ifFirstPinglun(true, topic.getId(), topic
								.getUser().getId());
					} else {
						adapter.ifFirstPinglun(false, topic.getId(), topic
								.getUser().getId());
					}

					// 判断是否为首次加载,为首次且数据达到10条,显示footView
					if (page == 1 && temp.size() == 10) {
						detail_list.addFooterView(footView);
					}
					// 如果不是首次加载且加载完后数据小于10条,不显示footView
					if (page != 1 && temp.size() < 10) {
						detail_list.removeFooterView(footView);
					}
					adapter.notifyDataSetChanged();
				}
				// Runs after both success and failure, so the progress bar is hidden and loading
				// is unlocked either way.
				loadMore_bar.setVisibility(View.GONE);
				isLoad = false;
			}
		};
		Thread thread = new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				// page is read when the worker thread runs, so it reflects the increment or reset
				// made just before start().
				map.put("page", String.valueOf(page));
				map.put("count", "10");
				map.put("token",
						((JZHApplication) getApplicationContext())
								.getLoginUser().getToken());
				map.put("commentTopicId", topic.getId());
				String value = gWData.getData(map,
						"http://api.example:8080/app/comment_searchByTopic.do");
				Message m = new Message();
				if (jData.webConnOk(value)) {
					m.what = 1;
				} else {
					m.what = 0;
				}
				m.obj = value;
				handler.sendMessage(m);
			}
		});
		thread.start();
	}

	/**
	 * @Description: 发送评论后重新加载数据的广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only refreshes when the broadcast concerns the topic shown here.
			if (intent.getAction().equals("send_pinglun_main")) {
				String keTopicId = intent.getExtras().getString("keTopicId");
				// 主帖没有加载成功时没有评论可刷新
				if (topic != null && topic.getId().equals(keTopicId)) {
					// Setting isLoad blocks load-more clicks during the refresh, and the refresh
					// starts again from page 1.
					isLoad = true;
					page = 1;
					DetailActivity.this.loadComment(2);
				}
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Bitmaps are dropped when the screen stops and reloaded by onResume.
		for (int i = 0; i < imageList.size(); i++) {
			imageList.get(i).setImageBitmap(null);
		}
		xiangqing_face.setImageBitmap(null);
		// Clears the image loaders' caches used for this screen.
		tool.cleanBitmap(AsyncSingleImageLoad.getInstance(this).getXiangqing());
		tool.cleanBitmap(AsyncImageLoad.getInstance(this).map_detail, this);
	}

	/**
	 * False on the first resume, because loadListUI has already loaded the images; later resumes
	 * reload what onStop cleared.
	 */
	boolean resumedBefore = false;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 主帖没有加载成功时没有内容可重新显示
		if (resumedBefore && topic != null) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// 判断有没有原创图片并加载
			if (topic.getImageUrls().size() != 0) {
				// Uses the same step of three as loadListUI, so thumbnail i here is
				// imageList.get(i).
				for (int i = 0; i < topic.getImageUrls().size() / 3; i++) {
					final int pos = i;
					AsyncSingleImageLoad.getInstance(this).loadImageBmp(
							topic.getImageUrls().get(i * 3),
							new SingleImageCallBack() {
								@Override
								public void loadImage(Bitmap bmp) {
									ViewGroup.LayoutParams params = imageList.get(pos)
											.getLayoutParams();
									params.width = bmp.getWidth();
									params.height = bmp.getHeight();
									imageList.get(pos).setImageBitmap(bmp);
								}
							}, "xiangqing");
				}
			}
			// 判断转发是否存在，并且转发图片数是否为0; 转发图片在imageList中排在原创图片之后
			if (topic.getForwardTopic() != null
					&& topic.getForwardTopic().getImageUrls().size() != 0) {
				for (int i = 0; i < topic.getForwardTopic().getImageUrls().size() / 3; i++) {
					// Forwarded thumbnails come after the original ones. With 6 original URLs
					// there are 2 original thumbnails, so forwarded i = 0 maps to imageList index
					// 2.
					final int pos = topic.getImageUrls().size() / 3 + i;
					AsyncSingleImageLoad.getInstance(this).loadImageBmp(
							topic.getForwardTopic().getImageUrls().get(i * 3),
							new SingleImageCallBack() {
								@Override
								public void loadImage(Bitmap bmp) {
									ViewGroup.LayoutParams params = imageList.get(pos)
											.getLayoutParams();
									params.width = bmp.getWidth();
									params.height = bmp.getHeight();
									imageList.get(pos).setImageBitmap(bmp);
								}
							}, "xiangqing");
				}
			}
			AsyncSingleImageLoad.getInstance(this).loadImageBmp(
					topic.getUser().getSmallImg(), new SingleImageCallBack() {
						@Override
						public void loadImage(Bitmap bmp) {
							xiangqing_face.setImageBitmap(bmp);
						}
					}, "xiangqing");
		}
		resumedBefore = true;
	}

	/**
	 * Opens the full-image viewer with the whole URL list and the starting position.
	 */
	public void watchSource(ArrayList<String> urls, int pos) {
		// 查看原图
		Intent intent = new Intent();
		intent.setClass(DetailActivity.this, WatchSourceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sourcePos", pos);
		bundle.putStringArrayList("sourceUrl", urls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initUI.
		this.unregisterReceiver(receiver);
	}
}
