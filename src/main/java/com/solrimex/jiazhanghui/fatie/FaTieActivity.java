/*
 * Lets a user write a new topic, comment, reply, forward, or school discussion or notice, with
 * emotion icons and up to three photos, then sends it to the server in the background. The "from"
 * extra read in onCreate picks the header icon, whether the menu shows, the request fields, the
 * endpoint and every result text. Each picked photo is compressed, written to a numbered JPEG, and
 * kept in uploadImage under the same number, so uploadInfo can rebuild the file paths from the map
 * keys alone. Publishing calls uploadInfo and then finishes at once. The upload thread and its
 * result handler therefore run on after the screen closes, posting notifications, toasts,
 * broadcasts and a sound.
 */
package com.solrimex.jiazhanghui.fatie;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.ParamModel;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.solrimex.jiazhanghui.util.MusicService;
import com.solrimex.jiazhanghui.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All state lives in instance fields that onCreate, init and the listeners share; nothing is saved
 * across configuration changes.
 */
public class FaTieActivity  extends BaseActivity{
	ImageView fatie_fanhui = null;
	ImageView fatie_type = null;
	ImageView fatie_fb = null;
	EditText fatie_text = null;
	ImageView fatie_tianjiatupian = null;
	LinearLayout temp_image_layout = null;
	GridView faceLayout = null;
	ImageView fatiebiaoqing = null;
	LinearLayout fatie_menu = null;
	
	/**
	 * An empty string means a plain new topic; the branches below also handle pinglun, huifu,
	 * huifu_3, school_tl, school_tz and zf, and any other value matches none of them.
	 */
	String from = "";								// 判断从什么地方进入
	
	// 表情添加 Start
	int[] emotionArray = {R.drawable.emotion_icon01,R.drawable.emotion_icon02,R.drawable.emotion_icon03,
			R.drawable.emotion_icon04,R.drawable.emotion_icon05,R.drawable.emotion_icon06,R.drawable.emotion_icon07,
			R.drawable.emotion_icon08,R.drawable.emotion_icon09,R.drawable.emotion_icon10,R.drawable.emotion_icon11,
			R.drawable.emotion_icon12,R.drawable.emotion_icon13,R.drawable.emotion_icon14,R.drawable.emotion_icon15,
			R.drawable.emotion_icon16,R.drawable.emotion_icon17,R.drawable.emotion_icon18,R.drawable.emotion_icon19,
			R.drawable.emotion_icon20,R.drawable.emotion_icon21,R.drawable.emotion_icon22,R.drawable.emotion_icon23,
			R.drawable.emotion_icon24,R.drawable.emotion_icon25,R.drawable.emotion_icon26,R.drawable.emotion_icon27,
			R.drawable.emotion_icon28,R.drawable.emotion_icon29,R.drawable.emotion_icon30,R.drawable.emotion_icon31,
			R.drawable.emotion_icon32,R.drawable.emotion_icon33,R.drawable.emotion_icon34,R.drawable.emotion_icon35,
			R.drawable.emotion_icon36,R.drawable.emotion_icon37,R.drawable.emotion_icon38,R.drawable.emotion_icon39,
			R.drawable.emotion_icon40,R.drawable.emotion_icon41,R.drawable.emotion_icon42,R.drawable.emotion_icon43,
			R.drawable.emotion_icon44,R.drawable.emotion_icon45,R.drawable.emotion_icon46,R.drawable.emotion_icon47,
			R.drawable.emotion_icon48,R.drawable.emotion_icon49,R.drawable.emotion_icon50
	};
	/**
	 * Parallel to emotionArray index by index. onCreate and the grid pair the two arrays by
	 * position, so both must keep the same length and order.
	 */
	String[] emotionInfoArray = {"emotion_icon01","emotion_icon02","emotion_icon03",
			"emotion_icon04","emotion_icon05","emotion_icon06","emotion_icon07",
			"emotion_icon08","emotion_icon09","emotion_icon10","emotion_icon11",
			"emotion_icon12","emotion_icon13","emotion_icon14","emotion_icon15",
			"emotion_icon16","emotion_icon17","emotion_icon18","emotion_icon19",
			"emotion_icon20","emotion_icon21","emotion_icon22","emotion_icon23",
			"emotion_icon24","emotion_icon25","emotion_icon26","emotion_icon27",
			"emotion_icon28","emotion_icon29","emotion_icon30","emotion_icon31",
			"emotion_icon32","emotion_icon33","emotion_icon34","emotion_icon35",
			"emotion_icon36","emotion_icon37","emotion_icon38","emotion_icon39",
			"emotion_icon40","emotion_icon41","emotion_icon42","emotion_icon43",
			"emotion_icon44","emotion_icon45","emotion_icon46","emotion_icon47",
			"emotion_icon48","emotion_icon49","emotion_icon50"
	};
	// 表情添加 End

	
	String[] uploadChoice = {"相机拍摄","手机相册"};		// 选择列表
	
