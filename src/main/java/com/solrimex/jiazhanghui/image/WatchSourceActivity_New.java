/*
 * Shows full-size pictures in a swipeable gallery and saves the current one to external storage.
 * onCreate takes every third entry of the passed string list as the picture URLs, and init wires
 * the gallery to PhotosGalleryAdapter. getView serves each picture from the url_bmp cache, from a
 * file already in the temp folder, or through downloadFile. downloadFile's worker thread writes
 * the file and posts its path to a main-thread Handler, which decodes, scales and caches the
 * picture. A null value in url_bmp marks a pending download, and bmp_recy gathers bitmaps so
 * onDestroy can pass them to tool.cleanBitmap.
 */
package com.solrimex.jiazhanghui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.customview.PhotosGallery;
import com.solrimex.jiazhanghui.customview.PhotosImageView;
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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 显示原图界面 可以滑动显示相邻图片 可以保存到sd卡
 * */
public class WatchSourceActivity_New extends BaseActivity {

	// 屏幕宽度
	public static int mScreenWidth = 0;
	// 屏幕高度
	public static int mScreenHeight = 0;

	TextView show_source_fanhui = null;
	TextView show_source_bc = null;
	RelativeLayout detail_layout = null;
	PhotosGallery photosdetail_gallery = null;
	PhotosGalleryAdapter adapter = null;
	ProgressBar photosdetail_pb = null;

	/**
	 * Picture URLs in gallery order; an index here equals the adapter position and the value kept
	 * in pos.
	 */
	ArrayList<String> urls = null;
	// map<url,bitmap>保存配置缓存显示的图片
	HashMap<String, Bitmap> url_bmp = null;
	// 保存图片的引用 用于系统回收
	ArrayList<Bitmap> bmp_recy = null;
	// 图片总数
	int totalNum = 0;
	// 当前显示图片位置
	int pos = 0;

