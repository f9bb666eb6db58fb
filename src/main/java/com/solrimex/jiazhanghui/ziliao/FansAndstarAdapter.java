/*
 * Binds each User to an adapter_fans_star row: the name, then either the description or, when from
 * is 28, the distance to the reference GeoPoint in meters. Portraits load asynchronously. Each
 * ImageView is tagged with its image URL and kept in tempImages_face while in use, so setIcon
 * applies a bitmap only if the view is still tracked and its tag still matches. This keeps late
 * callbacks from painting recycled rows. displayedImages remembers URLs already shown so the
 * fade-in runs once per image.
 */
package com.solrimex.jiazhanghui.ziliao;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public class FansAndstarAdapter extends BaseAdapter implements AbsListView.RecyclerListener{
	Context context=null;
	ArrayList<User>  user_list=null;
	ArrayList<ImageView> tempImages_face = null;
	LinkedList<String> displayedImages= new  LinkedList<String>();
	
	/**
	 * Only 28 switches the second line to a distance; the activity passes 6.
	 */
	int from = 6;
	GeoPoint gp = null;
	Tool tool = null;
	AsyncImageLoad async = null;
	public FansAndstarAdapter(Context context,ArrayList<User> user_list,int from){
		this.context=context;
		this.user_list=user_list;
		this.from = from;
		tempImages_face = new ArrayList<ImageView>();
		tool = new Tool();
		async = AsyncImageLoad.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return user_list.size();
	}

	@Override
	public Object getItem(int position) {
		return user_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int p_num = position;
		FansAndstarHolder holder = null;
		if (convertView == null) {
			holder = new FansAndstarHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fans_star, null);
			holder.fans_star_portrait = (ImageView)convertView.findViewById(R.id.fans_star_portrait);
			holder.fans_star_name = (TextView)convertView.findViewById(R.id.fans_star_name);
			holder.fans_star_sign = (TextView)convertView.findViewById(R.id.fans_star_sign);
			convertView.setTag(holder);
		}else{
			holder = (FansAndstarHolder)convertView.getTag();
		}
		holder.fans_star_name.setText(user_list.get(position).getLoginName());
		
		if(from == 28){//显示距离
			if(gp ==null){
				holder.fans_star_sign.setText("");
			}else{
				// For example, 1234.5 prints as "1234.50米"; because of "#.00", 0.5 prints as
				// ".50米" with no leading zero.
				DecimalFormat    df   = new DecimalFormat("#.00");   
				holder.fans_star_sign.setText(df.format(DistanceUtil.getDistance(user_list.get(position).getGp(), gp))+"米");
			}
		}else{
			holder.fans_star_sign.setText(user_list.get(position).getDescription());
		}
		
		final ImageView fans_star_portrait = holder.fans_star_portrait;
		// Removing before adding keeps at most one entry per view in the list.
		tempImages_face.remove(fans_star_portrait);
		tempImages_face.add(fans_star_portrait);
		fans_star_portrait.setTag(user_list.get(position).getSmallImg());//设置人物头像
		// A non-null return means the image was available at once; otherwise the callback delivers
		// it later through setIcon.
		Bitmap bmp = async.loadImageBmp(6,user_list.get(position).getSmallImg(), 
				new AsyncImageLoad.ImageCallBack() {
					@Override
					public void loadImage(Bitmap bmp, String imageUrl) {
						setIcon(fans_star_portrait,
								imageUrl, bmp,tempImages_face);
					}
		});
		
		// A null bitmap makes setIcon show the default portrait until the callback arrives.
		if(bmp==null){
			setIcon(fans_star_portrait,user_list.get(p_num).getSmallImg(), null,tempImages_face);
		}else{
			setIcon(fans_star_portrait,user_list.get(p_num).getSmallImg(), bmp,tempImages_face);
		}

		return convertView;
	}
	public void setIcon(ImageView imageview, String tag, Bitmap bmp,
			ArrayList<ImageView> souce) {// 设置图片 需要进行图片是否存在的判断
			if (souce.contains(imageview)) {
				// The tag check rejects a bitmap meant for a URL this view no longer shows.
				if (imageview.getTag().toString().equals(tag)) {
					if (bmp == null) {
						imageview.setImageResource(R.drawable.portrait_normal);
					} else {
						imageview.setImageBitmap(bmp);
						// Only the first display of a URL animates; later rebinds set the bitmap
						// without the 500 ms animation.
						if(!displayedImages.contains(tag)){
							Tool.adapter_animate(imageview,500);
							displayedImages.add(tag);
						}
					} // end else
				} // end if(imageview.getTag().toString().equals(tag)
			} // end if(souce.contains(imageview))
		}// end setIcon方法
	@Override
	public void onMovedToScrapHeap(View view) {
		// Views moved to scrap are dropped from tracking, so pending image callbacks for them are
		// ignored.
		FansAndstarHolder holder = (FansAndstarHolder) view.getTag();
		tempImages_face.remove(holder.fans_star_portrait);
	}
	public void setGeoPoint(GeoPoint gp){
		this.gp = gp;
	}
}
