/*
 * Binds a list of KEComment into adapter_xiaoxi rows for either received ("receive") or sent
 * ("send") comments. rs_type picks the row title, the quoted line the comment answers, the avatar
 * URL and the mapId handed to AsyncImageLoad. Avatars load asynchronously: getView tags each
 * avatar view with its URL and keeps it in tempImages_face. setIcon paints only if both still
 * match, and onMovedToScrapHeap drops scrapped views, so a late image is not painted into a row
 * now showing someone else.
 */
package com.solrimex.jiazhanghui.xiaoxi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.ShouyeTagHandler;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.LinkedList;

public class XiaoxiRSAdapter extends BaseAdapter implements AbsListView.RecyclerListener
{
	Context context							 	 		= null;

	ShouyeTagHandler tagHandler			 	 		= null;
	Tool tool										 			= null;
	
	AsyncImageLoad async								= null;
	
	ArrayList<KEComment> comment				 	 	= null;
	ArrayList<ImageView> tempImages_face			 	= null;
	/**
	 * URLs whose avatar has already been animated once; setIcon checks this so each URL animates
	 * only on its first display.
	 */
	LinkedList<String> displayedImages				= new LinkedList<String>();
	
	String rs_type											= "";
	/**
	 * Set to 7 for "receive" and 8 for "send", and stays 0 for any other type; it is passed as the
	 * first argument of loadImageBmp.
	 */
	int mapId													= 0;

	public XiaoxiRSAdapter(Context context,ArrayList<KEComment> comment
									,String rs_type)
	{
		this.context = context;
		this.comment = comment;
		this.rs_type = rs_type;
		
		if(rs_type.equals("receive"))
		{
			mapId = 7;
		}
		else
		if(rs_type.equals("send"))
		{
			mapId = 8;
		}

		tagHandler = new ShouyeTagHandler(context);
		tempImages_face = new ArrayList<ImageView>();
		tool = new Tool(context);

		async = AsyncImageLoad.getInstance(context);
	}

	@Override
	public int getCount()
	{
		return comment.size();
	}

	@Override
	public Object getItem(int position)
	{
		return comment.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		XiaoXi_Holder holder = null;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null)
		{
			holder = new XiaoXi_Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_xiaoxi, null);
			holder.xiaoxi_face = (ImageView) convertView
					.findViewById(R.id.xiaoxi_face);
			holder.xiaoxi_title = (TextView) convertView
					.findViewById(R.id.xiaoxi_title);
			holder.xiaoxi_time = (TextView) convertView
					.findViewById(R.id.xiaoxi_time);