	Tool tool = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_source_view_new);

		tool = new Tool();

		// The screen size goes into static fields that getScale uses for fitting and getView uses
		// as each item's layout size.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		mScreenWidth = dm.widthPixels;

		// Precondition: the intent carries a sourceUrl list; with fewer than three entries
		// totalNum is 0 and the gallery is empty.
		ArrayList<String> urls_temp = getIntent().getExtras()
				.getStringArrayList("sourceUrl");

		// 每三项一组，取每组的第三项作为图片url
		totalNum = urls_temp.size() / 3;
		urls = new ArrayList<String>();
		for (int i = 0; i < totalNum; i++) {
			// Example: a list of 7 entries gives totalNum 2 and takes indices 2 and 5; the seventh
			// entry is dropped by the integer division.
			urls.add(urls_temp.get(i * 3 + 2));
		}

		// 当前显示的图片位置
		pos = this.getIntent().getExtras().getInt("sourcePos");

		url_bmp = new HashMap<String, Bitmap>();
		bmp_recy = new ArrayList<Bitmap>();

		init();
	}

	public void init() {
		photosdetail_pb = (ProgressBar) findViewById(R.id.photosdetail_pb);
		photosdetail_gallery = (PhotosGallery) findViewById(R.id.photosdetail_gallery);
		adapter = new PhotosGalleryAdapter();
		photosdetail_gallery.setVerticalFadingEdgeEnabled(false);
		photosdetail_gallery.setHorizontalFadingEdgeEnabled(false);
		photosdetail_gallery.setAdapter(adapter);
		// The selection is set after setAdapter so the gallery opens on the picture given as
		// sourcePos.
		photosdetail_gallery.setSelection(pos);
		photosdetail_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a picture toggles the detail_layout overlay; detail_layout is only
				// assigned later in init, but taps can only arrive after init has returned.
				if (detail_layout.getVisibility() == View.VISIBLE) {
					showAni(R.anim.fade_out);

				} else {
					showAni(R.anim.fade_in);
				}
			}
		});

		photosdetail_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The id equals the position because getItemId returns the position, so pos
				// follows the shown picture for the save button.
				pos = (int) id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		detail_layout = (RelativeLayout) findViewById(R.id.detail_layout);
		show_source_fanhui = (TextView) findViewById(R.id.show_source_fanhui);
		show_source_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WatchSourceActivity_New.this.finish();
			}

		});
		show_source_bc = (TextView) findViewById(R.id.show_source_bc);
		show_source_bc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomToast("正在保存");
				String url_ = urls.get(pos);
				String filePath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/jiazhanghui/temp/"
						+ url_.substring(url_.lastIndexOf("/") + 1,
								url_.length());
				File file = new File(filePath);

				// A temp file is copied into download_pic only when downloadFile holds no
				// downloadMapInfo entry for that URL, which it keeps while downloading, so a
				// half-written file is never copied; otherwise tool.downloadOfflinePic fetches the
				// picture again.
				if (file.exists() && !Tool.downloadMapInfo.containsKey(url_)) {
					tool.copyPic(
							file,
							Environment.getExternalStorageDirectory()
									.getPath()
									+ "/jiazhanghui/download_pic/"
									+ url_.substring(url_.lastIndexOf("/") + 1,
											url_.length()));
				} else {
					tool.downloadOfflinePic(url_, "");
				}
				showCustomToast("保存成功");
			}

		});
	}

	/**
	 * The Handler is created on the calling thread, so this must be called from the main thread,
	 * as getView does; UI work then runs there while the network read runs on the new thread.
	 */
	public void downloadFile(final String url_,
			final PhotosImageView show_source_image) {
		// 准备Handler
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Progress messages carry only a percent in what, so they match neither branch; a
				// progress message that reaches 100 has no obj and is skipped as well.
				if (msg.what == 100 && msg.obj != null) {
					Bitmap bmp = BitmapFactory.decodeFile(msg.obj.toString());
					bmp_recy.add(bmp);
					showBitmap(bmp, show_source_image, url_);
					// 通知更新imageview
					adapter.notifyDataSetChanged();
					photosdetail_pb.setVisibility(View.GONE);
				} else if (msg.what == -1) {
					// 下载失败: 去掉下载中标记, 再次显示时重新下载
					url_bmp.remove(url_);
					photosdetail_pb.setVisibility(View.GONE);
				}
			}

		};
		// 启动线程并下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				File file = null;
				int total = 0;
				int downloadPercent = 0;
				try {
					// 记录下载开始信息
					Tool.downloadMapInfo.put(url_, 0);
					URL url = new URL(url_);
					URLConnection conn = url.openConnection();
					// The content length is -1 when the server does not send it, which turns off
					// progress reporting below.
					total = conn.getContentLength();

					HttpGet httpRequest = new HttpGet(url_);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse resp = httpclient.execute(httpRequest);

					// Only status 200 writes a file; any other status clears the marker and sends
					// -1 so getView can try again.
					if (resp.getStatusLine().getStatusCode() == 200) {
						is = resp.getEntity().getContent();
						bis = new BufferedInputStream(is);
						String filePath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/jiazhanghui/temp/"
								+ url_.substring(url_.lastIndexOf("/") + 1,
										url_.length());

						file = new File(filePath);
						if (!file.exists()) {
							file.createNewFile();
						}
						fos = new FileOutputStream(file);
						bos = new BufferedOutputStream(fos);
						byte[] byte_ = new byte[4096];
						int loadNum = 0;

						while (true) {
							int count = bis.read(byte_);
							if (count == -1) {
								break;
							}
							loadNum += count;
							// 文件长度未知时不计算进度
							if (total > 0) {
								// Example: with total 50000, after 8192 bytes percent is 16, more
								// than 10 above 0, so a message with what 16 is sent; the next one
								// needs 27 or more.
								int percent = (loadNum * 100) / total;
								if (percent - downloadPercent > 10) {
									Message m = new Message();
									m.what = percent;
									handler.sendMessage(m);
									downloadPercent = percent;
								}
							}
							bos.write(byte_, 0, count);
						}

						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						bis.close();
						is.close();

						// 发送数据
						Message m = new Message();
						// The message carries the finished file's path so the main thread decodes
						// it from disk.
						m.what = 100;
						m.obj = file.getPath();
						handler.sendMessage(m);

						// 移除下载信息,下载完成
						Tool.downloadMapInfo.remove(url_);
					} else {
						Tool.downloadMapInfo.remove(url_);
						handler.sendEmptyMessage(-1);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Tool.downloadMapInfo.remove(url_);
					// A partial file is deleted so a later getView will not take it for a finished
					// temp file.
					if (file != null && file.exists()) {
						file.delete();
					}
					handler.sendEmptyMessage(-1);
				} catch (IOException e) {
					e.printStackTrace();
					Tool.downloadMapInfo.remove(url_);
					if (file != null && file.exists()) {
						file.delete();
					}
					handler.sendEmptyMessage(-1);
				} finally {
					// Closes the buffered streams again in case an exception broke off the read
					// loop before the normal close.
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

	/**
	 * Example: on a 1080x1920 screen a 2160x1440 bitmap gives 0.5 and about 1.33, so 0.5 is used
	 * and the picture becomes 1080x720, filling the width; smaller pictures are scaled up.
	 */
	private float getScale(Bitmap bitmap) {
		float scaleWidth = ((float) mScreenWidth) / bitmap.getWidth();
		float scaleHeight = ((float) mScreenHeight) / bitmap.getHeight();
		return Math.min(scaleWidth, scaleHeight);
	}

	private void showBitmap(Bitmap bmp, PhotosImageView show_source_image,
			String url_) {

		if (bmp != null) {
			// The cached bitmap is already scaled, so it is shown as it is and no new copy is made.
			boolean cached = url_bmp.get(url_) == bmp;
			// 获取缩放比例
			float scale = cached ? 1 : getScale(bmp);
			// For a cached bitmap the scale of 1 keeps its size, so the view gets the size of the
			// bitmap already stored.
			int bitmapWidth = (int) (bmp.getWidth() * scale);
			int bitmapHeight = (int) (bmp.getHeight() * scale);
			Bitmap zoomBitmap = cached ? bmp : Bitmap.createScaledBitmap(bmp, bitmapWidth,
					bitmapHeight, true);
			// The view is given the image size before the bitmap so PhotosImageView has it when
			// the picture is shown.
			show_source_image.setImageWidth(bitmapWidth);
			show_source_image.setImageHeight(bitmapHeight);
			show_source_image.setImageBitmap(zoomBitmap);
			// The scaled bitmap is cached, and each later getView shows it again for its view.
			url_bmp.put(url_, zoomBitmap);
			// 保存引用,用于销毁时回收
			if (!cached) {
				bmp_recy.add(zoomBitmap);
			}
		}

	}

	/**
	 * Items are the URLs; getView does the loading, and every item view is sized to the full
	 * screen.
	 */
	public class PhotosGalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return totalNum;
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 创建一个ImageView
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PhotosImageView show_source_image;
			// A recycled view is reused and simply given the bitmap for the new position.
			if (convertView == null) {
				show_source_image = new PhotosImageView(
						WatchSourceActivity_New.this);
				show_source_image.setLayoutParams(new Gallery.LayoutParams(
						mScreenWidth, mScreenHeight));
			} else {
				show_source_image = (PhotosImageView) convertView;
			}
			String url_ = urls.get(position);

			// Three cases: a cached bitmap is shown at once, a null entry means a download is
			// under way, and a missing key starts loading.
			if (url_bmp.containsKey(url_)) {
				if (url_bmp.get(url_) != null) {
					showBitmap(url_bmp.get(url_), show_source_image, url_);
					photosdetail_pb.setVisibility(View.GONE);
				} else {
					// Only the progress bar is shown; the running download updates the view when
					// it finishes.
					photosdetail_pb.setVisibility(View.VISIBLE);
				}
			} else {
				// The null marker goes in first so later getView calls for the same URL do not
				// start a second download; downloadFile's failure branch removes it to allow a
				// retry.
				url_bmp.put(url_, null);
				String filePath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/jiazhanghui/temp/"
						+ url_.substring(url_.lastIndexOf("/") + 1,
								url_.length());
				File file = new File(filePath);

				if (file.exists() && !Tool.downloadMapInfo.containsKey(url_)) {
					// The decoded bitmap is kept in bmp_recy as well as the scaled copy that
					// showBitmap makes.
					Bitmap bmp = BitmapFactory.decodeFile(filePath);
					bmp_recy.add(bmp);
					showBitmap(bmp, show_source_image, url_);
					photosdetail_pb.setVisibility(View.GONE);
				} else {
					photosdetail_pb.setVisibility(View.VISIBLE);
					downloadFile(url_, show_source_image);
				}

			}

			return show_source_image;
		}

	}

	/**
	 * Fill-after keeps the animation's end state, the duration is forced to 300 ms, and visibility
	 * is switched at once.
	 */
	private void showAni(int aniId) {
		Animation ani = AnimationUtils.loadAnimation(this, aniId);
		ani.setFillAfter(true);
		ani.setDuration(300);	
		detail_layout.setAnimation(ani);
		if(aniId==R.anim.fade_in){
			detail_layout.setVisibility(View.VISIBLE);
		}else{
			detail_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees every bitmap collected in bmp_recy, both the decoded and the scaled ones.
		tool.cleanBitmap(bmp_recy);

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the Baidu mobile statistics service, paired with onPause
		// below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	
}
