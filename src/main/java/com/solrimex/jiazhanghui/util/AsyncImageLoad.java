/*
 * Loads bitmaps for list rows off the main thread and keeps them in per-type caches of soft
 * references keyed by image URL. loadImageBmp returns a cached bitmap at once while its reference
 * is live. Otherwise it returns null and starts a worker thread, which reads the image from the
 * shared temp directory or the network, substitutes a drawable on failure, caches the result and
 * hands it back through a Handler to the caller's ImageCallBack. The type number picks both the
 * cache, through getChoice, and the placeholder drawable. One instance is shared through
 * getInstance, and worker threads and callers reach the same maps under each map's lock.
 */
package com.solrimex.jiazhanghui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solrimex.jiazhanghui.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

/**
 * 异步加载图片并按类型缓存，加载失败时使用默认图片
 *
 */
public class AsyncImageLoad {
	/**
	 * Kept from the first getInstance call; here it is used only to decode the placeholder
	 * drawables.
	 */
	Context context = null;
	Tool tool = null;
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	static AsyncImageLoad async = null;
	/**
	 * Each cache maps an image URL to a soft reference, so the garbage collector may clear entries
	 * under memory pressure. This class only adds entries, and getChoice picks one cache per type
	 * number.
	 */
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_zx = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_face_zx = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_zr = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_face_zr = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_gz = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_face_gz = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_rd = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shouye_face_rd = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_detail = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_xiaoxi = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_xiaoxi_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_pinglun_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_fs_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_xiaoxi_receiver_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_xiaoxi_send_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_xiaoxi_sys_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shoucang = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_shoucang_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_send = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_send_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_pSchool_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_mSchool_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_school_tz = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_school_tz_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_school_tl = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_school_tl_face = null;
	public LinkedHashMap<String, SoftReference<Bitmap>> map_baidu_face = null;
	/**
	 * Called on the thread whose Looper created the Handler, with the URL so the caller can match
	 * the bitmap to the row that asked for it.
	 */
	public interface ImageCallBack{
		public void loadImage(Bitmap bmp,String imageUrl);
	}
	public AsyncImageLoad(Context context){
		map_shouye_zx = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_face_zx = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_zr = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_face_zr = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_gz = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_face_gz = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_rd = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shouye_face_rd = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_detail = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_xiaoxi = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_xiaoxi_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_pinglun_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_fs_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_xiaoxi_receiver_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_xiaoxi_send_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shoucang = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_shoucang_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_send = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_send_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_pSchool_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_mSchool_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_school_tz = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_school_tz_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_school_tl = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_school_tl_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_xiaoxi_sys_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		map_baidu_face = new LinkedHashMap<String, SoftReference<Bitmap>>();// 只是一个载体
		this.context = context;
		tool = new Tool();
	}
	/**
	 * 返回AsyncImageLoad的单例
	 */
	public static AsyncImageLoad getInstance(Context context){
		if(async == null){
			async = new AsyncImageLoad(context);
		}
		return async;
	}
	/**
	 * Returns the cached bitmap, or null when a load has been started. In the null case only icb
	 * receives the bitmap, and on a cache hit icb is not called. type must be one of 2 to 28, the
	 * values getChoice maps, because the chosen map is locked and written.
	 */
	public Bitmap loadImageBmp(final int type,final String imageUrl,final ImageCallBack icb){
		Bitmap bmp = null;
		final LinkedHashMap<String, SoftReference<Bitmap>> map = getChoice(type);
		// Both checks are needed: reference stored, and referent not yet cleared by the garbage
		// collector. The lookup holds the map's lock, since workers write to it.
		SoftReference<Bitmap> ref;
		synchronized (map) {
			ref = map.get(imageUrl);
		}
		if((ref != null) && (ref.get() != null)){
			bmp = ref.get();
		}else{
			// Created on the calling thread, so this method needs a thread with a Looper, normally
			// the main thread, and the callback runs there.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 0){
						icb.loadImage((Bitmap)msg.obj, imageUrl);
					}
				}
			};
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bmp2 = null;
					String filePath = Environment.getExternalStorageDirectory().getPath()
							+ "/jiazhanghui/temp/"
							+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
									imageUrl.length());
					File file = new File(filePath);
					// The local file is used only when it exists and the URL is not listed in
					// Tool.downloadMapInfo; otherwise the image is fetched over the network.
					if (file.exists()&&!Tool.downloadMapInfo.containsKey(imageUrl)) { 
						// A directory at that path yields null, which leads to the placeholder
						// below.
						if (file.isDirectory())
							bmp2 = null;
						else {
							bmp2 = BitmapFactory.decodeFile(filePath);
						}
					} else {
						bmp2 = loadWebImage(imageUrl);
						// A copy for the temp directory is requested only when the URL is not
						// already listed in Tool.downloadMapInfo.
						if(!Tool.downloadMapInfo.containsKey(imageUrl))
							tool.downloadOfflinePic(imageUrl, "temp");
					}
					if(bmp2 == null){
						// The listed types get the portrait drawable, type 11 gets its own
						// drawable, and every other type gets the loading card picture; type 9,
						// for example, falls to the last branch.
						if(type == 1 || type == 2 || type == 4 || type == 5
								|| type == 6 || type == 7 || type == 8 || type == 10
								|| type == 13 || type == 15 || type == 16 || type == 17
								|| type == 19 || type == 21
								|| type == 23 || type == 25 || type == 27 || type == 28){
							bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_normal);
						}else if(type == 11){
							bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.school_weijiazai);
						}else{
							bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_card_pic_loading);
						}
					}
					// The placeholder is cached too, so a URL that failed keeps showing it until
					// the soft reference is cleared. Writers and readers hold the map's lock, as
					// Tool.cleanBitmap does.
					synchronized (map) {
						map.put(imageUrl, new SoftReference<Bitmap>(bmp2));
					}
					// what 0 is the only code handleMessage acts on; the bitmap travels as obj.
					Message m = handler.obtainMessage(0, bmp2);
					handler.sendMessage(m);
				}
			}).start();
		}
		return bmp;
	}
	/**
	 * Returns null on a malformed URL, on an I/O failure (including a connect or read taking over
	 * 10 seconds), and when BitmapFactory cannot decode the data.
	 */
	private Bitmap loadWebImage(String image_url) {
		URL url;
		try {
			url = new URL(image_url);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream is = conn.getInputStream();	
			// Closing the buffered stream also closes the connection's stream beneath it.
			try (BufferedInputStream bis = new BufferedInputStream(is)) {
				return BitmapFactory.decodeStream(bis);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns null for any type outside 2 to 28.
	 */
	public LinkedHashMap<String, SoftReference<Bitmap>> getChoice(int type){
		LinkedHashMap<String, SoftReference<Bitmap>> result = null;
		if(type == 2){
			result =  map_detail;
		}else if(type == 3){
			result =  map_xiaoxi;
		}else if(type == 4){
			result =  map_xiaoxi_face;
		}else if(type == 5){
			result =  map_pinglun_face;
		}else if(type == 6){
			result =  map_fs_face;
		}else if(type == 7){
			result =  map_xiaoxi_receiver_face;
		}else if(type == 8){
			result =  map_xiaoxi_send_face;
		}else if(type == 9){
			result =  map_shoucang;
		}else if(type == 10){
			result =  map_shoucang_face;
		}else if(type == 11){
			result =  map_pSchool_face;
		}else if(type == 12){
			result =  map_school_tz;
		}else if(type == 13){
			result =  map_school_tz_face;
		}else if(type == 14){
			result =  map_school_tl;
		}else if(type == 15){
			result =  map_school_tl_face;
		}else if(type == 16){
			result =  map_mSchool_face;
		}else if(type == 17){
			result =  map_xiaoxi_sys_face;
		}else if(type == 18){
			result =  map_shouye_zx;
		}else if(type == 19){
			result =  map_shouye_face_zx;
		}else if(type == 20){
			result =  map_shouye_zr;
		}else if(type == 21){
			result =  map_shouye_face_zr;
		}else if(type == 22){
			result =  map_shouye_gz;
		}else if(type == 23){
			result =  map_shouye_face_gz;
		}else if(type == 24){
			result =  map_shouye_rd;
		}else if(type == 25){
			result =  map_shouye_face_rd;
		}else if(type == 26){
			result =  map_send;
		}else if(type == 27){
			result =  map_send_face;
		}else if(type == 28){
			result =  map_baidu_face;
		}
		return result;
	}
}