			holder.xiaoxi_content = (TextView) convertView
					.findViewById(R.id.xiaoxi_content);
			holder.xiaoxi_comeFrom = (TextView) convertView
					.findViewById(R.id.xiaoxi_comeFrom);
			holder.parent_xiaoxi_content = (TextView) convertView
					.findViewById(R.id.parent_xiaoxi_content);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (XiaoXi_Holder) convertView.getTag();
		}
		holder.xiaoxi_time.setText(tool.getShouyeAdapterTime(
				comment.get(position).getCommentDate(), ""));

		// 设置头像ImageView
		ImageView xiaoxi_face_ = holder.xiaoxi_face;
		// Removing before adding keeps each view in the list once, so the single remove in
		// onMovedToScrapHeap is enough to drop it.
		tempImages_face.remove(xiaoxi_face_);
		tempImages_face.add(xiaoxi_face_);
		
		// 获取头像Url
		String imageUrl = "";
		
		if(rs_type.equals("receive"))
		{
			// 标题为评论用户
			holder.xiaoxi_content.setText(Html.fromHtml(comment.get(position).getContent(), 
													tool.getImageGetter(), tagHandler));
			holder.xiaoxi_title.setText(comment.get(position).getCommentUser().getLoginName());
			// The first non-empty link wins: reply comment, then parent comment, then commented
			// topic.
			if(!comment.get(position).getReplyCommentId().equals(""))
			{
				holder.parent_xiaoxi_content.setText(Html.fromHtml(
						"回复<at>我</at>："+comment.get(position).getReplyComment().getContent(), 
						tool.getImageGetter(), tagHandler));
			}
			else
			if(!comment.get(position).getParentId().equals(""))
			{
				holder.parent_xiaoxi_content.setText(Html.fromHtml(
						"回复<at>我</at>："+comment.get(position).getParent().getContent(), 
						tool.getImageGetter(), tagHandler));
			}
			else
			if(!comment.get(position).getCommentTopicId().equals(""))
			{
				holder.parent_xiaoxi_content.setText(Html.fromHtml(
						"评论<at>我</at>的帖子："+comment.get(position).getComentTopic().getContent(), 
						tool.getImageGetter(), tagHandler));
			}
			
			imageUrl = comment.get(position).getCommentUser().getSmallImg();
		}
		else
		if(rs_type.equals("send"))
		{
			// 标题为当前登录用户
			holder.xiaoxi_title.setText(((JZHApplication)context
													.getApplicationContext())
													.getLoginUser().getLoginName());
			holder.xiaoxi_content.setText(Html.fromHtml(comment.get(position).getContent(), 
													tool.getImageGetter(), tagHandler));
			
			// Unlike the received branch, an empty parent id here means a comment on the topic,
			// quoting the topic owner; a set parent id quotes the parent's author.
			if(!comment.get(position).getReplyCommentId().equals(""))
			{
				holder.parent_xiaoxi_content.setText(Html.fromHtml(
						"回复<at>"+comment.get(position).getReplyComment()
														.getCommentUser().getLoginName()+"</at>的评论："
						+comment.get(position).getReplyComment().getContent(), 
						tool.getImageGetter(), tagHandler));
			}
			else
			if(comment.get(position).getParentId().equals(""))
			{
				holder.parent_xiaoxi_content.setText(Html.fromHtml(
						"评论<at>"+comment.get(position).getComentTopic()
														.getUser().getLoginName()+"</at>的帖子："
						+comment.get(position).getComentTopic().getContent(), 
						tool.getImageGetter(), tagHandler));
			}
			else
			{
				holder.parent_xiaoxi_content.setText(Html.fromHtml(
						"回复<at>"+comment.get(position).getParent()
														.getCommentUser().getLoginName()+"</at>的评论："
						+comment.get(position).getParent().getContent(), 
														tool.getImageGetter(), tagHandler));
			}
			imageUrl = ((JZHApplication)context.getApplicationContext()).getLoginUser().getSmallImg();
		}
		// The view is tagged before loading, so setIcon, whether called now or from the callback,
		// can compare the view's current URL with the loaded one.
		xiaoxi_face_.setTag(imageUrl);

		Bitmap bmp = async.loadImageBmp(mapId, imageUrl,
				new AsyncImageLoad.ImageCallBack()
				{
					@Override
					public void loadImage(Bitmap bmp, String imageUrl)
					{
						setIcon(xiaoxi_face_, imageUrl, bmp, tempImages_face
										, 1);
					}
				});
		
		// A null return is treated as not yet loaded: the default portrait shows until the
		// callback delivers the bitmap.
		if (bmp == null)
		{
			setIcon(xiaoxi_face_, imageUrl, null,
					tempImages_face, 1);
		}
		else
		{
			setIcon(xiaoxi_face_, imageUrl, bmp,
					tempImages_face, 1);
		}

		return convertView;
	}

	/**
	 * Paints only if the view is still tracked and still tagged with this URL. For example, a row
	 * bound to URL A, then recycled and rebound to URL B, ignores A's late callback because its
	 * tag is B. A null bitmap gives the default portrait.
	 */
	public void setIcon(ImageView imageview, String tag, Bitmap bmp,
			ArrayList<ImageView> souce,int type)
	{
		if (souce.contains(imageview)
				&& imageview.getTag().toString().equals(tag))
		{
			if (bmp == null)
			{
				imageview.setImageResource(R.drawable.portrait_normal);
			}
			else
			{
				imageview.setImageBitmap(bmp);
				if(!displayedImages.contains(tag))
				{
					Tool.adapter_animate(imageview, 500);
					displayedImages.add(tag);
				}
			}
		}
	}
	
	@Override
	public void onMovedToScrapHeap(View view)
	{
		// The tag is the holder set in getView.
		XiaoXi_Holder holder = (XiaoXi_Holder)view.getTag();
		tempImages_face.remove(holder.xiaoxi_face);
	}
}