	/**
	 * Handed to the camera as EXTRA_OUTPUT, so the full-size photo is written to cameraFile
	 * instead of being returned in the result intent.
	 */
	Uri cameraUrl = null;							// 相机Uri
	/**
	 * One fixed path is reused for every capture, so each new photo overwrites the previous one.
	 */
	File cameraFile = null;						// 照相文件
	
	/**
	 * The key is the sequence number, which also names the file uploadimage<key>.jpg and is stored
	 * as the thumbnail's tag; all three must stay in step.
	 */
	HashMap<Integer, Bitmap> uploadImage = null;	// 所有需要上传的图片
	HashMap<String, Integer> emotionMap = null;		// 将表情的图片资源和引用名称存到Map中
	
	InputMethodManager imm = null;						// 操作输入法的对象
	
	/**
	 * Only ever increases, so removing a thumbnail never frees its number and a later photo cannot
	 * overwrite an earlier file.
	 */
	int sequence = 0;									// 用于上传图片的Map的Key值
	/**
	 * Sent as topicType only when from is empty; the other kinds send "1" or an extra from the
	 * intent.
	 */
	int topicType = 1;									// 帖子类型

	LinearLayout.LayoutParams params = null;		// 图片选择后插入到界面中的布局参数
	
	SharedPreferences sp = null;
	/**
	 * Reloaded from preferences on every send, so each send gets its own notification slot.
	 */
	int noId = 1;										// NotificationId
	Tool tool = null;									// 自定义工具类
	NotificationManager manager = null;					// 通知管理器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_fatie2);
		
		this.uploadImage = new HashMap<Integer, Bitmap>();
		
		// 将表情的图片资源和引用名称存到Map中
		emotionMap = new HashMap<String, Integer>();
		// Builds the name-to-resource map by pairing the two arrays by index.
		for(int i = 0;i < emotionArray.length;i++){
			emotionMap.put(emotionInfoArray[i], emotionArray[i]);
		}
		
