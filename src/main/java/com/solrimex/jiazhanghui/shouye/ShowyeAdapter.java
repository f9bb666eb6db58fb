/*
 * Builds each row of a topic list from a holder of row views. It fills in the poster's face, the
 * first picture of the topic and of any forwarded topic, the HTML content, the time, the client
 * description and the counts. Pictures come from AsyncImageLoad, which may return a bitmap at once
 * or call back later, and every result goes through setIcon. setIcon only draws if the target view
 * is still in one of three tracking lists and still tagged with the same url: getView adds views
 * to those lists, and onMovedToScrapHeap takes them out when a row is recycled. The user field is
 * shared across rows: for some fromType values each row replaces it with its topic's user,
 * otherwise the constructor's user is shown on every row.
 */
package com.solrimex.jiazhanghui.shouye;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.image.WatchSourceActivity;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.ShouyeTagHandler;
import com.solrimex.jiazhanghui.util.Tool;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public class ShowyeAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

	/**
	 * Urls whose bitmap has already been shown once; setIcon plays the fade-in only for urls not
	 * yet in it.
	 */
	LinkedList<String> displayedImages = new LinkedList<String>();
	ArrayList<KETopic> keTopic = null;
	/**
	 * Selects per-row behaviour: 3 hides the face; 0, 9, 12, 14, 18, 22 and 24 take the user from
	 * each topic; 12 and 14 show the forward count; it also sets the loader's first argument.
	 */
	int fromType = 0;
	User user = null;
	Context context = null;
	/**
	 * Views waiting for main-post pictures, forwarded pictures and faces; setIcon only draws into
	 * a view that is still listed here.
	 */
	ArrayList<ImageView> tempImages_souce = null;
	ArrayList<ImageView> tempImages_zf = null;
	ArrayList<ImageView> tempshouye_face = null;
	AsyncImageLoad async = null;
	Tool tool = null;
	ShouyeTagHandler tagHandler = null;

	public ShowyeAdapter(ArrayList<KETopic> keTopic, Context context, int fromType, User user) {
		this.keTopic = keTopic;
		this.context = context;
		this.fromType = fromType;
		this.user = user;
		async = AsyncImageLoad.getInstance(context);
		tool = new Tool();
		tagHandler = new ShouyeTagHandler(context);
		tempImages_souce = new ArrayList<ImageView>();
		tempImages_zf = new ArrayList<ImageView>();
		tempshouye_face = new ArrayList<ImageView>();
	}

	@Override
	public int getCount() {
		return keTopic.size();
	}

	@Override
	public Object getItem(int position) {
		return keTopic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The holder is created with each newly inflated row and stored as its tag, so a recycled
		// convertView gives the same holder back, which onMovedToScrapHeap also relies on.
		ShowyeAdapterUI holder = null;
		if (convertView == null) {
			holder = new ShowyeAdapterUI();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shouye, null);
			convertView.setTag(holder);
		} else {
			holder = (ShowyeAdapterUI) convertView.getTag();
		}
		/** 顶部头像布局 */
		holder.face_layout = (RelativeLayout) convertView.findViewById(R.id.face_layout);
		/** 顶部头像 */
		holder.shouye_face = (ImageView) convertView.findViewById(R.id.shouye_face);
		holder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
		final ImageView image_shouye_face = holder.shouye_face;
		/** fromType 为 3 时隐藏头像,并重新设置左边距 */
		if (fromType == 3) {
			holder.face_layout.setVisibility(View.GONE);
			LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) holder.content_layout.getLayoutParams();
			parameter.leftMargin = 15;
		}
		// Removing before adding keeps each view listed once when the same row view is bound
		// again.
		tempshouye_face.remove(image_shouye_face);
		tempshouye_face.add(image_shouye_face);
		/** 设置头像对应的用户 */
		if (fromType == 0 || fromType == 9 || fromType == 12
				|| fromType == 14 || fromType == 18
				|| fromType == 22 || fromType == 24) {
			// This writes the shared field, so the title, the client description and the face url
			// below all read this row's user.
			user = keTopic.get(position).getUser();
		}
		holder.shouye_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ZiliaoActivity.class);
				Bundle bundle = new Bundle();
				if (fromType == 0 || fromType == 9
						|| fromType == 12 || fromType == 14
						|| fromType == 18 || fromType == 22
						|| fromType == 24) {
					// The row's user is read again at click time because by then the field may
					// hold another row's user.
					user = keTopic.get(position).getUser();
				}
				bundle.putString("uid", user.getId());
				intent.putExtras(bundle);
				MainActivity.set(R.anim.enter_right, R.anim.exit_left);
				context.startActivity(intent);
			}
		});

		final String face_url = user.getSmallImg();
		// The tag is set before the load so setIcon can tell whether the view still wants this url
		// when the callback arrives.
		image_shouye_face.setTag(face_url);
		// Faces pass fromType + 1 to the loader, while post and forwarded pictures pass fromType
		// itself.
		final int bitmapSeq = fromType + 1;
		Bitmap bmp_face = async.loadImageBmp(bitmapSeq, face_url, new AsyncImageLoad.ImageCallBack() {

			@Override
			public void loadImage(Bitmap bmp, String imageUrl) {
				setIcon(1, image_shouye_face, face_url, bmp, tempshouye_face);
			}
		});

		// On a miss the placeholder is drawn now and the callback fills in the bitmap later; both
		// branches call setIcon and differ only in the bitmap.
		if (bmp_face == null) {
			setIcon(1, image_shouye_face, face_url, null, tempshouye_face);
		} else {
			setIcon(1, image_shouye_face, face_url, bmp_face, tempshouye_face);
		}

		/** 图片个数图标 */
		holder.shouye_picnum_pic = (ImageView) convertView.findViewById(R.id.shouye_picnum_pic);
		/** 图片个数 */
		holder.shouye_picnum = (TextView) convertView.findViewById(R.id.shouye_picnum);
		/** 主帖图 */
		holder.shouye_pic = (ImageView) convertView.findViewById(R.id.shouye_pic);

		final ImageView image_shouye_pic = holder.shouye_pic;
		/** 添加主帖图片 */
		tempImages_souce.remove(image_shouye_pic);
		tempImages_souce.add(image_shouye_pic);

		final ArrayList<String> imageUrls = keTopic.get(position).getImageUrls();

		if (imageUrls.size() != 0) {
			holder.shouye_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					watchSource(keTopic.get(position).getImageUrls(), 0);
				}
			});
			// The counter shows the url count divided by three: 6 urls show "2", while 3, 4 or 5
			// urls give 1 and hide the counter.
			if (imageUrls.size() / 3 == 1) {
				holder.shouye_picnum_pic.setVisibility(View.GONE);
				holder.shouye_picnum.setVisibility(View.GONE);
			} else {
				holder.shouye_picnum_pic.setVisibility(View.VISIBLE);
				holder.shouye_picnum.setText((imageUrls.size() / 3) + "");
				holder.shouye_picnum.setVisibility(View.VISIBLE);
			}
			/** 显示的时候才加载图片 */
			holder.shouye_pic.setVisibility(View.VISIBLE);
			// Only the first url is loaded into the row; a click opens the viewer with the whole
			// list, starting at index 0.
			final String url = keTopic.get(position).getImageUrls().get(0);
			image_shouye_pic.setTag(url);
			Bitmap bmp = async.loadImageBmp((fromType + 0), url, new AsyncImageLoad.ImageCallBack() {

				@Override
				public void loadImage(Bitmap bmp, String imageUrl) {
					setIcon(2, image_shouye_pic, url, bmp, tempImages_souce);
				}
			});
			if (bmp == null) {
				setIcon(2, image_shouye_pic, url, null, tempImages_souce);
			} else {
				setIcon(2, image_shouye_pic, url, bmp, tempImages_souce);
			}
		} else {
			// Without pictures the counter is reset to "0" and hidden, because a recycled row may
			// still show an earlier value.
			holder.shouye_pic.setVisibility(View.GONE);
			holder.shouye_picnum.setText("0");
			holder.shouye_picnum_pic.setVisibility(View.GONE);
			holder.shouye_picnum.setVisibility(View.GONE);
		}
		/** 转发布局 */
		holder.shouye_zf_shouye_layout = (LinearLayout) convertView.findViewById(R.id.shouye_zf_shouye_layout);
		/** 转发时有转发原图 */
		holder.shouye_zf_pic = (ImageView) convertView.findViewById(R.id.shouye_zf_pic);
		/** 转发的内容 */
		holder.shouye_zf_shouye_content = (TextView) convertView.findViewById(R.id.shouye_zf_shouye_content);
		if (keTopic.get(position).getForwardTopic() == null) {
			holder.shouye_zf_shouye_layout.setVisibility(View.GONE);
		} else {
			holder.shouye_zf_shouye_layout.setVisibility(View.VISIBLE);

			// The login name is wrapped in an <at> tag that the shared tag handler renders,
			// followed by the forwarded content.
			String content_zf = "@<at>" + keTopic.get(position).getForwardTopic().getUser().getLoginName() + "</at>：" + keTopic.get(position).getForwardTopic().getContent();
			holder.shouye_zf_shouye_content.setText(Html.fromHtml(content_zf, null, tagHandler));
			final ArrayList<String> imageUrls_zf = keTopic.get(position).getForwardTopic().getImageUrls();

			if (imageUrls_zf.size() != 0) {
				holder.shouye_zf_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						watchSource(keTopic.get(position).getForwardTopic().getImageUrls(), 0);
					}
				});

				// Forwarded pictures drive the same counter as the main post, so when both have
				// pictures the forwarded count is the one shown.
				if (imageUrls_zf.size() / 3 == 1) {
					holder.shouye_picnum_pic.setVisibility(View.GONE);
					holder.shouye_picnum.setVisibility(View.GONE);
				} else {
					holder.shouye_picnum_pic.setVisibility(View.VISIBLE);
					holder.shouye_picnum.setText((imageUrls_zf.size() / 3) + "");
					holder.shouye_picnum.setVisibility(View.VISIBLE);
				}
				/** 显示的时候才加载图片 */
				holder.shouye_zf_pic.setVisibility(View.VISIBLE);
				final ImageView image_shouye_zf_pic = holder.shouye_zf_pic;
				// The forwarded picture view is registered here only when a forwarded picture is
				// about to be loaded into it.
				tempImages_zf.remove(image_shouye_zf_pic);
				tempImages_zf.add(image_shouye_zf_pic);
				final String url_zf = keTopic.get(position).getForwardTopic().getImageUrls().get(0);
				image_shouye_zf_pic.setTag(url_zf);
				Bitmap bmp_zf = async.loadImageBmp((fromType + 0), url_zf, new AsyncImageLoad.ImageCallBack() {

					@Override
					public void loadImage(Bitmap bmp, String imageUrl) {
						setIcon(2, image_shouye_zf_pic, url_zf, bmp, tempImages_zf);
					}
				});
				if (bmp_zf == null) {
					setIcon(2, image_shouye_zf_pic, url_zf, null, tempImages_zf);
				} else {
					setIcon(2, image_shouye_zf_pic, url_zf, bmp_zf, tempImages_zf);
				}
			} else {
				holder.shouye_zf_pic.setVisibility(View.GONE);
				// The counter stays with the main post's pictures when it has any.
				if (imageUrls.size() == 0) {
					holder.shouye_picnum.setText("0");
					holder.shouye_picnum_pic.setVisibility(View.GONE);
					holder.shouye_picnum.setVisibility(View.GONE);
				}
			}
		}
		/** 显示帖子内容 */
		holder.shouye_content = (TextView) convertView.findViewById(R.id.shouye_content);
		// Every img tag in the content becomes the launcher icon at 20 by 20 pixels instead of a
		// fetched image.
		holder.shouye_content.setText(Html.fromHtml(keTopic.get(position).getContent(), new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
				drawable.setBounds(0, 0, 20, 20);
				return drawable;
			}
		}, new ShouyeTagHandler(context)));
		/** 帖子创建者的登录名 */
		holder.shouye_title = (TextView) convertView.findViewById(R.id.shouye_title);
		holder.shouye_title.setText(user.getLoginName());
		/** 有无图片转发 */
		holder.shouye_hasPic = (ImageView) convertView.findViewById(R.id.shouye_hasPic);
		// The marker shows when the main post or the forwarded post has at least one picture;
		// INVISIBLE keeps its space in the layout.
		if (keTopic.get(position).getImageUrls().size() == 0 && (keTopic.get(position).getForwardTopic() == null || keTopic.get(position).getForwardTopic().getImageUrls().size() == 0)) {
			holder.shouye_hasPic.setVisibility(View.INVISIBLE);
		} else {
			holder.shouye_hasPic.setVisibility(View.VISIBLE);
		}
		/** 创建时间 */
		holder.shouye_time = (TextView) convertView.findViewById(R.id.shouye_time);
		holder.shouye_time.setText(tool.getShouyeAdapterTime(keTopic.get(position).getPublishDate(), "ketopic"));
		/** 客户端类型 */
		holder.shouye_comeFrom = (TextView) convertView.findViewById(R.id.shouye_comeFrom);
		// User type 2 reads its client description from a different field.
		if (user.getUserType() == 2) {
			holder.shouye_comeFrom.setText(user.getTcomefromDesc());
		} else {
			holder.shouye_comeFrom.setText(user.getComefromDesc());
		}
		/** 转发图标 */
		holder.shouye_zhuafa_pic = (ImageView) convertView.findViewById(R.id.shouye_zhuafa_pic);
		/** 帖子转发数 */
		holder.shouye_zhuafa = (TextView) convertView.findViewById(R.id.shouye_zhuafa);
		if (fromType == 12 || fromType == 14) {
			holder.shouye_zhuafa.setText(keTopic.get(position).getForwardCount() + "");
			holder.shouye_zhuafa.setVisibility(View.VISIBLE);
			holder.shouye_zhuafa_pic.setVisibility(View.VISIBLE);
		} else {
			holder.shouye_zhuafa.setVisibility(View.GONE);
			holder.shouye_zhuafa_pic.setVisibility(View.GONE);
		}
		/** 帖子评论数 */
		holder.shouye_pinglun = (TextView) convertView.findViewById(R.id.shouye_pinglun);
		holder.shouye_pinglun.setText(keTopic.get(position).getCommentCount() + "");
		return convertView;
	}

	/**
	 * 从数组中取出控件，参数传进图片地址和BitMap
	 */
	public void setIcon(int type, ImageView imageview, String tag, Bitmap bmp, ArrayList<ImageView> souce) {
		// Both checks must hold: the view is still tracked, so not scrapped, and its tag still
		// equals this url, so a view rebound to another row ignores the old load. A null bitmap
		// draws the loading picture for type 2 and the default portrait otherwise.
		if (souce.contains(imageview) && imageview.getTag().toString().equals(tag)) {
			if (bmp == null) {
				if (type == 2) {
					imageview.setImageResource(R.drawable.preview_card_pic_loading);
				} else {
					imageview.setImageResource(R.drawable.portrait_normal);
				}
			} else {
				imageview.setImageBitmap(bmp);
				// The 500 ms fade-in runs once per url; later rebinds of the same url set the
				// bitmap without animation.
				if (!displayedImages.contains(tag)) {
					Tool.adapter_animate(imageview, 500);
					displayedImages.add(tag);
				}
			}
		}
	}

	/**
	 * 查看图片原图
	 */
	public void watchSource(ArrayList<String> urls, int pos) {
		Intent intent = new Intent();
		intent.setClass(context, WatchSourceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sourcePos", pos);
		// The viewer receives the url list under "sourceUrl" and the start index under
		// "sourcePos".
		bundle.putStringArrayList("sourceUrl", urls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 视图被回收时，从列表中移除对应的控件 */
	@Override
	public void onMovedToScrapHeap(View view) {
		// Called for each row the list moves to its scrap heap; untracking its three image views
		// stops pending loads from drawing into them.
		ShowyeAdapterUI holder = (ShowyeAdapterUI) view.getTag();
		tempImages_souce.remove(holder.shouye_pic);
		tempImages_zf.remove(holder.shouye_zf_pic);
		tempshouye_face.remove(holder.shouye_face);
	}

}
