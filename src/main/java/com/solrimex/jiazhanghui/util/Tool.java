/*
 * Groups app-wide helpers used by screens: turning emoticon names into scaled drawables, loading a
 * bundled font, recycling cached bitmaps, formatting elapsed and birth times, Java-serializing
 * KETopic objects, rotating and shrinking photos by their EXIF orientation, and copying or
 * downloading files under the external storage "jiazhanghui" folder. Only getImageGetter depends
 * on the Context given to the constructor; the other methods take what they need as arguments.
 * send_fx runs on two threads: a worker fetches optional group share data and caches the share
 * image under jiazhanghui/temp, then posts one result code to a Handler on the calling thread.
 * That handler dismisses the progress dialog, opens the chosen share activity and re-enables the
 * button. downloadMapInfo marks URLs whose download has started.
 */
package com.solrimex.jiazhanghui.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.model.ShareModel;
import com.solrimex.jiazhanghui.model.WeixinModel;
import com.solrimex.jiazhanghui.qq.QQActivity;
import com.solrimex.jiazhanghui.renren.RenRenMainActivity;
import com.solrimex.jiazhanghui.sinaweibo.WeiboMainActivity;
import com.solrimex.jiazhanghui.tencentweibo.TencentWeiboMainActivity;
import com.solrimex.jiazhanghui.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tool {

	/**
	 * Command codes 1 to 7, each distinct; none is read inside this class, so callers compare them
	 * against their own message or intent values.
	 */
	public static final int toTopic_COMMAND = 1;
	
	public static final int toPComment_COMMAND = 2;
	
	public static final int toPerfect__COMMAND = 3;
	
	public static final int toAuthenticate__COMMAND = 4;
	
	public static final int toUrl__COMMAND = 5;
	
	public static final int processDelTopic = 6;
	
	public static final int toMessageCenter = 7;

	// Written and read from the image loaders' worker threads and the UI thread.
	public static final ConcurrentHashMap<String, Integer> downloadMapInfo = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Set only by the one-argument constructor; getImageGetter dereferences it, so a Tool built
	 * with the no-argument constructor cannot use that getter.
	 */
	Context context = null;
	
	public Tool(){}
	
	public Tool(Context context){
		this.context = context;
	}
	
	public Html.ImageGetter getImageGetter(){//本地显示图片   Html.ImageGetter png表情  
		
		return new Html.ImageGetter(){
			@Override
			public Drawable getDrawable(String source) {
				// Resolves a name such as "smile" through the fully qualified
				// "package:drawable/name" form, which is why the type and package arguments are
				// null.
				int id = context.getResources().getIdentifier(context.getPackageName() +  ":drawable/" + source, null, null);
				// No such drawable: Html draws its stand-in image.
				if (id == 0) return null;
				Drawable d = context.getResources().getDrawable(id);
				// Bounds are half the intrinsic size, so a 48x48 emoticon draws as 24x24 inline
				// with text; integer division drops remainders, so 33 becomes 16.
				d.setBounds(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
				return d;
			}
			
		};
	}
	
	//获取字体
	public Typeface getFontString(Context contextt){
		
		// Builds a new Typeface from the bundled asset on every call; nothing here caches it.
		Typeface font = Typeface.createFromAsset(contextt.getAssets(), "font/FZY3JW.TTF");
		
		return font;
	}
	
	//清除LinkedHashMap 中的bitmap
	public synchronized void cleanBitmap(LinkedHashMap<String, SoftReference<Bitmap>> bitmap_map, Context context){
		
		try {
			synchronized (bitmap_map) {
				
				// Keys are copied to an array first so entries can be removed while iterating
				// without a ConcurrentModificationException; locking the map itself keeps other
				// code that locks the same map out while it is emptied.
				Object[] key_arry = bitmap_map.keySet().toArray();
				for (int i = 0; i < key_arry.length; i++) {
					SoftReference<Bitmap> sr = bitmap_map.remove(key_arry[i]);
					if (sr != null) {
						Bitmap bmp = sr.get();
						// Bitmaps already reclaimed by the garbage collector give a null referent
						// and are skipped; after recycle a bitmap's pixels are freed, so no view
						// may draw it again.
						if (bmp != null && !bmp.isRecycled()) bmp.recycle();
					}
				}
				bitmap_map.clear();
			}	
		} catch (Exception e) {
		}
	}
	
	//清除ArrayList 中的bitmap
	public synchronized void cleanBitmap(ArrayList<Bitmap> bmp_list){
		// Recycles every non-null bitmap, then empties the list so later readers cannot pick up
		// recycled entries.
		synchronized (bmp_list) {
			for (int i = 0; i < bmp_list.size(); i++) {
				Bitmap bmp = bmp_list.get(i);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			bmp_list.clear();
		}
	}
	
	/**
  	 * 判断传过来的字符串是否为null或者"null"
  	 */
	public static String convertNull(String returnValue){
		// Both a real null and the literal text "null" become an empty string; anything else,
		// including whitespace, is returned unchanged.
		try{
			if(returnValue == null || (returnValue != null && returnValue.equals("null"))){
				returnValue = "";
			}
		} catch(Exception e){
			returnValue = "";
		}
		return returnValue;
	}

	//云知道首页适配
	public String getShouyeAdapterTime(long s_time,String public_or_own_key){  //返回时间
		long create_time;
		// Timestamps are taken as seconds and multiplied by 1000; only the "ketopic" key marks a
		// time already in milliseconds.
		if(!public_or_own_key.equals("ketopic")){//公有的判断
			create_time=s_time*1000;//增加三个零，单位为毫秒;  
		}else{
			create_time=s_time;  
		}
		
		Date now=new Date();
		
		// Splits the elapsed milliseconds into whole days and then the remaining hours, minutes
		// and seconds; e.g. 90,061,000 ms gives day_=1, hour_=1, min_=1 and sec_=1, and the method
		// returns 1天前.
		int day_=(int)((now.getTime()-create_time)/(1000*3600*24));
		int hour_=(int)(now.getTime()-create_time)/(1000*3600)-day_*24;
		int min_=(int)(now.getTime()-create_time)/(1000*60)-day_*24*60-hour_*60;
		int sec_=(int)(now.getTime()-create_time)/1000-day_*24*60*60-hour_*60*60-min_*60;
		// Only the largest nonzero unit is reported; a creation time at or after now leaves every
		// unit at zero or below and falls through to 刚刚更新.
		if(day_>0){//超过1天，返回天数
			return day_+"天前";
		}else if(hour_>0){//不超过1天，返回小时，分钟或秒
			return hour_+"小时前";
		}else if(min_>0){
			return min_+"分钟前";
		}else if(sec_>0){
			return sec_+"秒前";
		}else {
			return "刚刚更新";
		}
	}
	
	/**
	 * Parses a date like "2010.03.15" as local midnight and returns its epoch seconds as text;
	 * input that cannot be parsed returns an empty string.
	 */
	public String getBirthTime(String time){
		String create_time = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date bir = sdf.parse(time);
			create_time = bir.getTime()/1000 + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return create_time;
	}
	
	/**
	 * Turns epoch seconds back into yyyy.MM.dd in the default time zone; the long cast keeps
	 * seconds*1000 from overflowing int.
	 */
	public String getBirthTime(int seconds){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		
		return sdf.format(new Date((long)seconds*1000));
	}
	

	//序列化云知道
	public static byte[] serialize(KETopic obj) {
		// Uses standard Java serialization, so KETopic and every field it holds must be
		// Serializable; any IOException yields null.
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			ObjectOutputStream out;
			out = new ObjectOutputStream(bs);
			out.writeObject(obj);
			// Closing the object stream flushes its buffered bytes into bs, so toByteArray
			// afterwards holds the whole object.
			out.close();
			bs.close();
			
			return bs.toByteArray();
		} catch (IOException e) {}
		return null;
	}

	//二进制换回云知道
	public static KETopic deserialize(byte[] blob) {
		// The bytes must hold a serialized KETopic; read errors and unknown classes both return
		// null.
		KETopic topic = null;
		ByteArrayInputStream b_in;
		try {
			b_in = new ByteArrayInputStream(blob);
			ObjectInputStream in;
			
			in = new ObjectInputStream(b_in);
			topic = (KETopic) in.readObject();
			in.close();
			b_in.close();
			
		} catch (IOException e) {
			topic = null;
		} catch (ClassNotFoundException e) {
			topic = null;
		}
		return topic;
	}
	
	//压缩图片
	public Bitmap compressBmp(Bitmap bmp, String path){
		
        int w = bmp.getWidth();  
        int h = bmp.getHeight();  
         
        Matrix matrix = new Matrix();
        // An empty path skips rotation; otherwise the EXIF angle rotates the image around its
        // centre.
        if (!path.equals(""))matrix.setRotate(getExifOrientation(path), w/2, h/2);     
        // Sides over 500 px shrink by the integer factor (longer side / 500) + 1; e.g. 1200x800
        // gives scale 3 and a 400x266 result, and exactly 1000 px also gives 3.
        if (w > 500 || h > 500) {
        	int scale;
        	if(w>h){
        		scale = (w/500)+1;
        	}else{
        		scale = (h/500)+1;
        	}
        	
        	matrix.postScale((float)1/(float)scale, (float)1/(float)scale);
        } else {
        	// Smaller images get a 1.01 scale, which keeps the matrix from being the identity, so
        	// createBitmap builds a new bitmap instead of possibly handing back bmp itself.
        	matrix.postScale(1.01f, 1.01f);
        }
         
        // filter=true smooths the scaled pixels; bmp is not recycled here, so the caller frees it,
        // for example with clean.
        return Bitmap.createBitmap(bmp,0, 0, w, h,matrix,true);  
	}
	
	//回收图片
	public void clean(Bitmap bmp){
		if (bmp != null && !bmp.isRecycled()) bmp.recycle();
	}
	
	public int getExifOrientation(String filepath) {    
		
        // Returns 0, 90, 180 or 270; unreadable files, a missing tag and normal or flipped
        // orientations all give 0.
        int degree = 0;    
        ExifInterface exif = null;   
        
        try {    
            exif = new ExifInterface(filepath);    
        } catch (IOException ex) { 
        }    
        if (exif != null) {    
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);    
            if (orientation != -1) {    
                switch(orientation) {    
                    case ExifInterface.ORIENTATION_ROTATE_90:    
                        degree = 90;    
                        break;    
                    case ExifInterface.ORIENTATION_ROTATE_180:    
                        degree = 180;    
                        break;    
                    case ExifInterface.ORIENTATION_ROTATE_270:    
                        degree = 270;    
                        break;    
                }    
            }    
        }    
        
        return degree;    
    }  
	
	public void saveToSdCard(Context context){
        // Copies the bundled raw database to jiazhanghui/jiazhanghui.db once; an existing file is
        // never overwritten, so a newer bundled database does not replace an older copy.
        String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiazhanghui";
        
        try {
            String DATABASE_FILENAME = "jiazhanghui.db";
            String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()){  
                dir.mkdir();
            }
            if (!(new File(databaseFilename)).exists()) {
                InputStream is = context.getResources().openRawResource(R.raw.jiazhanghui);
                FileOutputStream fos = new FileOutputStream(databaseFilename);
                // Streams in 8 KB chunks until read returns no more bytes; any failure only prints
                // a stack trace.
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public void downloadOfflinePic(String surl, String from){
		
		String dir_share;
		
		// Only "temp" selects jiazhanghui/temp/, any other value saves into
		// jiazhanghui/download_pic/; neither folder is created here, and createNewFile throws if
		// it is missing.
		if (from.equals("temp")) {
			dir_share = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/temp/";
		}else{
			dir_share = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/download_pic/";
		}
		
		// The URL is marked with 0 at the start and removed only after a 200 response is fully
		// written; other status codes and I/O errors leave the mark in place.
		downloadMapInfo.put(surl, Integer.valueOf(0));
		
		try {
			
			URL url = new URL(surl);
			// A separate connection is opened just to read Content-Length, which is -1 when the
			// server sends none.
			int totalLength = url.openConnection().getContentLength();

			HttpGet httpRequest = new HttpGet(surl);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is);
				// The file name is the text after the URL's last slash, including any query
				// string.
				String filePath = dir_share + surl.substring(surl.lastIndexOf("/") + 1, surl.length());
				
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				byte[] b = new byte[1024*4];
				int i = 0;
				int j = 0;
				int cha = 0;
				while ((i = bis.read(b)) != -1) {
					j += i;
					// m is the percent written so far; e.g. 8,192 of 40,960 bytes gives 20.
					int m = j * 100 / totalLength;
					if (m - cha > 10) {
						cha = m;
					}
					bos.write(b, 0, i);
				}

				bos.flush();
				bos.close();
				fos.flush();
				fos.close();
				bis.close();
				is.close();

				downloadMapInfo.remove(surl);

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies dir_old byte for byte to the path dir_new, creating or overwriting it; the parent
	 * folder must exist, and a missing source only prints a stack trace.
	 */
	public void copyPic(File dir_old, String dir_new){
		
		try {
			FileInputStream fis = new FileInputStream(dir_old);
			BufferedInputStream bis = new BufferedInputStream(fis);
			
			File file_new = new File(dir_new);
			if (!file_new.exists()) {
				file_new.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(file_new);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			
			byte[] b = new byte[1024*4];
			int i = 0;
			while((i = bis.read(b)) != -1) {
				bos.write(b, 0, i);
			}
			
			bos.flush();
			bos.close();
			fos.flush();
			fos.close();
			bis.close();
			fis.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Fades the view from transparent to opaque over duration milliseconds, quickly at first and
     * slowing toward the end.
     */
    public static void adapter_animate(ImageView img_icon, int duration){
    	AlphaAnimation animation = new AlphaAnimation(0F, 1F);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        img_icon.startAnimation(animation);
    }

	//发送分享事件
	public void send_fx(Context context, ImageView sf, String from, String groupId){
		// Passes empty image, content and link; a nonempty groupId makes the worker fetch those
		// values, otherwise the share goes out with empty fields.
		send_fx(context, sf, "", "", from, "", groupId);
	}
	
	//发送分享事件
	public void send_fx(final Context context, final ImageView sf, final String imageUrl, final String content, final String from, final String url, final String groupId){
		
		final GetWebData gwData = new GetWebData();
		final JsonData jData = new JsonData();
		
		// Shown on the calling thread and dismissed only by handler, so the worker sends exactly
		// one message per run.
		final ProgressDialog pd = ProgressDialog.show(context, "提示", "正在准备发送中");

		// The no-argument Handler binds to the calling thread's Looper, so send_fx must be called
		// on the UI thread for handleMessage to touch views and dialogs.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// Code 1 means the share can proceed, 2 means the image download failed, 3 means
				// the group share data could not be fetched.
				if (msg.what == 1) {
					
					if (from.equals("pengyou")) {
						IWXAPI api = WXAPIFactory.createWXAPI(context, ((JZHApplication)context.getApplicationContext()).app_id, false);
						// 朋友圈分享所需的最低微信版本
						if(api.getWXAppSupportAPI() < 553779201){
							Toast.makeText(context, "您使用的当前版本微信暂不支持分享到朋友圈功能，请您更新您的微信客户端", Toast.LENGTH_LONG).show();
							// This early return skips the common re-enable at the end, so sf is
							// re-enabled here.
							if (sf != null) sf.setEnabled(true);
							return;
						}
					}
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					// weixin and pengyou both open WXEntryActivity with a WeixinModel and differ
					// in the scene value and the title: a fixed title for weixin, the content
					// itself for pengyou.
					if(from.equals("weixin")){
						intent.setClass(context, WXEntryActivity.class);
						
						WeixinModel model = new WeixinModel(imageUrl, content, url, "我在《家长会》看到的一条帖子");
						
						if (!groupId.equals("")) {
							// With a groupId, msg.obj carries the ShareModel fetched by the
							// worker, and it replaces every value passed in.
							ShareModel sModel = (ShareModel)msg.obj;
							model = new WeixinModel(sModel.getImageUrl(), sModel.getDesc(), sModel.getLink(), sModel.getTitle());
						}
						
						bundle.putInt("scene", 0);
						bundle.putSerializable("weixin", model);
					}else if(from.equals("pengyou")){
						intent.setClass(context, WXEntryActivity.class);
						
						WeixinModel model = new WeixinModel(imageUrl, content, url, content);
						
						if (!groupId.equals("")) {
							ShareModel sModel = (ShareModel)msg.obj;
							model = new WeixinModel(sModel.getImageUrl(), sModel.getDesc(), sModel.getLink(), sModel.getTitle());
						}
						
						bundle.putInt("scene", 1);
						bundle.putSerializable("weixin", model);
						
					}else if(from.equals("tencent")){
						intent.setClass(context, TencentWeiboMainActivity.class);

						if (!groupId.equals("")) {
							ShareModel sModel = (ShareModel)msg.obj;
							bundle.putString("imageUrl", sModel.getImageUrl());
							// The weibo targets join title, a space, description and link into one
							// text; renren further down leaves the link out.
							bundle.putString("content", sModel.getTitle() + " " + sModel.getDesc() + sModel.getLink());
						}else{
							bundle.putString("imageUrl", imageUrl);
							bundle.putString("content", content);
						}
					}else if(from.equals("sina")){
						intent.setClass(context, WeiboMainActivity.class);
						
						if (!groupId.equals("")) {
							ShareModel sModel = (ShareModel)msg.obj;
							bundle.putString("imageUrl", sModel.getImageUrl());
							bundle.putString("content", sModel.getTitle() + " " + sModel.getDesc() + sModel.getLink());
						}else{
							bundle.putString("imageUrl", imageUrl);
							bundle.putString("content", content);
						}
						
						bundle.putString("use", "send");
					}else if(from.equals("renren")){
						intent.setClass(context, RenRenMainActivity.class);
						
						if (!groupId.equals("")) {
							ShareModel sModel = (ShareModel)msg.obj;
							bundle.putString("imageUrl", sModel.getImageUrl());
							bundle.putString("content", sModel.getTitle() + " " + sModel.getDesc());
						}else{
							bundle.putString("imageUrl", imageUrl);
							bundle.putString("content", content);
						}
						
					}else if(from.equals("qq")){
						intent.setClass(context, QQActivity.class);
						
						if (!groupId.equals("")) {
							ShareModel sModel = (ShareModel)msg.obj;
							bundle.putString("title", sModel.getTitle());
							bundle.putString("imageUrl", sModel.getImageUrl());
							bundle.putString("targetUrl", sModel.getLink());
							bundle.putString("summary", sModel.getDesc());
							bundle.putString("site", "http://www.site.example");
							bundle.putString("appName", "易迪乐园家长会");
						}else{
							bundle.putString("title", "我在《家长会》看到的一条帖子");
							// Blank or "null" image and link values fall back to fixed defaults so
							// QQActivity always receives both fields.
							bundle.putString("imageUrl", Tool.convertNull(imageUrl).equals("") ? "http://hiapk.91rb.com/data/upload/2013/04_24/16/201304241654082264.png" : imageUrl);
							bundle.putString("targetUrl", Tool.convertNull(url).equals("") ? "http://www.site.example" : url);
							bundle.putString("summary", content);
							bundle.putString("site", "http://www.site.example");
							bundle.putString("appName", "易迪乐园家长会");
						}
					}
					
					intent.putExtras(bundle);
					// No FLAG_ACTIVITY_NEW_TASK is set, so context has to be an Activity here,
					// just as ProgressDialog.show already requires.
					context.startActivity(intent);
					
				}else if(msg.what == 2){
					Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
				}else if(msg.what == 3){
					Toast.makeText(context, "获取学校必要数据失败", Toast.LENGTH_LONG).show();
				}
				// Runs after results 1, 2 and 3 alike, so a caller that disabled sf before calling
				// always gets it back.
				if (sf != null) sf.setEnabled(true);
			}
		};
			
			Thread dialogThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Does the network and file work off the UI thread and reports only through
					// handler, never touching views.
					Message m = new Message();
					
					ShareModel model = null;
					
					if (!groupId.equals("")) {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("groupId", groupId);
						// Fetches the group's share record; webConnOk decides whether the reply is
						// usable, and a failure ends the run with code 3.
						String value = gwData.getData(paramMap, "http://share.example:8080/jiazhanghui/open_searchGroupShare.do");
						
						boolean result = jData.webConnOk(value);
						
						if(!result){
							m.what = 3;
							handler.sendMessage(m);
							return;
						}
						
						model = jData.getOpen_searchGroupShare(value);
						
					}
					
					// An image is downloaded only when one exists: the group's image when groupId
					// is set, otherwise the imageUrl argument; with no image the share proceeds at
					// once with code 1.
					if ((!groupId.equals("") && !model.getImageUrl().equals("")) || (groupId.equals("") && !imageUrl.equals(""))) {
						String tempImageUrl = imageUrl;
						if (!groupId.equals("")) {
							tempImageUrl = model.getImageUrl();
						}
						
						System.out.println(tempImageUrl);
						
						try {
							System.out.println(tempImageUrl);
							
							URLConnection conn = new URL(tempImageUrl).openConnection();
							
							// Ten-second connect and read timeouts bound how long the progress
							// dialog stays up when the image server stalls.
							conn.setConnectTimeout(10*1000);
							conn.setReadTimeout(10*1000);
							
							InputStream is = conn.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							
							String fileName = tempImageUrl.substring(tempImageUrl.lastIndexOf("/") + 1, tempImageUrl.length());
							File file = new File(Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/temp/" + fileName);
							
							// An earlier file of the same name in jiazhanghui/temp/ is replaced;
							// that folder must already exist for createNewFile to succeed.
							if (file.exists()) file.delete();
							file.createNewFile();
							
							FileOutputStream fos = new FileOutputStream(file);
							BufferedOutputStream bos = new BufferedOutputStream(fos);

							byte[] b = new byte[1024*4];
							int i = 0;
							while((i = bis.read(b)) != -1) {
								bos.write(b, 0, i);
							}
							
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							bis.close();
							is.close();
							
							m.what = 1;
							
						}catch (MalformedURLException e) {
							m.what = 2;
							e.printStackTrace();
						} catch (IOException e) {
							m.what = 2;
							e.printStackTrace();
						}
					}else{
						m.what = 1;
					}
					
					// model stays null when groupId is empty; the handler reads msg.obj only when
					// groupId is nonempty.
					m.obj = model;
					handler.sendMessage(m);
				}
			});
			
			dialogThread.start();
	}

}