		sp = getSharedPreferences("uInfo", Context.MODE_PRIVATE);
		// When the activity starts without extras, from keeps its empty default and the screen
		// behaves as a new topic.
		if(this.getIntent().getExtras() != null) {
			from = this.getIntent().getExtras().getString("from");
		}
		tool = new Tool();
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 用于创建临时照相临时文件
		cameraFile = new File(Environment.getExternalStorageDirectory() + "/jiazhanghui/temp/camerafile.jpg");
		if(!cameraFile.exists()) {
			try {
				cameraFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cameraUrl = Uri.fromFile(cameraFile);
	
		this.init();
	}
	
	public void init() {
		// Shared by every thumbnail: 66 by 66 pixels, set directly rather than scaled from dp,
		// with a 15-pixel left margin.
		this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.params.width = 66;
		this.params.height = 66;
		this.params.leftMargin = 15;
		
		this.temp_image_layout = (LinearLayout)this.findViewById(R.id.temp_image_layout);
		
		// 生成表情列表
		faceLayout = (GridView)this.findViewById(R.id.faceLayout);
		this.initGrid();
		this.fatie_text = (EditText)this.findViewById(R.id.fatie_text);
		// Tapping the text field closes the emotion grid so the grid and the keyboard are not both
		// open.
		this.fatie_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceLayout.setVisibility(View.GONE);
			}
			
		});
		fatiebiaoqing = (ImageView)this.findViewById(R.id.fatiebiaoqing);
		fatiebiaoqing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening hides the keyboard first, then shows the grid 100 ms later through
				// runnable and handler_face, so it appears after the keyboard has started to
				// collapse. Closing hides the grid and toggles the keyboard back.
				if(faceLayout.getVisibility() == View.GONE) {
					// 收缩输入法
					imm.hideSoftInputFromWindow(fatie_text.getWindowToken(), 0);
					handler_face.postDelayed(runnable, 100);
				} else {
					faceLayout.setVisibility(View.GONE);
					// 显示或者隐藏输入法 
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		this.fatie_fanhui = (ImageView)this.findViewById(R.id.fatie_fanhui);
		this.fatie_fanhui.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 根据发帖类型不同设置发帖类型图标
		this.fatie_type = (ImageView)this.findViewById(R.id.fatie_type);
		// Empty from and unknown values keep the icon set in the layout.
		if(this.from.equals("pinglun")) {
			this.fatie_type.setImageResource(R.drawable.ding_pltz);
		} else if(this.from.equals("huifu") || this.from.equals("huifu_3")) {
			this.fatie_type.setImageResource(R.drawable.ding_hfpl);
		} else if(this.from.equals("school_tl")) {
			this.fatie_type.setImageResource(R.drawable.taolun_title);
		} else if(this.from.equals("school_tz")){
			this.fatie_type.setImageResource(R.drawable.tongzhi_title);
		} else if(this.from.equals("zf")){
			this.fatie_type.setImageResource(R.drawable.zf_title);
		}
		this.fatie_fb = (ImageView)this.findViewById(R.id.fatie_fb);
		this.fatie_fb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only an exactly empty text is refused. Whitespace-only text is sent, and photos
				// without any text are refused.
				if(fatie_text.getText().toString().equals("")) {
					showCustomToast("发送的内容不能为空");
				} else {
					// uploadInfo only starts the background thread and returns, so finish() runs
					// while the upload is still in progress.
					uploadInfo();
					finish();
				}
			}
		});
		this.fatie_tianjiatupian = (ImageView)this.findViewById(R.id.fatie_tianjiatupian);
		this.fatie_tianjiatupian.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder buider = new AlertDialog.Builder(FaTieActivity.this).setTitle("提示").
						setItems(uploadChoice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes uploadChoice. 0 starts the camera with request
								// code 100 and 1 opens a content picker with 101; onActivityResult
								// branches on these same codes.
								switch(which) {
								case 0://相机拍摄
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, FaTieActivity.this.cameraUrl);
									// 照相时要携带照相的文件
									startActivityForResult(intent,100);
									break;
								case 1://手机相册
									Intent intent_ = new Intent(Intent.ACTION_GET_CONTENT);
									intent_.addCategory(Intent.CATEGORY_OPENABLE);
									intent_.setType("image/*");
									startActivityForResult(intent_,101);
									break;
								}
							}
						});
				buider.show();
			}
		});
		this.fatie_menu = (LinearLayout)this.findViewById(R.id.fatie_menu);
		// The menu stays visible only for a new topic or a school notice or discussion; comments,
		// replies and forwards hide it.
		if(! from.equals("") && ! from.equals("school_tz") && ! from.equals("school_tl")) {
			fatie_menu.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, and any request code other than 100 or 101, leave bmp null, so
		// nothing is added.
		if(resultCode == RESULT_OK) {
			Bitmap bmp = null;								// 临时bitmap
			String path = "";								// 选择图片的路径
			if(requestCode == 100) {// 照相
				// Decodes the whole camera file and rotates it by its EXIF angle so it shows
				// upright. path stays "" here, and that is what compressBmp receives.
				bmp = this.rotaingImageView(this.getExifOrientation(this.cameraFile.getPath()), BitmapFactory.decodeFile(this.cameraFile.getPath()));
			} else if(requestCode == 101) {// 相册
				Uri uri = data.getData();													//选择图片的URI
				String[] projection = { MediaStore.Images.Media.DATA };						//定义查找信息条件
				// Resolves the picked content Uri to a file path via the DATA column. A null
				// cursor, a missing column, an empty cursor or a null value all leave path as "".
				Cursor cs = this.managedQuery(uri, projection, null, null, null);			//执行查找动作
				int columnNumber = cs == null ? -1 : cs.getColumnIndex(MediaStore.Images.Media.DATA);	//没有该列时为-1
				if(columnNumber != -1 && cs.moveToFirst() && cs.getString(columnNumber) != null) {	//将光标移至开头
					path = cs.getString(columnNumber);										//获取数据
				}
				path = path.replaceAll("file:///", "/");											//将获得到的路径进行处理
				try {
					// 没有文件路径时(如文档提供者)从内容流读取
					InputStream in = path.equals("") ? this.getContentResolver().openInputStream(uri) : new FileInputStream(path);
					// decodeStream returns null for data it cannot decode, so a non-image pick
					// adds nothing.
					bmp = BitmapFactory.decodeStream(in);									//获得图片对应的bitmap
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			
			if(bmp != null) {
				try {
					
					// The returned bitmap, not the decoded one, is what gets written, shown and
					// stored.
					Bitmap bmpNew = this.tool.compressBmp(bmp, path);
					
					// The file name carries the current sequence. With sequence 2 it is
					// temp/uploadimage2.jpg, and uploadInfo rebuilds the same name from map key 2.
					final File uploadFile = new File(Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/temp/uploadimage" + sequence + ".jpg");
					if(!uploadFile.exists()) {
						uploadFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(uploadFile);

					// Written at JPEG quality 100 before the original bmp is passed to tool.clean;
					// only bmpNew is kept after this point.
					bmpNew.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					this.tool.clean(bmp);
					
					// The same sequence value is used for the map key, the view tag and the file
					// name, which is how the click handler below finds the bitmap to free.
					uploadImage.put(sequence, bmpNew);
					ImageView imageview = new ImageView(this);
					imageview.setImageBitmap(bmpNew);
					imageview.setBackgroundResource(R.drawable.fatie_tupiankuang);
					imageview.setTag(sequence);
					// Tapping a thumbnail removes it, brings back the add button once fewer than
					// three remain, and recycles its bitmap. The JPEG stays on disk, but
					// uploadInfo no longer lists it because its key is gone from the map.
					imageview.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							temp_image_layout.removeView(imageview);
							if(temp_image_layout.getChildCount() < 3) {
								fatie_tianjiatupian.setVisibility(View.VISIBLE);
							}
							Bitmap bmp = uploadImage.remove(imageview.getTag());
							if(bmp != null && ! bmp.isRecycled()) {
								bmp.recycle();
							}
						}
					});
					temp_image_layout.addView(imageview, params);
					// Incremented only after the file, map entry and tag have all used the current
					// value.
					sequence ++;
					// Caps the post at three photos by hiding the add button once the third
					// thumbnail is in.
					if(temp_image_layout.getChildCount() == 3) {
						fatie_tianjiatupian.setVisibility(View.GONE);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					showCustomToast("添加图片失败，请您再试试吧");
				} catch (IOException e) {
					e.printStackTrace();
					showCustomToast("添加图片失败，请您再试试吧");
				}
			}
		}  
	}
	
	// activity销毁时，将未上传的图片给销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Copies the keys to an array before the loop. After a publish this runs soon after
		// finish(), while the upload thread may still be reading the map.
		Object[] keys = this.uploadImage.keySet().toArray();
		
		// 只回收图片不清空Map，发帖线程可能还在读取其中的编号
		for(int i = 0;i < keys.length;i++) {
			Bitmap bmp = this.uploadImage.get(keys[i]);
			if(bmp != null && ! bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}


	/** 

     * 读取图片属性：旋转的角度 

     * @param filepath 图片绝对路径 

     * @return degree旋转的角度 
     * 
     * */  
    public int getExifOrientation(String filepath){   
        // Stays 0 when the file cannot be read, has no orientation tag, or holds any value other
        // than the three rotations. For example, ORIENTATION_ROTATE_90 gives 90.
        int degree = 0;   
        ExifInterface exif = null;  
          
        try {   
            // The IOException is swallowed, leaving exif null so the method returns 0.
            exif = new ExifInterface(filepath);   
        } catch (IOException ex) {   
                  
        }   
        if (exif != null) {   
           int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {   
               switch(orientation){  
               		case ExifInterface.ORIENTATION_ROTATE_90: degree = 90;break;   
               		case ExifInterface.ORIENTATION_ROTATE_180: degree = 180;break;   
               		case ExifInterface.ORIENTATION_ROTATE_270: degree = 270;break;
               		default:
               			break;
               }              
            }   
        }   
        return degree;   
    }   
           
    /** 
   * 按角度旋转图片 ,显示正常
   * 
     * @param angle 旋转的角度 
     * @param bitmap 将要旋转的图片 
     * @return Bitmap 旋转后的图片 
     */ 
   private Bitmap rotaingImageView(int angle , Bitmap bitmap) { 
      //旋转图片 动作 
       Matrix matrix = new Matrix(); 
      // Positive angles turn clockwise on screen. A 90-degree turn of a 4000×3000 bitmap yields a
      // 3000×4000 one.
      matrix.postRotate(angle); 
     // 创建新的图片 
      Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
      return resizedBitmap; 
  }
   
   /** 
    * 响应表情选择 
    *  
    * @param choice  表情标识 
    */  
   public void insertIntoEdit(String choice, int faceId){  
	   // 获取表情对应的图片资源  
	   Drawable d = this.getResources().getDrawable(faceId);  
	   // Draws at half the intrinsic size, shifted 2 px right: a 60×60 drawable gets bounds (2,0)
	   // to (32,30).
	   d.setBounds(2, 0, d.getIntrinsicWidth() / 2 + 2, d.getIntrinsicHeight() / 2);  
	   // 用这个图片片实例化一个spannable对象  
	   ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);  
	   // The inserted text is a tag such as <img src='emotion_icon05'/>. The span draws the icon
	   // over it, but getText().toString() in uploadInfo still sends the tag text itself.
	   SpannableString ss = new SpannableString("<img src='" + choice + "'/>");  
	   // temp duplicates the tag only so its length can size the span.
	   String temp = "<img src='" + choice + "'/>";
	   // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the tag outside the span, so
	   // only the tag shows as the icon.
	   ss.setSpan(span, 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	   // Always appends at the end of the text, not at the cursor.
	   fatie_text.append(ss);
   } 
  
   // 生成表情列表
   public void initGrid() {
	   ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	   HashMap<String, Object> map;
	   // One map per icon under the key "image"; SimpleAdapter binds each int resource id to the
	   // face_item ImageView in the face layout.
	   for (int i = 0; i < emotionArray.length; i++) {
		   map = new HashMap<String, Object>();
		   // 将表情添加到表情框中
		   map.put("image", emotionArray[i]);
		   list.add(map);
	   }

	   SimpleAdapter adapter = new SimpleAdapter(FaTieActivity.this, list,
		       R.layout.face, new String[] { "image" }, new int[] { R.id.face_item });
	  
	   faceLayout.setAdapter(adapter);
	   faceLayout.setOnItemClickListener(new OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {
			   // The grid keeps the order of emotionArray, so position indexes both arrays
			   // directly.
			   insertIntoEdit(emotionInfoArray[position], emotionArray[position]);
		   }
		});
   }
  
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread where the view may be changed.
	 */
	Handler handler_face = new Handler() {
	   @Override
	   public void handleMessage(android.os.Message msg) {
		   faceLayout.setVisibility(View.VISIBLE);
	   }
	};
	
	// 将表情框显示的线程
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
		   //线程处理
		   android.os.Message m = new android.os.Message();
		   handler_face.sendMessage(m);
		}
	};
	
	/*
	 * 帖子上传功能实现
	 */
	public void uploadInfo() {
		// When isWrongUser returns true, nothing is sent and no notification or toast appears.
		if(this.isWrongUser()) {
			return;
		}
		this.showCustomToast("正在发送中，请稍后");
		
		// Reads the counter (default 1) and stores it plus one. Successive sends get ids 1, 2, 3
		// and so on, and the count survives restarts.
		this.noId = this.sp.getInt("notificationId", 1);
		Editor editor = this.sp.edit();
		editor.putInt("notificationId", this.noId + 1);
		editor.commit();
		// Posts the "sending" notification under noId before the thread starts.
		this.showNotification(0, this.from);
		// 上传完成后显示结果
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				Intent  intent = new Intent();
				intent.setClass(FaTieActivity.this, MusicService.class);
				Bundle bundle = new Bundle();
				// The failure path sets notification state 2, shows a toast with the retry suffix,
				// and plays shake_end through MusicService via the "music" extra.
				if(msg.what == 0) {
					FaTieActivity.this.showNotification(2, FaTieActivity.this.from);
					String resultText = "";
					if(FaTieActivity.this.from.equals("")) {
						resultText = "发表帖子失败";
					} else if(FaTieActivity.this.from.equals("zf")) {
						resultText = "转发失败";
					} else if(FaTieActivity.this.from.equals("pinglun")) {
						resultText = "发表评论失败";
					} else if(FaTieActivity.this.from.equals("huifu") || FaTieActivity.this.from.equals("huifu_3")) {
						resultText = "回复失败";
					} else if(FaTieActivity.this.from.equals("school_tl")) {
						resultText = "发表讨论失败";
					} else if(FaTieActivity.this.from.equals("school_tz")) {
						resultText = "发表通知失败";
					}
					FaTieActivity.this.showCustomToast(resultText + "，请稍后再试试吧");
					bundle.putInt("music", R.raw.shake_end);
				} else {
					FaTieActivity.this.showNotification(1, FaTieActivity.this.from);
					String resultText = "";
					if(FaTieActivity.this.from.equals("")) {
						resultText = "发表帖子成功";
					} else if(FaTieActivity.this.from.equals("zf")) {
						resultText = "转发成功";
					} else if(FaTieActivity.this.from.equals("pinglun")) {
						// A successful comment broadcasts send_pinglun_main carrying the intent's
						// commentTopicId as keTopicId.
						resultText = "发表评论成功";
						Intent intent_send  = new Intent();
						intent_send.setAction("send_pinglun_main");
						Bundle bundle_send = new Bundle();
						bundle_send.putString("keTopicId", FaTieActivity.this.getIntent().getExtras().getString("commentTopicId"));
						intent_send.putExtras(bundle_send);
						FaTieActivity.this.sendBroadcast(intent_send);
					} else if(FaTieActivity.this.from.equals("huifu") || FaTieActivity.this.from.equals("huifu_3")) {
						resultText = "回复成功";
						// Only huifu also sends send_pinglun_main and send_child_pinglun_main with
						// parentId; huifu_3 sends no broadcast.
						if(FaTieActivity.this.from.equals("huifu")) {
							Intent intent_send  = new Intent();
							intent_send.setAction("send_pinglun_main");
							Bundle bundle_send = new Bundle();
							bundle_send.putString("keTopicId", FaTieActivity.this.getIntent().getExtras().getString("commentTopicId"));
							intent_send.putExtras(bundle_send);
							FaTieActivity.this.sendBroadcast(intent_send);
							
							
							Intent intent_send_child  = new Intent();
							intent_send_child.setAction("send_child_pinglun_main");
							Bundle bundle_send_child = new Bundle();
							bundle_send_child.putString("parentId", FaTieActivity.this.getIntent().getExtras().getString("parentId"));
							intent_send_child.putExtras(bundle_send_child);
							FaTieActivity.this.sendBroadcast(intent_send_child);
						}
					} else if(FaTieActivity.this.from.equals("school_tl")) {
						resultText = "发表讨论成功";
					} else if(FaTieActivity.this.from.equals("school_tz")) {
						resultText = "发表通知成功";
					}
					FaTieActivity.this.showCustomToast(resultText);
					bundle.putInt("music", R.raw.notificationsound);
				}
				intent.putExtras(bundle);
				FaTieActivity.this.startService(intent);
			}
		};
		
		// 开启上传数据的线程
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Sized by the photo count at the moment the thread runs. For zf, no loop fills
				// it, so every slot stays null.
				String[] file = new String[FaTieActivity.this.uploadImage.size()];
				HashMap<String, String> map = new HashMap<String, String>();
				
				if(FaTieActivity.this.from.equals("")) {
					// Paths follow the HashMap iteration order, not necessarily the order the
					// photos were added. For example, key 0 gives
					// .../jiazhanghui/temp/uploadimage0.jpg.
					Object[] keys = FaTieActivity.this.uploadImage.keySet().toArray();
					for(int i = 0;i < keys.length;i++) {
						file[i] = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/temp/uploadimage" + keys[i] + ".jpg";
					}
					map.put("topicType", String.valueOf(FaTieActivity.this.topicType));
				} else if(FaTieActivity.this.from.equals("zf")) {
					map.put("topicType", "1");
					map.put("forwardTopicId", FaTieActivity.this.getIntent().getExtras().getString("forwardTopicId"));
				} else if(FaTieActivity.this.from.equals("pinglun")) {
					map.put("topicType", "1");
					map.put("commentTopicId", FaTieActivity.this.getIntent().getExtras().getString("commentTopicId"));
					map.put("receiveUserId", FaTieActivity.this.getIntent().getExtras().getString("receiveUserId"));
					Object[] keys = FaTieActivity.this.uploadImage.keySet().toArray();
					for(int i = 0;i < keys.length;i++) {
						file[i] = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/uploadimage" + keys[i] + ".jpg";
					}
				} else if(FaTieActivity.this.from.equals("huifu")) {
					map.put("topicType", "1");
					map.put("commentTopicId", FaTieActivity.this.getIntent().getExtras().getString("commentTopicId"));
					map.put("receiveUserId", FaTieActivity.this.getIntent().getExtras().getString("receiveUserId"));
					map.put("parentId", FaTieActivity.this.getIntent().getExtras().getString("parentId"));
					Object[] keys = FaTieActivity.this.uploadImage.keySet().toArray();
					for(int i = 0;i < keys.length;i++) {
						file[i] = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/uploadimage" + keys[i] + ".jpg";
					}
				} else if(FaTieActivity.this.from.equals("huifu_3")) {
					map.put("topicType", "1");
					map.put("commentTopicId", FaTieActivity.this.getIntent().getExtras().getString("commentTopicId"));
					map.put("receiveUserId", FaTieActivity.this.getIntent().getExtras().getString("receiveUserId"));
					map.put("parentId", FaTieActivity.this.getIntent().getExtras().getString("parentId"));
					map.put("replyCommentId", FaTieActivity.this.getIntent().getExtras().getString("replyCommentId"));
					Object[] keys = FaTieActivity.this.uploadImage.keySet().toArray();
					for(int i = 0;i < keys.length;i++) {
						file[i] = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/uploadimage" + keys[i] + ".jpg";
					}
				} else if(FaTieActivity.this.from.equals("school_tz") || FaTieActivity.this.from.equals("school_tl")) {
					Object[] keys = FaTieActivity.this.uploadImage.keySet().toArray();
					for(int i = 0;i < keys.length;i++) {
						file[i] = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui" + "/temp/uploadimage" + keys[i] + ".jpg";
					}
					
					// School posts take topicType and groupId as strings from the intent extras
					// instead of the topicType field.
					map.put("topicType", FaTieActivity.this.getIntent().getExtras().getString("topicType"));
					map.put("groupId", FaTieActivity.this.getIntent().getExtras().getString("groupId"));
				}
				
				// These three fields are added for every kind. The content is read from the
				// EditText on this worker thread.
				map.put("content", FaTieActivity.this.fatie_text.getText().toString());		
				map.put("token", ((JZHApplication)FaTieActivity.this.getApplicationContext()).getLoginUser().getToken());
				map.put("parameterName", "image");
				
				// from here is the activity field, the same value the branches above tested.
				boolean uploadFlag = FaTieActivity.this.fbTiezi(file, map, from);			
	
				android.os.Message m = new android.os.Message();
				if(uploadFlag) {
					m.what = 1;
				} else {
					m.what = 0;
				}
				handler.sendMessage(m);
			}
		}).start();
	}
	
	// 显示通知条
	public void showNotification(int statue, String from) {
		Notification no = new Notification();
		// statue 0 means sending, 1 means success and 2 means failure; any other value leaves icon
		// and ticker unset.
		switch(statue) {
			case 0://上传进度状态
				no.icon = R.drawable.message_status_sending;
				if(from.equals("")) {
					no.tickerText = "帖子发送中";
				} else if(from.equals("zf")) {
					no.tickerText = "正在转发中";
				} else if(from.equals("pinglun")) {
					no.tickerText = "评论发送中";
				} else if(from.equals("huifu") || from.equals("huifu_3")) {
					no.tickerText = "正在回复中";
				} else if(from.equals("school_tl")) {
					no.tickerText = "讨论发送中";
				} else if(from.equals("school_tz")) {
					no.tickerText = "通知发送中";
				}
				break;
			case 1://上传完成状态
				no.icon = R.drawable.message_status_unread;
				if(from.equals("")) {
					no.tickerText = "帖子发送成功";
				} else if(from.equals("zf")) {
					no.tickerText = "转发成功";
				} else if(from.equals("pinglun")) {
					no.tickerText = "评论发送成功";
				} else if(from.equals("huifu") || from.equals("huifu_3")) {
					no.tickerText = "回复成功";
				} else if(from.equals("school_tl")) {
					no.tickerText = "讨论发送成功";
				} else if(from.equals("school_tz")) {
					no.tickerText = "通知发送成功";
				}
				break;
			case 2://上传失败
				no.icon = R.drawable.message_status_fail;
				// Failure uses one text for every kind of send.
				no.tickerText = "发送失败";
				break;
		}
		no.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动清除
		no.when = System.currentTimeMillis();  //通知时间
		// Every state shows the same nitification_send layout; only the icon and ticker text
		// differ.
		RemoteViews views = new RemoteViews(this.getApplication().getPackageName(), R.layout.nitification_send);
		no.contentView = views;

		// Tapping the notification opens NotificationActivity.
		no.contentIntent = PendingIntent.getActivity(this,0,new Intent(this,NotificationActivity.class), 0);
		// All states of one send share noId, so the result notification replaces the "sending"
		// one.
		this.manager.notify(this.noId, no);
		// Success and failure notifications are cancelled right after posting, so they show only
		// their ticker. The "sending" one stays until then.
		if(statue != 0) {
			this.manager.cancel(this.noId);
		}
	}

	/*
	 * @function: 发帖功能
	 * imageFile[]:上传图片
	 * map:上传的主要信息
	 * from:发帖类型
	 */
	public boolean fbTiezi(String[] imageFile,HashMap<String, String> map,String from) {

		try {
 			String requestUrl = "";
 			// New topics, forwards and school posts go to the topic endpoint; comments and replies
 			// go to the comment endpoint. Any other from leaves requestUrl empty.
 			if(from.equals("") || from.equals("zf") || from.equals("school_tl") || from.equals("school_tz")) {
 				requestUrl = "http://upload.example:8080/forum/topic_add.do";
 			} else if(from.equals("pinglun") || from.equals("huifu") || from.equals("huifu_3")) {
 				requestUrl = "http://upload.example:8080/forum/comment_add.do";
 			}
 			
 			ArrayList<ParamModel> paramModel_list = new ArrayList<ParamModel>();
			//将传入的Map转换为参数模型的List
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				paramModel_list.add(new ParamModel(entry.getKey(), entry.getValue()));
			}
			
			// Sends the field map and the image paths under the part name "image". The raw
			// response string is then judged by webConnOk.
			String value = (new HttpClientUpload()).post(requestUrl, map, imageFile, "image");
			
			JsonData jData = new JsonData();
			// Only a response that webConnOk accepts counts as success; any exception along the
			// way is printed and the method returns false.
			if(jData.webConnOk(value)) {
				return true;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics service's resume and pause calls are paired in onResume and onPause so
		// each visit to the screen is recorded.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
