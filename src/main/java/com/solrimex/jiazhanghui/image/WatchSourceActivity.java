/*
 * Full-size image viewer that shows one image at a time from a list of URL triples, using the
 * third URL of each triple. init builds one inflated page per image inside show_touchview and
 * hides all but the page at pos; the left and right arrows then swap which child is visible. An
 * image is decoded from the temp cache when its file exists and is not listed in
 * Tool.downloadMapInfo. Otherwise downloadFile fetches it on a worker thread and reports progress
 * to a Handler. Decoded originals are kept in source_bmp so onDestroy can release them.
 */
package com.solrimex.jiazhanghui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.HVScrollView;
import com.solrimex.jiazhanghui.util.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WatchSourceActivity extends BaseActivity {

	// 返回
	TextView show_source_fanhui = null;

	// 保存
	TextView show_source_bc = null;

	// 向左看图
	ImageView kantu_left = null;

	// 向右看图
	ImageView kantu_right = null;

	// 看图层
	RelativeLayout show_touchview = null;

	// 看图总布局
	RelativeLayout show_kantu = null;

	// url长度是中图3倍
	ArrayList<String> urls = null;
	
	//保存原有的bmp
	ArrayList<Bitmap> source_bmp = null;

	// 中图总数
	int totalNum = 0;

	// 当前显示位置
	int pos = 0;
	
	Tool tool = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.show_source_view);
		
		tool = new Tool();

		source_bmp = new ArrayList<Bitmap>();
		
		urls = getIntent().getExtras().getStringArrayList("sourceUrl");
		totalNum = urls.size() / 3;
		// This is a 0-based page index. Bundle.getInt returns 0 when the extra is missing, which
		// opens the first image.
		pos = getIntent().getExtras().getInt("sourcePos");
		init();
	}

	public void init() {

		show_touchview = (RelativeLayout) findViewById(R.id.show_touchview);
		show_kantu = (RelativeLayout) findViewById(R.id.show_kantu);

		kantu_left = (ImageView) findViewById(R.id.kantu_left);
		kantu_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moving left always leaves a page to the right, so the right arrow is shown again
				// first.
				kantu_right.setEnabled(true);
				kantu_right.setVisibility(View.VISIBLE);

				if (pos > 0) {
					// Pages are added to show_touchview in URL order, so pos is also the child
					// index.
					show_touchview.getChildAt(pos).setVisibility(View.GONE);
					pos--;
					show_touchview.getChildAt(pos).setVisibility(
							View.VISIBLE);
					if (pos == 0) { // 到最左边边了
						kantu_left.setVisibility(View.GONE);
						kantu_left.setEnabled(false);
					}
				}
			}

		});

		kantu_right = (ImageView) findViewById(R.id.kantu_right);
		kantu_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				kantu_left.setEnabled(true);
				kantu_left.setVisibility(View.VISIBLE);

				if (pos < urls.size() / 3) {
					show_touchview.getChildAt(pos).setVisibility(View.GONE);
					pos++;
					show_touchview.getChildAt(pos).setVisibility(
							View.VISIBLE);
					// Hides the right arrow on reaching the last index; for example, with 3 images
					// it hides at pos 2.
					if (pos == (urls.size() / 3) - 1) { // 到最右边了
						kantu_right.setVisibility(View.GONE);
						kantu_right.setEnabled(false);
					}		
				}
			}

		});

		// The right arrow shows only when there is more than one image and pos is not the last
		// index. For example, 3 images with pos 2 hide it, while pos 0 shows it.
		if (((urls.size() / 3 > 1) && (urls.size()/3 - 1 != pos))) {
			kantu_right.setEnabled(true);
			kantu_right.setVisibility(View.VISIBLE);
		} else {
			kantu_right.setEnabled(false);
			kantu_right.setVisibility(View.GONE);
		}

		// The left arrow shows for any page after the first.
		if (pos != 0) {
			kantu_left.setEnabled(true);
			kantu_left.setVisibility(View.VISIBLE);
		} else {
			kantu_left.setVisibility(View.GONE);
			kantu_left.setEnabled(false);
		}

		// 生成原图显示层
		for (int i = 0; i < urls.size() / 3; i++) {

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);

			View v = LayoutInflater.from(this).inflate(
					R.layout.touchview_layout, null);

			final ImageView show_source_image1 = (ImageView) v.findViewById(R.id.show_source_image1);

			final ImageView show_source_image2 = (ImageView) v.findViewById(R.id.show_source_image2);

			final ProgressBar load_pb = (ProgressBar) v.findViewById(R.id.load_pb);

			final RelativeLayout parentLayout = (RelativeLayout) v
					.findViewById(R.id.parentLayout);
			
			final ScrollView parentLayout1 = (ScrollView) v
					.findViewById(R.id.parentLayout1);
			
			final HVScrollView parentLayout2 = (HVScrollView) v
					.findViewById(R.id.parentLayout2);

			// Index i*3+2 selects the third URL of triple i, which is the one this viewer displays
			// and saves.
			String url_ = urls.get(i * 3 + 2);
			String url = Environment.getExternalStorageDirectory().getPath()
					+ "/jiazhanghui/temp/"
					+ url_.substring(url_.lastIndexOf("/") + 1, url_.length());
			File f_ = new File(url);
			// An entry in downloadMapInfo means another download of this URL is in progress and
			// the file may be partial. In that case the page starts its own download instead of
			// decoding the file.
			if (!f_.exists() || Tool.downloadMapInfo.containsKey(url_)) {
				downloadFile(url_, load_pb, show_source_image1, show_source_image2, parentLayout, parentLayout1, parentLayout2);
			} else { // 文件存在，则不需要重新下载图片
				parentLayout.setVisibility(View.VISIBLE);
				load_pb.setVisibility(View.GONE);
				Bitmap bmp = BitmapFactory.decodeFile(url);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Scales to the screen width while keeping the aspect ratio: a 540-px-wide image
				// on a 1080-px screen gets scale 2.0, so both sides double.
				float scale = ((float) dm.widthPixels) / bmp.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp
						.getHeight(), matrix, true);
				// Chooses the view by the unscaled height. Images taller than the screen go to
				// show_source_image2 with ScrollView parentLayout1 hidden; others go to
				// show_source_image1 with HVScrollView parentLayout2 hidden.
				if (bmp.getHeight() > dm.heightPixels) {
					show_source_image2.setImageBitmap(newBmp);
					parentLayout1.setVisibility(View.GONE);
				} else {
					show_source_image1.setImageBitmap(newBmp);
					parentLayout2.setVisibility(View.GONE);
				}
				
				//原始图片
				source_bmp.add(bmp);

			}

			// Only the page at pos starts visible; the arrows reveal the others.
			if (pos != i) {
				v.setVisibility(View.GONE);
			}

			show_touchview.addView(v, p);
		}

		// 返回
		show_source_fanhui = (TextView) findViewById(R.id.show_source_fanhui);
		show_source_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WatchSourceActivity.this.finish();
			}

		});

		// 点击保存
		show_source_bc = (TextView) findViewById(R.id.show_source_bc);
		show_source_bc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomToast("正在保存");
				// Saves the full-size image of the visible page; for example, pos 1 gives index
				// 1*3+2 = 5.
				String url_ = urls.get(pos * 3 + 2);
				String url = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/jiazhanghui/temp/"
						+ url_
								.substring(url_.lastIndexOf("/") + 1,
										url_.length());
				File f_ = new File(url);
				// Follows the same rule as page building: a file whose download is still listed as
				// running is fetched again rather than copied.
				if (!f_.exists() || Tool.downloadMapInfo.containsKey(url_)) { // 文件不存在，直接下载
					tool.downloadOfflinePic(url_, "");

				} else { // 文件存在，复制一份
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
	 * 下载图片
	 * 
	 */
	public void downloadFile(final String url_, final ProgressBar load_pb,
			final ImageView show_source_image1,
			final ImageView show_source_image2,
			final RelativeLayout parentLayout,
			final ScrollView parentLayout1,
			final HVScrollView parentLayout2) {

		// The handler runs on the thread that called init, the UI thread from onCreate. msg.what
		// carries a progress percentage, or 100 as the end signal. msg.obj holds the saved file
		// path only on success, so on failure the spinner is hidden and the page stays empty. Both
		// the layout choice and the width scaling match the cached-file branch in init.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				load_pb.setProgress(msg.what);
				if (msg.what == 100) {
					load_pb.setVisibility(View.GONE);
					parentLayout.setVisibility(View.VISIBLE);
					if (msg.obj != null) {
						Bitmap bmp = BitmapFactory.decodeFile(msg.obj
								.toString());
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						if (bmp != null) {
							float scale = ((float) dm.widthPixels) / bmp.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
									bmp.getHeight(), matrix, true);
							if (bmp.getHeight() > dm.heightPixels) {
								show_source_image2.setImageBitmap(newBmp);
								parentLayout1.setVisibility(View.GONE);
							} else {
								show_source_image1.setImageBitmap(newBmp);
								parentLayout2.setVisibility(View.GONE);
							}
							
							source_bmp.add(bmp);
						}
					}
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					// Marks the URL as downloading so that init and the save button will not treat
					// a partial temp file as complete. Each outcome handled below removes the
					// entry.
					Tool.downloadMapInfo.put(url_,0);
					URL url = new URL(url_);
					// This connection is used only for the content length behind the percentage.
					// The bytes themselves come from the separate HttpGet request.
					URLConnection conn = url.openConnection();
					int total = conn.getContentLength();
					HttpGet httpRequest = new HttpGet(url_);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						InputStream in = httpResponse.getEntity().getContent();
						bis = new BufferedInputStream(in);
						String filePath = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/jiazhanghui/temp/"
								+ url_
										.substring(
												url_.lastIndexOf("/") + 1,
												url_.length());
						file = new File(filePath);
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						bos = new BufferedOutputStream(fos);
						int length = 0;
						byte[] byte_ = new byte[4096];
						int loadNum = 0;
						int downloadPercent = 0;
						while ((length = bis.read(byte_)) != -1) {
							loadNum += length;
							// Computes progress as an integer percentage; for example, 40,960 of
							// 200,000 bytes gives 20.
							int percent = loadNum * 100 / total;
							// A message is posted only when progress has risen more than 10 points
							// since the last one, so only a handful of progress messages reach the
							// UI.
							if (percent - downloadPercent > 10) {
								downloadPercent = percent;
								Message m = new Message();
								m.what = downloadPercent;
								handler.sendMessage(m);
							}
							bos.write(byte_, 0, length);
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						bis.close();
						in.close();
						Message m = new Message();
						m.what = 100;
						m.obj = file.getPath();
						// The file path in obj lets the handler decode the new file and fill the
						// page.
						handler.sendMessage(m);
						Tool.downloadMapInfo.remove(url_);
					} else {
						// 下载失败: 清除下载信息, 进度条结束
						Tool.downloadMapInfo.remove(url_);
						handler.sendEmptyMessage(100);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Tool.downloadMapInfo.remove(url_);
					handler.sendEmptyMessage(100);
				} catch (IOException e) {
					e.printStackTrace();
					// 删除不完整的文件, 下次打开时重新下载
					Tool.downloadMapInfo.remove(url_);
					if (file != null && file.exists()) {
						file.delete();
					}
					handler.sendEmptyMessage(100);
				} finally {
					// The buffered streams are closed again on every path. bos and bis are still
					// null if the failure happened before the 200 check.
					try {
						if (bos != null) {
							bos.close();
						}
						if (bis != null) {
							bis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the original bitmaps collected from both the cached and the downloaded
		// branches.
		tool.cleanBitmap(source_bmp);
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
