/*
 * Binds system messages, a list of KEComment, into adapter_xiaoxi rows: the title is the
 * commenting user, the content is rendered from HTML, and the quoted-parent area is hidden. Avatar
 * loading works as in the received/sent adapter, with map id 17. The avatar view is tagged with
 * its URL and tracked in tempImages_face, setIcon paints only while both still match, and
 * onMovedToScrapHeap stops tracking scrapped rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.ShouyeTagHandler;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.LinkedList;

public class XiaoxiSysAdapter extends BaseAdapter implements AbsListView.RecyclerListener
{
	Context context							 	 		= null;

	ShouyeTagHandler tagHandler			 	 		= null;
	Tool tool										 			= null;
	
	AsyncImageLoad async								= null;
	
	ArrayList<KEComment> comment				 	 	= null;
	ArrayList<ImageView> tempImages_face			 	= null;
	LinkedList<String> displayedImages				= new LinkedList<String>();

	public XiaoxiSysAdapter(Context context,ArrayList<KEComment> comment)
	{
		this.context = context;
		this.comment = comment;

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
			// Only this adapter looks up the parent layout, and only in order to hide it.
			holder.parent_xiaoxi_content_layout = (LinearLayout) convertView
					.findViewById(R.id.parent_xiaoxi_content_layout);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (XiaoXi_Holder) convertView.getTag();
		}
		// Set on every bind, not just on inflate, so no row of this adapter ever shows the quoted
		// area.
		holder.parent_xiaoxi_content_layout.setVisibility(View.GONE);
		holder.xiaoxi_time.setText(tool.getShouyeAdapterTime(
				comment.get(position).getCommentDate(), ""));

		// 标题为评论用户
		holder.xiaoxi_title.setText(comment.get(position).getCommentUser()
				.getLoginName());
		holder.xiaoxi_content.setText(Html.fromHtml(comment.get(position).getContent(), 
				tool.getImageGetter(), tagHandler));

		// 设置头像ImageView
		ImageView xiaoxi_face_ = holder.xiaoxi_face;
		// Removing then adding keeps one entry per view, moved to the end of the list.
		tempImages_face.remove(xiaoxi_face_);
		tempImages_face.add(xiaoxi_face_);
		
		// 获取头像Url
		String imageUrl = comment.get(position).getCommentUser().getSmallImg();
		// The tag lets setIcon reject a bitmap that arrives after this view was rebound to another
		// URL.
		xiaoxi_face_.setTag(imageUrl);

		// A null result leaves the default portrait until the callback arrives; a bitmap returned
		// here is shown at once.
		Bitmap bmp = async.loadImageBmp(17, imageUrl,
				new AsyncImageLoad.ImageCallBack()
				{
					@Override
					public void loadImage(Bitmap bmp, String imageUrl)
					{
						setIcon(xiaoxi_face_, imageUrl, bmp, tempImages_face);
					}
				});
		
		if (bmp == null)
		{
			setIcon(xiaoxi_face_, imageUrl, null,
					tempImages_face);
		}
		else
		{
			setIcon(xiaoxi_face_, imageUrl, bmp,
					tempImages_face);
		}

		return convertView;
	}

	/**
	 * Paints only a tracked view whose tag still equals the loaded URL. A null bitmap gives the
	 * default portrait, and a URL's first bitmap is animated through Tool.adapter_animate while
	 * later ones appear without animation.
	 */
	public void setIcon(ImageView imageview, String tag, Bitmap bmp,
			ArrayList<ImageView> souce)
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
		// Drops a scrapped row's avatar view so pending callbacks for it are ignored.
		XiaoXi_Holder holder = (XiaoXi_Holder)view.getTag();
		tempImages_face.remove(holder.xiaoxi_face);
	}
}
