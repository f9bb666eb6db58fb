/*
 * Loads single bitmaps on worker threads and collects them in per-screen lists chosen by a name
 * string. loadImageBmp always returns null. The bitmap comes from the temp directory, the network
 * or, on failure, the portrait drawable, and reaches the caller only through SingleImageCallBack
 * on the Handler's thread. Each result is also appended to the list named by from, which callers
 * read through the getters. One instance is shared through getInstance.
 */
package com.solrimex.jiazhanghui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solrimex.jiazhanghui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AsyncSingleImageLoad {
	Context context = null;
	Tool tool = null;
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	static AsyncSingleImageLoad imageLoad = null;
	/**
	 * Each list is filled by loadImageBmp according to its from name; "xiangqing" appends here.
	 */
	ArrayList<Bitmap> xiangqing = null;
	ArrayList<Bitmap> xiaoxi = null;
	ArrayList<Bitmap> pinglun = null;
	ArrayList<Bitmap> setting = null;
	ArrayList<Bitmap> personal = null;
	ArrayList<Bitmap> shouye = null;
	ArrayList<Bitmap> groupInfo = null;
	ArrayList<Bitmap> nearBy = null;
	public interface SingleImageCallBack{
		public void loadImage(Bitmap bmp);
	}
	public AsyncSingleImageLoad(Context context){
		xiangqing = new ArrayList<Bitmap>();
		xiaoxi = new ArrayList<Bitmap>();
		pinglun = new ArrayList<Bitmap>();
		setting = new ArrayList<Bitmap>();
		shouye = new ArrayList<Bitmap>();
		personal = new ArrayList<Bitmap>();
		groupInfo = new ArrayList<Bitmap>();
		nearBy = new ArrayList<Bitmap>();
		this.context = context;
		tool = new Tool();
	}
	/**
	 * 返回AsyncSingleImageLoad的单例
	 */
	public static AsyncSingleImageLoad getInstance(Context context){
		if(imageLoad == null){
			imageLoad = new AsyncSingleImageLoad(context);
		}
		return imageLoad;
	}
	/**
	 * from must be non-null. A name outside the eight handled below still gets its bitmap
	 * delivered but stores it nowhere. The Handler is created on the calling thread, so that
	 * thread needs a Looper, and the callback runs there.
	 */
	public Bitmap loadImageBmp(final String url,final SingleImageCallBack cb,final String from){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					cb.loadImage((Bitmap)msg.obj);
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bmp = null;
				// Same path rule as AsyncImageLoad: the URL's last path segment under
				// jiazhanghui/temp on external storage.
				String filePath = Environment.getExternalStorageDirectory().getPath()
						+ "/jiazhanghui/temp/"
						+ url.substring(url.lastIndexOf("/") + 1,
								url.length());
				File file = new File(filePath);
				// The local copy is used only when it exists and the URL is not listed in
				// Tool.downloadMapInfo; otherwise the image is fetched, and a temp copy is
				// requested when the URL is not listed.
				if (file.exists()&&!Tool.downloadMapInfo.containsKey(url)) { 
					if (file.isDirectory())
						bmp = null;
					else {
						bmp = BitmapFactory.decodeFile(filePath);
					}
				} else {
					bmp = loadWebImage(url);
					if(!Tool.downloadMapInfo.containsKey(url))
						tool.downloadOfflinePic(url, "temp");
				}
				if(bmp == null){
					// Every failure gets the portrait drawable, whatever the caller, since no type
					// selects a placeholder here.
					bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait_normal);
				}
				// This class only appends, so each list grows by one bitmap per call, placeholders
				// included. Each append holds the list's lock, as Tool.cleanBitmap does.
				if(from.equals("xiangqing")){
					synchronized (xiangqing) { xiangqing.add(bmp); }
				}else if(from.equals("xiaoxi")){
					synchronized (xiaoxi) { xiaoxi.add(bmp); }
				}else if(from.equals("pinglun")){
					synchronized (pinglun) { pinglun.add(bmp); }
				}else if(from.equals("setting")){
					synchronized (setting) { setting.add(bmp); }
				}else if(from.equals("shouye")){
					synchronized (shouye) { shouye.add(bmp); }
				}else if(from.equals("personal")){
					synchronized (personal) { personal.add(bmp); }
				}else if(from.equals("groupInfo")){
					synchronized (groupInfo) { groupInfo.add(bmp); }
				}else if(from.equals("nearBy")){
					synchronized (nearBy) { nearBy.add(bmp); }
				}
				Message m = handler.obtainMessage(0, bmp);
				handler.sendMessage(m);
			}
		}).start();
		return null;
	}
	/**
	 * Returns null on a malformed URL, on an I/O failure (including a connect or read over 10
	 * seconds), or on data BitmapFactory cannot decode. try-with-resources closes the stream on
	 * every path.
	 */
	public Bitmap loadWebImage(String imageUrl){
		URL url;
		try {
			url = new URL(imageUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			try (InputStream is = conn.getInputStream()) {
				return BitmapFactory.decodeStream(is);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The getters return the live lists, so callers see later appends made from the worker
	 * threads; a caller walking or clearing one holds its lock.
	 */
	public ArrayList<Bitmap> getXiangqing() {
		return xiangqing;
	}
	public ArrayList<Bitmap> getXiaoxi() {
		return xiaoxi;
	}
	public ArrayList<Bitmap> getPinglun() {
		return pinglun;
	}
	public ArrayList<Bitmap> getSetting() {
		return setting;
	}
	public ArrayList<Bitmap> getShouye() {
		return shouye;
	}
	public ArrayList<Bitmap> getPersonal() {
		return personal;
	}
	public ArrayList<Bitmap> getGroupInfo() {
		return groupInfo;
	}
	public ArrayList<Bitmap> getNearBy() {
		return nearBy;
	}
}
