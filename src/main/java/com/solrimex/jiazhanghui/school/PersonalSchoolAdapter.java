/*
 * Binds each KEGroup to a row that shows either the school layout or the class layout, and loads
 * the row's small image through AsyncImageLoad. schoolInfo is the caller's own list, so changes
 * the activity makes appear when the list is next refreshed. Every image result passes through
 * setIcon, whether it comes back at once or through the callback. setIcon writes only to an
 * ImageView that is still listed in tempshouye_face and still tagged with the same URL, so late
 * results for recycled rows are dropped.
 */
package com.solrimex.jiazhanghui.school;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 用户所在学校和班级列表的适配器
 */
public class PersonalSchoolAdapter extends BaseAdapter implements AbsListView.RecyclerListener{

	ArrayList<KEGroup> schoolInfo = null;
	ArrayList<ImageView> tempshouye_face = null;
	/**
	 * URLs whose placeholder animation has already run, so each URL animates at most once while
	 * this adapter exists.
	 */
	LinkedList<String> displayedImages = new LinkedList<String>();
	int type = 0;// 为0时不加载图片

	Tool tool = null;
	Context context = null;
	AsyncImageLoad async = null;

	public PersonalSchoolAdapter(ArrayList<KEGroup> schoolInfo,
			Context context, int type) {
		this.schoolInfo = schoolInfo;
		this.context = context;
		this.type = type;
		this.async = AsyncImageLoad.getInstance(context);
		this.tool = new Tool();
		this.tempshouye_face = new ArrayList<ImageView>();
	}

	@Override
	public int getCount() {
		return schoolInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		PSchoolHolder holder = null;
		if(convertView == null){
			// The row is inflated without a parent, and its views are looked up once and kept in a
			// holder stored as the tag. onMovedToScrapHeap reads that same tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_personal_school, null);
			
			holder = new PSchoolHolder();
			holder.p_school = (ImageView) convertView.findViewById(R.id.p_school);
			holder.p_title = (TextView) convertView.findViewById(R.id.p_title);
			holder.p_desp = (TextView) convertView.findViewById(R.id.p_desp);
			
			holder.p_banji = (ImageView) convertView.findViewById(R.id.p_banji);
			holder.p_b_title = (TextView) convertView.findViewById(R.id.p_b_title);
			holder.p_b_desp = (TextView) convertView.findViewById(R.id.p_b_desp);
			
			holder.banji_layout = (RelativeLayout) convertView.findViewById(R.id.banji_layout);
			holder.school_layout = (RelativeLayout) convertView.findViewById(R.id.school_layout);
			
			convertView.setTag(holder);
		}else{
			holder = (PSchoolHolder)convertView.getTag();
		}
		if (schoolInfo.get(position).getGroupType() == KEGroup.SCHOOL_GROUP) {
			// 学校的
			holder.banji_layout.setVisibility(View.GONE);
			holder.school_layout.setVisibility(View.VISIBLE);
			holder.p_title.setText(schoolInfo.get(position).getName());
			holder.p_desp.setText(schoolInfo.get(position).getNotice());

			final ImageView image_shouye_face = holder.p_school;
			// Removing and then adding the view keeps at most one entry per ImageView while
			// marking it as current. The URL tag set next is what setIcon compares, so an earlier
			// request made for a reused view no longer matches.
			tempshouye_face.remove(image_shouye_face);
			tempshouye_face.add(image_shouye_face);

			final String face_url = schoolInfo.get(position).getSmallImg();
			image_shouye_face.setTag(face_url);
			if(type!=0){
				Bitmap bmp_face = async.loadImageBmp(11,face_url,
						new AsyncImageLoad.ImageCallBack() {
							@Override
							public void loadImage(Bitmap bmp, String imageUrl) {
								setIcon(schoolInfo.get(position).getGroupType(), image_shouye_face, face_url,
										bmp, tempshouye_face);
							}
						});
				
				// A null result shows the placeholder for now. If the callback later delivers a
				// bitmap, setIcon replaces the placeholder as long as the view is still current.
				if (bmp_face == null)
					setIcon(schoolInfo.get(position).getGroupType(), image_shouye_face, face_url , null,
							tempshouye_face);
				else
					setIcon(schoolInfo.get(position).getGroupType(), image_shouye_face, face_url, bmp_face,
							tempshouye_face);
			}
			
		} else {
			// 班级的
			holder.banji_layout.setVisibility(View.VISIBLE);
			holder.school_layout.setVisibility(View.GONE);
			holder.p_b_title.setText(schoolInfo.get(position).getName());
			holder.p_b_desp.setText(schoolInfo.get(position).getDescription());

			final ImageView image_shouye_face = holder.p_banji;
			// Same bookkeeping as in the school branch, here applied to the class image view.
			tempshouye_face.remove(image_shouye_face);
			tempshouye_face.add(image_shouye_face);

			final String face_url = schoolInfo.get(position).getSmallImg();
			image_shouye_face.setTag(face_url);
			if(type!=0){
				Bitmap bmp_face = async.loadImageBmp(11,face_url,
						new AsyncImageLoad.ImageCallBack() {
							@Override
							public void loadImage(Bitmap bmp, String imageUrl) {
								setIcon(schoolInfo.get(position).getGroupType(), image_shouye_face, face_url,
										bmp, tempshouye_face);
							}
						});
				
				if (bmp_face == null)
					setIcon(schoolInfo.get(position).getGroupType(), image_shouye_face, face_url , null,
							tempshouye_face);
				else
					setIcon(schoolInfo.get(position).getGroupType(), image_shouye_face, face_url, bmp_face,
							tempshouye_face);
			}
			
		}
		return convertView;
	}

	/**
	 * The type parameter is the group type, not the adapter's type field. A value of 2 selects the
	 * school placeholder; any other value selects the class placeholder, which also plays a 500 ms
	 * animation the first time a given tag is shown. For example, an unloaded class image animates
	 * once, and when scrolled back into view it shows without animation because its URL is already
	 * in displayedImages.
	 */
	public void setIcon(int type,ImageView imageview, String tag, Bitmap bmp,
			ArrayList<ImageView> souce) {
		if (souce.contains(imageview)) {
			if (imageview.getTag().toString().equals(tag)) {
				if (bmp == null) 
				{
					if(type == 2)
					{
						imageview.setImageResource(R.drawable.school_weijiazai);
					}
					else
					{
						imageview.setImageResource(R.drawable.banji_weijiazai);
						if(!displayedImages.contains(tag)) 
						{
		                    Tool.adapter_animate(imageview, 500);
		                    displayedImages.add(tag);
		                }
					}
					
				}
				else{
					imageview.setImageBitmap(bmp);
				}
			}
		}
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		PSchoolHolder ui = (PSchoolHolder)view.getTag();
		tempshouye_face.remove(ui.p_school);
	}

}
