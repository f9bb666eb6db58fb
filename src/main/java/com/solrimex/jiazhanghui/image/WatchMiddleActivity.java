/*
 * Pages through the medium-size images of a post in a ScrollLayout and lets the user save the
 * current image, forward the post, or open the full-size viewer. imageUrl holds three URLs per
 * image, and this screen always uses the middle one, at index i*3+1. The image count is
 * imageUrl.size()/3. sourcePos is the 1-based current page, updated by the page listener and read
 * by both the save button and the tap-to-open handler. Images load through AsyncSingleImageLoad
 * under the shouye key, and onDestroy passes getShouye() to Tool.cleanBitmap.
 */
package com.solrimex.jiazhanghui.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.ScrollLayout;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.Tool;

import java.io.File;
import java.util.ArrayList;

public class WatchMiddleActivity extends BaseActivity {

	// 显示中图
	ScrollLayout shouye_show_detail_viewgroup = null;

	// 当前查看的图片在总的图片里的位置
	TextView shouye_show_detail_text = null;

	// 返回按钮
	TextView shouye_show_detail_fanhui = null;

	// 转发
	ImageView shouye_show_detail_kantu_zhuanfa = null;

	// 下载
	ImageView shouye_show_detail_kantu_xiazai = null;
	
	Tool tool = null;
	
	//图片地址
	ArrayList<String> imageUrl = null;
	
	//显示位置
	int sourcePos = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.show_middle_view);
		this.tool = new Tool();

		// Entries past the last full triple are ignored by the integer division; for example, 7
		// URLs give 2 pages.
		imageUrl = getIntent().getExtras().getStringArrayList("imageUrl");
		init();

	}

	public void init() {
		shouye_show_detail_viewgroup = (ScrollLayout) findViewById(R.id.shouye_show_detail_viewgroup);
		shouye_show_detail_viewgroup
				.setOnPageChangeListener(new ScrollLayout.PageChangeListener() {

					@Override
					public void getPos(int pos) {
						// pos is treated as 1-based, matching the initial "1/N" label; for
						// example, 9 URLs give labels 1/3 through 3/3.
						shouye_show_detail_text.setText(pos + "/"
								+ imageUrl.size() / 3);
						sourcePos = pos;
					}

				});
		addGroupView();

		shouye_show_detail_text = (TextView) findViewById(R.id.shouye_show_detail_text);
		shouye_show_detail_text.setText("1" + "/" + imageUrl.size() / 3);

		// 返回
		shouye_show_detail_fanhui = (TextView) findViewById(R.id.shouye_show_detail_fanhui);
		shouye_show_detail_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WatchMiddleActivity.this.finish();
			}

		});

		// 点击转发
		shouye_show_detail_kantu_zhuanfa = (ImageView) findViewById(R.id.shouye_show_detail_kantu_zhuanfa);
		shouye_show_detail_kantu_zhuanfa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Intent_faTie = new Intent();
				Intent_faTie.setClass(WatchMiddleActivity.this,
						FaTieActivity.class);
				Bundle Bundle_faTie = new Bundle();
				// Forwards the forwardTopicId extra this activity was started with, and marks the
				// launch as coming from a forward with from=zf.
				Bundle_faTie.putString("forwardTopicId", getIntent().getExtras()
						.getString("forwardTopicId"));
				// 从转发中启动
				Bundle_faTie.putString("from", "zf");
				Intent_faTie.putExtras(Bundle_faTie);
				WatchMiddleActivity.this.startActivity(Intent_faTie);
			}

		});

		// 下载
		shouye_show_detail_kantu_xiazai = (ImageView) findViewById(R.id.shouye_show_detail_kantu_xiazai);
		shouye_show_detail_kantu_xiazai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomToast("正在保存");
				// Converts the 1-based page to the middle URL of its triple: page 2 gives index
				// (2-1)*3+1 = 4.
				String url_ = imageUrl.get((sourcePos-1)*3 + 1);
				// The cache path is the temp folder plus the URL's last path segment, so two URLs
				// ending in the same file name map to one file.
				String url = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/jiazhanghui/temp/"
						+ url_
								.substring(url_.lastIndexOf("/") + 1,
										url_.length());
				File f_ = new File(url);
				// A URL still listed in Tool.downloadMapInfo is being downloaded, and its file may
				// be incomplete. It is therefore fetched again rather than copied.
				if (!f_.exists() || Tool.downloadMapInfo.containsKey(url_)) { // 文件不存在，直接下载
					tool.downloadOfflinePic(url_,
							"");

				} else { // 文件存在，复制一份
					// Copies the cached file into download_pic under the same file name.
					tool
							.copyPic(
									f_,
									Environment.getExternalStorageDirectory()
											.getPath()
											+ "/jiazhanghui/download_pic/"
											+ url_
													.substring(
															url_
																	.lastIndexOf("/") + 1,
															url_.length()));
				}
				showCustomToast("保存成功");
			}

		});

	}

	/**
	 * 加载滑动图片
	 */
	public void addGroupView() {
		// Builds one page per triple. Each page stacks the image and a centered ProgressBar in a
		// RelativeLayout, and both use the same centering params.
		for (int i = 0; i < imageUrl.size()/3; i++) {
			RelativeLayout relativeLayout_content = new RelativeLayout(this);
			ViewGroup.LayoutParams p_layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			final ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.preview_card_pic_loading);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_srouce = new Intent();
					intent_srouce.setClass(WatchMiddleActivity.this,
							WatchSourceActivity_New.class);
					Bundle srouceBundle = new Bundle();
					// The viewer gets a 0-based index (sourcePos - 1) together with the whole URL
					// list.
					srouceBundle.putInt("sourcePos", sourcePos - 1);
					srouceBundle.putStringArrayList("sourceUrl", imageUrl);
					intent_srouce.putExtras(srouceBundle);
					WatchMiddleActivity.this.startActivity(intent_srouce);
					// Finishing here makes the full-size viewer replace this screen instead of
					// stacking on top of it.
					WatchMiddleActivity.this.finish();
				}
				
			});
			final ProgressBar pb = new ProgressBar(this);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			relativeLayout_content.addView(img, p);
			relativeLayout_content.addView(pb, p);

			shouye_show_detail_viewgroup.addView(relativeLayout_content,
					p_layout);
			AsyncSingleImageLoad.getInstance(this).loadImageBmp(imageUrl.get(i*3+1),
					new AsyncSingleImageLoad.SingleImageCallBack() {

						@Override
						public void loadImage(Bitmap bmp) {
							// Swaps the loading placeholder for the loaded bitmap and hides that
							// page's spinner.
							img.setImageBitmap(bmp);
							pb.setVisibility(View.GONE);
						}

					}, "shouye");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps held in the loader's shouye group when the screen closes.
		tool.cleanBitmap(AsyncSingleImageLoad.getInstance(this).getShouye());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics calls in onResume and onPause are made in pairs so page time is measured.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
