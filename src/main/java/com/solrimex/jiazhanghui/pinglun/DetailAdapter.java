/*
 * Supplies the rows of a topic detail list: position 0 is a header with the comment count and the
 * favourite, share and forward buttons, and every later position shows one comment from
 * comment_list. getView inflates a layout for each view type and keeps its views in a holder. It
 * also stores several header widgets in fields, so that changeFavourite, refreshPinlunNum and
 * ifFirstPinglun can update them after binding. A favourite toggle sends its request on a
 * background thread and posts the result to a Handler, which updates the icon, the local record in
 * cData and lis. setChangeImageListener must therefore be called before a toggle completes.
 */
package com.solrimex.jiazhanghui.pinglun;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.DetailListView;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.AsyncImageLoad.ImageCallBack;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class DetailAdapter extends BaseAdapter implements AbsListView.RecyclerListener{

	
	Context context = null;
	ArrayList<KEComment> comment_list = null;
	/**
	 * Avatar views currently bound to a comment row; setIcon ignores results for views missing
	 * from this list, and onMovedToScrapHeap removes recycled ones.
	 */
	ArrayList<ImageView> tempImages_face = null;
	/**
	 * Avatar URLs that have already faded in once; entries are never removed, so each URL animates
	 * only on its first display.
	 */
	LinkedList<String> displayedImages = new LinkedList<String>();
	int pinglun_number = 0;    // 评论数量
	/**
	 * Re-read from cData each time the header binds; changeFavourite uses it to choose between the
	 * add and remove requests.
	 */
	boolean isFavourite = false;    // 是否收藏过
	String topicId = "";         //topicId
	String forwardTopicId = "";     // forwordTopicId
	String content = "";     // 话题内容
	String imageUrl = "";
	KETopic keTopic = null;
	DetailListView detail_list = null;    // listview
	/**
	 * Set by a favourite click and cleared by the handler on every outcome, so only one request is
	 * in flight at a time.
	 */
	boolean isLoad = false;               // 是否加载，防止多次点击多次加载
	
	ChangeImageListener lis = null;    // 收藏状态改变时通知外部更新图标
	/**
	 * Header share button; disabled when a share target is picked and passed to tool.send_fx.
	 */
	ImageView sf = null;
	ImageView show_shoucang = null;    // 操作栏的收藏按钮，操作栏滑出屏幕后仍可更新
	LinearLayout show_first_pinglun = null;   // 该话题的第一个评论人点击后能进入到评论发贴的页面
	boolean isShowZF = false;    // 是否是转发的逻辑
	
	AsyncImageLoad async = null;
	GetWebData gWdata = null;
	JsonData jData = null;
	GetConnData cData = null;
	Tool tool = null;
	AlertDialog dialog = null;    // 分享的弹出
	ProgressDialog pd = null;
	/**
	 * Header count view kept so refreshPinlunNum can change it without rebinding the list.
	 */
	TextView show_pinglun_num_temp = null;
	
	/**
	 * Receives the drawable id of the new favourite icon after a successful toggle.
	 */
	public interface ChangeImageListener{
		public void ci(int resId);
	}
	
	/**
	 * Keeps the caller's comment_list itself rather than a copy, so later changes to it appear
	 * after notifyDataSetChanged.
	 */
	public DetailAdapter(Context context,ArrayList<KEComment> comment_list, int pinglun_number, DetailListView detail_list,
			String topicId, String forwardTopicId, String content, String imageUrl, KETopic keTopic, boolean isShowZF) {
		super();
		this.context = context;
		this.comment_list = comment_list;
		this.pinglun_number = pinglun_number;
		this.detail_list = detail_list;
		this.topicId = topicId;
		this.forwardTopicId = forwardTopicId;
		this.content = content;
		this.imageUrl = imageUrl;
		this.keTopic = keTopic;
		this.isShowZF = isShowZF;
		this.tempImages_face = new ArrayList<ImageView>();
		
		async = AsyncImageLoad.getInstance(context);    
		gWdata = new GetWebData();
		jData = new JsonData();
		tool = new Tool(context);
		cData = GetConnData.getInstance(context);
	}

	@Override
	public int getCount() {
		// The count includes the header, so the first element of comment_list only reserves
		// position 0 and comments are read from index 1 onward.
		return comment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return comment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int p_num = position;
		Show_Holder holder_ = null;
		Detail_Holder holder = null;
		int viewType = getItemViewType(position);
		// The ListView hands back only a convertView of the same type, so the tag cast below
		// matches the holder created at inflation.
		if (convertView == null) {
			switch (viewType) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.detail_showview, null);
				holder_ = new Show_Holder();
				holder_.show_pinglun_num = (TextView) convertView.findViewById(R.id.show_pinglun_num);
				// Header views are stored in fields when inflated so methods outside getView can
				// reach them later.
				show_pinglun_num_temp = holder_.show_pinglun_num;
				holder_.show_fenxiang = (ImageView) convertView.findViewById(R.id.show_fenxiang);   
				holder_.show_shoucang = (ImageView) convertView.findViewById(R.id.show_shoucang);   
				holder_.show_zf = (ImageView)convertView.findViewById(R.id.show_zf);
				
				// Forward visibility is applied only at inflation, because isShowZF is fixed in
				// the constructor.
				if(isShowZF){
					holder_.show_zf.setVisibility(View.VISIBLE);
				}else{
					holder_.show_zf.setVisibility(View.GONE);
				}
				
				holder_.show_first_pinglun = (LinearLayout) convertView.findViewById(R.id.show_first_pinglun);
				show_first_pinglun = holder_.show_first_pinglun;
				convertView.setTag(holder_);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pinglun, null);
				holder=new Detail_Holder();
				holder.pinglun_face=(ImageView) convertView.findViewById(R.id.pinglun_face);
				holder.pinglun_title=(TextView) convertView.findViewById(R.id.pinglun_title);
				holder.pinglun_content=(TextView) convertView.findViewById(R.id.pinglun_content);
				holder.pinglun_time=(TextView) convertView.findViewById(R.id.pinglun_time);
				holder.pinglun_num=(TextView) convertView.findViewById(R.id.pinglun_num);
				convertView.setTag(holder);
				break;
			}
		}else{
			switch (viewType) {
			case 0:
				holder_ = (Show_Holder) convertView.getTag();
				break;
			case 1:
				holder = (Detail_Holder) convertView.getTag();
				break;
			}
		}
		switch (viewType) {
		case 0:
			holder_.show_pinglun_num.setText(pinglun_number+"条评论");
			// 修改收藏按钮 以及初始化分享按钮
			show_shoucang = holder_.show_shoucang;
			// Reading the local favourite record on every bind keeps the icon in step with changes
			// made elsewhere.
			isFavourite = cData.isFavourite(keTopic.getId());
			holder_.show_shoucang.setTag("show_shoucang");
			holder_.show_shoucang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicks while a request is pending are ignored.
					if (!isLoad) {
						
						if (!isFavourite) {
							Toast.makeText(context, "正在添加收藏中", 3000).show();
						}else{
							Toast.makeText(context, "正在取消收藏中", 3000).show();
						}
						isLoad = true;
						
						// 链接网络 收藏或者取消收藏
						changeFavourite();
					}

				}
			});
			sf = holder_.show_fenxiang;
			holder_.show_fenxiang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 分享
					fenxiang_type();
				}
			});
			
			holder_.show_zf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 转发发贴逻辑
					Intent intent = new Intent();
					intent.setClass(context, FaTieActivity.class);
					Bundle bundle = new Bundle();
					// An empty forwardTopicId falls back to topicId; for example, forwardTopicId
					// "" with topicId "42" sends "42".
					bundle.putString("forwardTopicId", forwardTopicId.equals("") ? topicId : forwardTopicId);
					bundle.putString("from", "zf");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			if (isFavourite) {
				holder_.show_shoucang.setImageResource(R.drawable.xiangqing_shoucang2_sel);
			}else{
				holder_.show_shoucang.setImageResource(R.drawable.xiangqing_shoucang_sel);
			}
			
			break;
		case 1:
			holder.pinglun_face=(ImageView) convertView.findViewById(R.id.pinglun_face);
			// The listener captures p_num, so it opens the profile of the comment at the position
			// it was bound to.
			holder.pinglun_face.setOnClickListener(new OnClickListener() {
				@Override	
				public void onClick(View v) {
					// 评论人头像点击，进入到该用户的资料页面
					Intent intent = new Intent();
					intent.setClass(context, ZiliaoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", comment_list.get(p_num).getCommentUser().getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.pinglun_title.setText(comment_list.get(position).getCommentUser().getLoginName());
			// Comment text is parsed as HTML, and inline images are resolved through tool's image
			// getter.
			holder.pinglun_content.setText(Html.fromHtml(comment_list.get(position).getContent(), tool.getImageGetter(), null));
			holder.pinglun_time.setText(tool.getShouyeAdapterTime(comment_list.get(position).getCommentDate(),""));
			holder.pinglun_num.setText(comment_list.get(position).getCommentCount()+"条回复");
			final ImageView pinglun_face= holder.pinglun_face;
			// Removing before adding keeps one entry per view when a recycled row is bound again.
			tempImages_face.remove(pinglun_face);
			tempImages_face.add(pinglun_face);
			// The URL stored as the tag lets setIcon reject a late bitmap after this view has been
			// rebound to another comment.
			pinglun_face.setTag(comment_list.get(position).getCommentUser().getSmallImg());
			
			// A non-null return is drawn at once; on null the placeholder is shown, and a later
			// callback goes through the same checks in setIcon.
			Bitmap bmp = async.loadImageBmp(2,comment_list.get(position).getCommentUser().getSmallImg() ,new ImageCallBack() {

				@Override
				public void loadImage(Bitmap bmp, String imageUrl) {
					// 回调到达时列表可能已刷新变短，按加载的地址比对
					setIcon(pinglun_face,imageUrl,bmp,tempImages_face);
				}
			});
			if(bmp == null){
				setIcon(pinglun_face,comment_list.get(p_num).getCommentUser().getSmallImg(),null,tempImages_face);
			}else{
				setIcon(pinglun_face,comment_list.get(p_num).getCommentUser().getSmallImg(),bmp,tempImages_face);
			}
			break;
		}
		return convertView;
	}
	
	// 设置头像
		public void setIcon(ImageView imageview, String tag, Bitmap bmp, ArrayList<ImageView> souce) {
			// Draws only if the view is still tracked and its tag equals the requested URL. For
			// example, a view loading URL A that is rebound to URL B ignores A's callback. A null
			// bitmap shows the default portrait, and the first non-null bitmap for a URL fades in.
			if (souce.contains(imageview) && imageview.getTag().toString().equals(tag)){
				if (bmp == null) {
					imageview.setImageResource(R.drawable.portrait_normal);
				} else {
					imageview.setImageBitmap(bmp);
					if (!displayedImages.contains(tag)) {
						Tool.adapter_animate(imageview, 500);// imageview执行渐渐显示的动画
						displayedImages.add(tag);// 记录已显示过的头像
					}
				}
			}
		}


	@Override
	public void onMovedToScrapHeap(View view) {
		// When a comment row enters the recycle pool, its avatar view leaves tempImages_face, so
		// image results for it are dropped until getView binds it again.
		Object tag = view.getTag();
		// 头部视图没有头像，只处理评论项
		if (tag instanceof Detail_Holder) {
			tempImages_face.remove(((Detail_Holder) tag).pinglun_face);
		}
	}

	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;// 第一项为头部视图，其余为评论
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView keep separate recycle pools for header and comment rows.
		return 2;
	}
	
	
	@SuppressLint("HandlerLeak") 
	public void changeFavourite(){
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what==1){
					if (jData.isCommandFavouriteOk((String)msg.obj)) {
						// 修改成功！！
						if (isFavourite) {
							lis.ci(R.drawable.xiangqing_shoucang_sel);
							show_shoucang.setImageResource(R.drawable.xiangqing_shoucang_sel);
							Toast.makeText(context, "取消收藏成功", 3000).show();
							cData.deleteTopic(keTopic);
						}else{
							lis.ci(R.drawable.xiangqing_shoucang2_sel);
							show_shoucang.setImageResource(R.drawable.xiangqing_shoucang2_sel);
							Toast.makeText(context, "添加收藏成功", 3000).show();
							cData.insertTopic(keTopic);
						}
							// Flipped only after the branch has used the old value; flipping
							// earlier would apply the wrong icon and storage change.
							isFavourite = !isFavourite;
					}else{
						// 修改失败！！！！
						Toast.makeText(context, "操作失败，请您稍后再试试吧", 3000).show();
					}
					isLoad = false;
				}else{
					// 加载失败，请稍后再试
					Toast.makeText(context, "加载数据失败，请您稍后再试试吧", 3000).show();
					isLoad = false;
				}
			}
		};
		
		// 执行网络连接
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String urlPath = "";
				HashMap<String,String> map = new HashMap<String, String>();
				// 填充数据
				map.put("token", ((JZHApplication)context.getApplicationContext()).getLoginUser().getToken());
				map.put("topicId", topicId);
				// isFavourite cannot change during the request, because isLoad blocks further
				// clicks until the handler runs.
				if(isFavourite){
					urlPath = "http://forum.example:8080/app/topic_removeFavorite.do";// 取消收藏
				}else{
					urlPath = "http://forum.example:8080/app/topic_favorite.do";         // 收藏
				}
				String value = gWdata.getData(map, urlPath);
				Message m = new Message();
				// A null body becomes what 0, which the handler reports as a load failure.
				if (value==null) {
					m.what = 0;
				}else{
					m.what = 1;
				}
				m.obj = value;
				handler.sendMessage(m);
			}
		}).start();
		
	}
	
	public void setChangeImageListener(ChangeImageListener lis){
		this.lis = lis;
	}
	
	/**
	 * Builds a new share dialog on every call; each target dismisses it, disables sf and passes
	 * its target key to tool.send_fx.
	 */
	public void fenxiang_type(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("分享");
		View view = LayoutInflater.from(context).inflate(R.layout.fenxiang_show, null);
		// 新浪微博
		LinearLayout sinaweibo_ic = (LinearLayout)view.findViewById(R.id.sinaweibo_ic);
		sinaweibo_ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// dialog is assigned before show(), so at click time it refers to this dialog.
					dialog.dismiss();
					sf.setEnabled(false);
					tool.send_fx(context,sf,imageUrl, content,"sina",Tool.convertNull(keTopic.getHtmlUrl()),"");
			}
		});
		
		LinearLayout tencentweibo_ic = (LinearLayout)view.findViewById(R.id.tencentweibo_ic);
		tencentweibo_ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				sf.setEnabled(false);
				tool.send_fx(context,sf,imageUrl, content,"tencent",Tool.convertNull(keTopic.getHtmlUrl()),"");
			}
		});
		
		LinearLayout weixin_ic = (LinearLayout)view.findViewById(R.id.weixin_ic);
		weixin_ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				sf.setEnabled(false);
				tool.send_fx(context,sf,imageUrl, content,"weixin",Tool.convertNull(keTopic.getHtmlUrl()),"");
			}
		});
		
		LinearLayout renren_ic = (LinearLayout)view.findViewById(R.id.renren_ic);
		renren_ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				sf.setEnabled(false);
				tool.send_fx(context,sf,imageUrl, content,"renren",Tool.convertNull(keTopic.getHtmlUrl()),"");
			}
		});
		
		LinearLayout weixinpengyou_ic = (LinearLayout)view.findViewById(R.id.weixinpengyou_ic);
		weixinpengyou_ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sf.setEnabled(false);
				tool.send_fx(context,sf,imageUrl, content,"pengyou",Tool.convertNull(keTopic.getHtmlUrl()),"");
			}
		});
		
		LinearLayout qq_ic = (LinearLayout)view.findViewById(R.id.qq_ic);
		qq_ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sf.setEnabled(false);
				tool.send_fx(context,sf,imageUrl, content,"qq",keTopic.getHtmlUrl(),"");
			}
		});
		
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Does nothing until the header has been inflated. When flag is true it shows the panel and
	 * opens FaTieActivity in "pinglun" mode with the given ids; when false it hides the panel.
	 */
	public void ifFirstPinglun(boolean flag, final String commentTopicId, final String receiveUserId){
		if (show_first_pinglun!=null) {
			if(flag){
				show_first_pinglun.setVisibility(View.VISIBLE);
				show_first_pinglun.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 发评论
						Intent intent = new Intent();
						intent.setClass(context, FaTieActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from","pinglun");
						bundle.putString("commentTopicId", commentTopicId);
						bundle.putString("receiveUserId", receiveUserId);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}else{
				show_first_pinglun.setVisibility(View.GONE);
			}
		}
	}

	public int getPinglunNumber() {
		return pinglun_number;
	}

	/**
	 * Stores the count for the next header bind, and updates the kept view now if the header
	 * exists.
	 */
	public void refreshPinlunNum(int num) {
		pinglun_number = num;
		if (show_pinglun_num_temp!=null) {
			show_pinglun_num_temp.setText(pinglun_number+"条评论");
		}
	}


}
