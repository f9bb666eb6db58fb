/*
 * Shows and edits the logged-in user's profile: avatar, self-description, a teacher's school and
 * taught classes, and one row per child by schooling stage. onCreate reads the login user from the
 * application object, init wires every click handler, and getPersonalData fills the views from
 * that user. Rows added at run time are tracked in nianji_laoshiView (teacher classes) and
 * kidsView (children, keyed by view id taken from idSequence). On the done button these rows are
 * flattened into paramModel_list as indexed form keys such as groups[n].grade and
 * children[n].name, checked by CheckZhuceMore, and posted by uploadMoreInfo on a worker thread,
 * with a Handler applying the reply on the main thread. onActivityResult receives camera and
 * gallery pictures (codes 100 and 101), which are compressed and written to a temp jpg, and school
 * picks (code 103), which go into whichever TextView schoolTextView points at.
 */
package com.solrimex.jiazhanghui.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.loginregist.XueXiaoActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.model.ParamModel;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.model.ZhuceType;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad.SingleImageCallBack;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;
import com.solrimex.jiazhanghui.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/****
 * <b>中文类名：</b>PersonalActivity<br/>
 * <b>功能描述：</b>个人资料Activity<br/>
 *
 */
public class PersonalActivity extends BaseActivity {

	ProgressDialog pd = null;	//完成资料上传进度条
	ImageView personal_fanhui = null;	//返回
	ImageView personal_generate_face = null;	//头像
	LinearLayout personal_generate_face_layout = null;//头像布局，点击选择图片
	TextView personal_generate_uname = null;	//用户名
	EditText personal_generate_desp = null;	//自我描述
	LinearLayout personal_generate_iflaoshi  = null;	//如果你是老师后出现的界面
	TextView personal_generate_school = null;	//学校
	LinearLayout personal_generate_nianji  = null;	//老师选择的班级
	LinearLayout.LayoutParams params  = null;
	LinearLayout personal_generate_kids_layout  = null;	//孩子布局
	TextView personal_generate_tianjia = null;	//添加孩子按钮
	ImageView personal_generate_choice_add = null;	//添加老师教授班级按钮
	ImageView wancheng = null;	//完成按钮
	TextView personal_tip = null;	//孩子还未完善信息提醒
	TextView schoolTextView=null;	//学校名称
	Tool tool = null;	//工具类
	GetConnData gcData = null;	//网络连接
	JsonData jData = null;	//解析数据
	/**
	 * Current avatar bitmap: the async load fills it only while isChangedFace is false, and a
	 * picked picture replaces it with the compressed copy.
	 */
	Bitmap bmpNew = null;	//新图片（改变尺寸后）
	/**
	 * Becomes true once a camera or gallery picture has been decoded; it stops a late async avatar
	 * load from overwriting the new picture and makes the done handler attach the temp jpg.
	 */
	boolean isChangedFace = false;	//图片是否改变
	/**
	 * The list order sets the upload indices: row i is sent as groups[i+1], because groups[0]
	 * carries the school id.
	 */
	ArrayList<View> nianji_laoshiView = new ArrayList<View>();  //老师班级集合
	/**
	 * Key is the row's view id, so removeView can find a row from view.getId(); getKidsInfo
	 * renumbers entries from 0 in this HashMap's iteration order, not by key.
	 */
	HashMap<Integer,ZhuceType> kidsView = new HashMap<Integer,ZhuceType>();  //孩子集合
	/**
	 * Next id for a newly added child row; getPersonalData sets it to loaded-children count + 1,
	 * so new ids never clash with the ids 1..n given to loaded rows.
	 */
	int idSequence = 0;//记录当前界面控件的顺序
	/**
	 * Dialog index 0 starts the camera (request 100) and index 1 the gallery (request 101).
	 */
	String[] uploadChoice = {"相机拍摄","手机相册"};
	String[] sexChoice = {"男","女"};
	User user = null;	//登陆用户
	/**
	 * Rebuilt from scratch on every done tap and then read by the upload thread.
	 */
	ArrayList<ParamModel> paramModel_list = null;	//待传参数集合
	/**
	 * School stage code passed to opDialogClass (2, 3 or 4 choose a grade list); stays -1 until it
	 * is read from the first group or picked in the school dialog.
	 */
	int teacherStatue = -1; //当前老师所处的阶段

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal);
		tool = new Tool();
		gcData = GetConnData.getInstance(this);
		jData = new JsonData();
		paramModel_list = new ArrayList<ParamModel>();
		this.user = ((JZHApplication)getApplicationContext()).getLoginUser();
		// Any exception here, such as null or empty groups, is swallowed and leaves teacherStatue
		// at -1, so class dialogs show an empty grade list until a school stage is chosen.
		try {
			//初始化老师正在哪一个时期
			teacherStatue=((JZHApplication)getApplicationContext()).getLoginUser().getGroups().get(0).getSchoolType();			
		} catch (Exception e) {
			
		}
		// init must run before getPersonalData, because the latter writes into the views init
		// looks up and may performClick the add-class button whose listener init sets.
		init();
		getPersonalData();//初始化资料
		((JZHApplication)getApplicationContext()).JPushInterfaceCommand = "";	//置空消息推送命令
	}
	
	
	/***
	 * 初始化界面
	 */
	public void init(){
		// Shared layout params (full width, wrap height) used for every row added to the class and
		// child layouts.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		personal_fanhui = (ImageView) findViewById(R.id.personal_fanhui);
		personal_fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回
				personal_generate_face.setImageResource(R.drawable.weijiazai_touxiang);
				// The face view is reset to the placeholder first so it no longer displays the
				// bitmap that cleanBitmap is then given.
				tool.cleanBitmap(AsyncSingleImageLoad.getInstance(PersonalActivity.this).getPersonal());
				finish();
			}
		});
		personal_generate_face = (ImageView) findViewById(R.id.personal_generate_face);//头像
		// The loaded avatar is stored under the "personal" key; the callback ignores the result if
		// the user has already picked a new picture.
		AsyncSingleImageLoad.getInstance(this).loadImageBmp(user.getSmallImg(), new SingleImageCallBack() {
			
			@Override
			public void loadImage(Bitmap bmp) {
				if(!isChangedFace){
					setIcon(personal_generate_face,bmp);//装载图片
					bmpNew = bmp;
				}
			}
		},"personal");
		personal_generate_uname = (TextView) findViewById(R.id.personal_generate_uname);//用户名
		personal_generate_desp = (EditText) findViewById(R.id.personal_generate_desp);//自我描述
		personal_generate_iflaoshi  = (LinearLayout) findViewById(R.id.personal_generate_iflaoshi);	//如果你是老师后出现的界面
		personal_generate_school = (TextView) findViewById(R.id.personal_generate_school);	//就职学校编辑
		personal_generate_school.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//就职学校弹出对话框进行选择
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this).setTitle("提示")
						.setItems(getResources().getStringArray(R.array.school_type), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Maps the dialog index to a stage code, index 0 → 2, 1 → 3, 2 →
								// 4, the same codes opDialogClass uses to pick kindergarten,
								// primary or middle grade lists; the stage is also kept in
								// teacherStatue for later class dialogs.
								opDialogSchool(personal_generate_school, which+2);
								teacherStatue=which+2;
							}
						});
				builder.show();
				
			}
		});
		personal_generate_nianji  = (LinearLayout) findViewById(R.id.personal_generate_nianji); //老师班级
		personal_generate_kids_layout = (LinearLayout) findViewById(R.id.personal_generate_kids_layout); //孩子布局
		personal_generate_tianjia = (TextView) findViewById(R.id.personal_generate_tianjia);//添加孩子
		personal_generate_tianjia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//添加孩子，弹出对话框进行就读阶段选择
				new AlertDialog.Builder(PersonalActivity.this)
				.setTitle("请选择您孩子的成长阶段")
				.setItems(getResources().getStringArray(R.array.kids_state_type), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 (before kindergarten) uses the birth-date layout with status 1;
						// any other index becomes status which+1, e.g. index 2 → status 3, the
						// same codes getPersonalData reads from loaded children.
						switch (which) {
						case 0:
							//未上幼儿园
							personal_generate_kids_layout.addView(addBeforeSchool(getResources().getStringArray(R.array.kids_state_type)[0]),params);
							break;
							
						default:
							//其它情况
							personal_generate_kids_layout.addView(addSchoolView(which+1,getResources().getStringArray(R.array.kids_state_type)[which]),params);							break;
						}
						
					}
				}).show();
			}
		});
		personal_generate_choice_add = (ImageView) findViewById(R.id.personal_generate_choice_add);//添加老师教授班级
		personal_generate_choice_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
            //添加老师教授班级
			add_laoshi_nianji();
				
			}
		});
		personal_generate_face_layout = (LinearLayout) findViewById(R.id.personal_generate_face_layout);	//头像布局
		personal_generate_face_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击选择头像来源
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this).setTitle("提示")
						.setItems(uploadChoice, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									//相机拍摄
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, 100);									
									break;
									
								case 1:
									//手机相册
									Intent i = new Intent(Intent.ACTION_GET_CONTENT);
									i.addCategory(Intent.CATEGORY_OPENABLE);
									i.setType("image/*");
									startActivityForResult(i, 101);
									break;
								}
								
							}
						});
				builder.show();
				
			}
		});
		wancheng = (ImageView) findViewById(R.id.wancheng);
		wancheng.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//上传个人资料（完善资料）
				if(!isWrongUser()){
					// Cleared so repeated taps do not send duplicate keys.
					paramModel_list.clear();
					paramModel_list.add(new ParamModel("token",((JZHApplication)getApplicationContext()).getLoginUser().getToken()));
					// userType 2 is handled as a teacher: class rows become groups[1..n], then the
					// school id (the tag set from a loaded group or the school picker) is sent as
					// groups[0].schoolId.
					if(user.getUserType() == 2){
						paramModel_list.add(new ParamModel("userType","2"));
						getNianjiInfo(paramModel_list);
						if(personal_generate_school.getTag() != null){
							paramModel_list.add(new ParamModel("groups[0].schoolId",personal_generate_school.getTag().toString()));
						}else{
							// With no school tag a "0" is sent, which makes CheckZhuceMore reject
							// the form.
							paramModel_list.add(new ParamModel("groups[0].schoolId","0"));
						}
					}else{
						paramModel_list.add(new ParamModel("userType","1"));
					}
					paramModel_list.add(new ParamModel("description",personal_generate_desp.getText().toString()));
					getKidsInfo(paramModel_list);
					File file = null;
					// Without a new picture the file stays null and uploadZhuceMore posts no image
					// part.
					if(isChangedFace){
						file = new File(Environment.getExternalStorageDirectory().getPath()+"/jiazhanghui/temp/uploadimage_zhuce.jpg");
					}
					// Every parameter is printed to standard output, with the token value shown as
					// "***".
					for (int i = 0; i < paramModel_list.size(); i++) {
						ParamModel model_temp = paramModel_list.get(i);
						//token不输出到日志
						System.out.println(model_temp.getKey()+"  "+("token".equals(model_temp.getKey()) ? "***" : model_temp.getValue()));
					}
					// The role string must be exactly "老师" for the teacher checks to run; pd is
					// assigned just after the upload thread starts, and the Handler dismisses it
					// when the reply arrives.
					if(CheckZhuceMore(paramModel_list, user.getUserType() == 1?"家长":"老师",nianji_laoshiView,personal_generate_school)){
						uploadMoreInfo(file);
						pd = ProgressDialog.show(PersonalActivity.this, "提示", "正在上传信息");
						pd.setCancelable(false);
					}else{
						showCustomToast("您上传的信息不完整，请检查后再上传");
					}			
				}
			}
		});
		personal_tip = (TextView) findViewById(R.id.personal_tip);
	}
	
	/***
	 * 老师班级选择控件，点击弹出选择
	 */
	public void add_laoshi_nianji(){
		// Each class row lives both in the on-screen layout and in nianji_laoshiView, so
		// getNianjiInfo can read its text later.
		final View zhuce_laoshi_course = LayoutInflater.from(this).inflate(R.layout.zhuce_laoshi_course, null);
		final TextView zhuce_laoshi_choice = (TextView) zhuce_laoshi_course.findViewById(R.id.zhuce_laoshi_choice);
		zhuce_laoshi_choice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果就职学校已选择，点击则弹出老师班级选择
				if(!personal_generate_school.getText().toString().equals("")){
					opDialogClass(zhuce_laoshi_choice,"laoshi",teacherStatue);
				}else{
					showCustomToast("请先填写您的就职学校");
				}
				
			}
		});
		ImageView zhuce_laoshi_choice_delete = (ImageView) zhuce_laoshi_course.findViewById(R.id.zhuce_laoshi_choice_delete);
		zhuce_laoshi_choice_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//老师班级删除按钮，点击则弹出确认对话框
				new AlertDialog.Builder(PersonalActivity.this).setTitle("提示").setMessage("您确实要删除该条记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After confirmation the row is removed from both the layout and the list.
						remove_laoshi_nianji(zhuce_laoshi_course);
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
				
			}
		});
		personal_generate_nianji.addView(zhuce_laoshi_course,params);
		nianji_laoshiView.add(zhuce_laoshi_course);
	}
	
	/***
	 * 删除老师班级操作
	 * @param v
	 */
	public void remove_laoshi_nianji(View v){
		// Removing from the list shifts the later rows down, so their groups[n] indices are
		// recounted on the next upload.
		personal_generate_nianji.removeView(v);
		nianji_laoshiView.remove(v);
	}
	
	
	/***
	 * 获取个人资料
	 */
	public void getPersonalData(){
		//判断用户权限
		if(user.getUserType() == 1){
			//家长不会显示老师信息
			personal_generate_iflaoshi.setVisibility(View.GONE);
		}else{
			// Only non-parent users get the teacher section filled from their groups.
			personal_generate_iflaoshi.setVisibility(View.VISIBLE);
			if(user.getGroups() != null){
				//如果当前老师已经存在群组信息
				ArrayList<KEGroup> groupList = user.getGroups();
				for (int i = 0; i < groupList.size(); i++) {//遍历群组
					final KEGroup group = groupList.get(i);
					// The school group sets both the visible name and the tag holding schoolId,
					// which the done handler sends as groups[0].schoolId.
					if(group.getGroupType() == KEGroup.SCHOOL_GROUP){
						//老师就职学校信息
						personal_generate_school.setText(group.getName());
						personal_generate_school.setTag(group.getSchoolId());
					}else if(group.getGroupType() == KEGroup.CLASS_GROUP){
						//老师班级/课程信息
						
						final View view = LayoutInflater.from(this).inflate(R.layout.zhuce_laoshi_course, null);
						final TextView zhuce_laoshi_choice = (TextView) view.findViewById(R.id.zhuce_laoshi_choice);
						// Grade, class and course are 1-based codes into the string arrays, joined
						// by single spaces in the format getNianjiInfo splits; e.g. grade 1,
						// keclass 2, course 3 show nianji[0], banji[1]+"班" and laoshi_course[2].
						zhuce_laoshi_choice.setText(getResources().getStringArray(R.array.nianji)[group.getGrade()-1]+" "+getResources().getStringArray(R.array.banji)[group.getKeclass()-1]+"班" +" "+getResources().getStringArray(R.array.laoshi_course)[group.getCourse()-1]);
						zhuce_laoshi_choice.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//老师班级选择
								opDialogClass(zhuce_laoshi_choice, "laoshi",teacherStatue);
								
							}
						});
						ImageView zhuce_laoshi_choice_delete = (ImageView) view.findViewById(R.id.zhuce_laoshi_choice_delete);
						zhuce_laoshi_choice_delete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//老师班级移除
								remove_laoshi_nianji(view);
							}
						});
						personal_generate_nianji.addView(view,params);
						nianji_laoshiView.add(view);
					}
				}
			}else{
				// A teacher with no groups at all starts with one empty class row, created through
				// the add button's listener.
				personal_generate_choice_add.performClick();
			}
			
		}
		personal_generate_uname.setText(user.getLoginName());//用户名
		personal_generate_desp.setText(user.getDescription());//自我描述
		
		// Loaded children take ids 1..n, so new rows start at n+1; e.g. with 2 loaded children the
		// next added row gets id 3.
		idSequence = 1;
		if(user.getChildren() != null){
			idSequence = user.getChildren().size()+1;
		}
		//标记，初始段
		{
			if(user.getChildren() != null){
				for (int i = 0; i < user.getChildren().size(); i++) {
					final User userC = user.getChildren().get(i);
					View view = null;
					// Status 1 uses the birth-date layout; every other status uses the
					// school/class layout.
					switch (userC.getStatus()) {
					case 1:
						//初始化上幼儿园前
						view = LayoutInflater.from(this).inflate(R.layout.zhuce_more_noschool, null);
						final View itemView = view;
						
						TextView zhucemore_haizi_noschool_state = (TextView) itemView.findViewById(R.id.zhucemore_haizi_noschool_state);
						zhucemore_haizi_noschool_state.setText("未上幼儿园");
						// The state label's tag holds the server id of the child; rows added later
						// use "" instead, and getKidsInfo sends children[n].id only when the tag
						// is not empty.
						zhucemore_haizi_noschool_state.setTag(userC.getId());
						EditText zhucemore_haizi_noschool_name = (EditText) itemView.findViewById(R.id.zhucemore_haizi_noschool_name);
						zhucemore_haizi_noschool_name.setText(userC.getName());
						final TextView zhucemore_haizi_noschool_birth = (TextView) itemView.findViewById(R.id.zhucemore_haizi_noschool_birth);
						// The stored birth date is shown through tool.getBirthTime, and
						// getKidsInfo passes the shown text back through the same method.
						zhucemore_haizi_noschool_birth.setText(tool.getBirthTime(userC.getBirthDate()));
						zhucemore_haizi_noschool_birth.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								opDialogBirth(zhucemore_haizi_noschool_birth,"请您选择孩子生日");
								
							}
						});
						ImageView delete_haizi = (ImageView) view.findViewById(R.id.delete_haizi);
						delete_haizi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//未上幼儿园删除按钮，点击弹出确认框
								new AlertDialog.Builder(PersonalActivity.this).setTitle("提示").setMessage("您确实要删除该条记录吗？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// getId is read at click time, after view.setId(i+1)
											// further down has run, so it matches the kidsView key
											// put just below.
											removeView(itemView.getId());
											
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									}).show();
								
							}
						});
						// The key i+1 equals the id the view is given after the switch, which
						// removeView relies on.
						kidsView.put(i+1, new ZhuceType(1, view));
						break;
	
					default:
						//除去未上幼儿园
						view = LayoutInflater.from(this).inflate(R.layout.zhuce_more_school, null);
						
						final View itemView2 = view;
						ImageView delete_haizi2 = (ImageView) view.findViewById(R.id.delete_haizi);
						delete_haizi2.setOnClickListener(new OnClickListener() {
							
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(PersonalActivity.this).setTitle("提示").setMessage("您确实要删除该条记录吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										removeView(itemView2.getId());
										
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).show();
							
							}
						});
						EditText zhucemore_haizi_school_name = (EditText) itemView2.findViewById(R.id.zhucemore_haizi_school_name);
						zhucemore_haizi_school_name.setText(userC.getName());
						TextView zhucemore_haizi_school_state = (TextView) itemView2.findViewById(R.id.zhucemore_haizi_school_state);
						// Status 2, 3 and 4 each get a label; any other status leaves the layout's
						// own label text.
						switch (userC.getStatus()) {
						case 2:
							//上幼儿园
							zhucemore_haizi_school_state.setText("正在上幼儿园");							
							break;
						case 3:
							//上小学
							zhucemore_haizi_school_state.setText("正在上小学");
							break;
						case 4:
							//上中学
							zhucemore_haizi_school_state.setText("正在上中学");
							break;
						}
						zhucemore_haizi_school_state.setTag(userC.getId());
						final TextView zhucemore_haizi_school_school = (TextView) view.findViewById(R.id.zhucemore_haizi_school_school);
						zhucemore_haizi_school_school.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The child's status is passed as the stage code to the school
								// picker.
								opDialogSchool(zhucemore_haizi_school_school,userC.getStatus());
								
							}
						});
						final TextView zhucemore_haizi_school_class = (TextView) view.findViewById(R.id.zhucemore_haizi_school_class);
						zhucemore_haizi_school_class.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								opDialogClass(zhucemore_haizi_school_class, "haizi",userC.getStatus());
								
							}
						});
						if(userC.getGroups() != null){
							for (int j = 0; j < userC.getGroups().size(); j++) {
								KEGroup group = userC.getGroups().get(j);
								if(group.getGroupType() == KEGroup.SCHOOL_GROUP){
									zhucemore_haizi_school_school.setText(group.getName());
									zhucemore_haizi_school_school.setTag(group.getSchoolId());
								}else if(group.getGroupType() == KEGroup.CLASS_GROUP){
									// Child class text is "grade classN班" with two space-separated
									// tokens, the format getKidsInfo splits.
									zhucemore_haizi_school_class.setText(getResources().getStringArray(R.array.nianji)[group.getGrade()-1]+" "+getResources().getStringArray(R.array.banji)[group.getKeclass()-1]+"班");
									
								}
							}
						}
						kidsView.put(i+1, new ZhuceType(userC.getStatus(), view));
						break;
					}
					// The id must equal the kidsView key so the delete handlers can remove this
					// row.
					view.setId(i+1);
					personal_generate_kids_layout.addView(view,params);
				}
			}else{
				//如果资料不全，有更改主界面的提示出现
				if(user.getUserType() != 1){
					// When no children are loaded and the user is not a parent (userType other
					// than 1), the reminder tip is shown.
					personal_tip.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
	}
	
	/***
	 * 操作添加孩子操作
	 * @param zhucemore_haizi_noschool_state_text 下拉框选择的内容
	 * @return 返回添加的控件
	 */
	public View addBeforeSchool(String zhucemore_haizi_noschool_state_text){
		// The row's id and its kidsView key both take the current idSequence, which is then
		// advanced so the next row gets a unique id.
		final View childView = LayoutInflater.from(this).inflate(R.layout.zhuce_more_noschool, null);
		childView.setId(idSequence);
		TextView zhucemore_haizi_noschool_state = (TextView) childView.findViewById(R.id.zhucemore_haizi_noschool_state);
		zhucemore_haizi_noschool_state.setText(zhucemore_haizi_noschool_state_text);
		// An empty tag marks a child with no server id yet, so no children[n].id is sent for it.
		zhucemore_haizi_noschool_state.setTag("");
		final TextView zhucemore_haizi_noschool_birth = (TextView) childView.findViewById(R.id.zhucemore_haizi_noschool_birth);
		zhucemore_haizi_noschool_birth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				opDialogBirth(zhucemore_haizi_noschool_birth,"请您选择孩子生日");
				
			}
		});
		ImageView delete_haizi = (ImageView) childView.findViewById(R.id.delete_haizi);
		delete_haizi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeView(childView.getId());				
			}
		});
		// Type 1 is sent as children[n].status; an empty birth date is sent as "0".
		kidsView.put(idSequence, new ZhuceType(1, childView));
		idSequence++;
		return childView;
	}
	
	/***
	 * 操作添加孩子操作（除开未上幼儿园）
	 * @param zhucemore_haizi_school_state_text 下拉框选择内容
	 * @return 返回添加的控件
	 */
	public View addSchoolView(final int kidsState,String zhucemore_haizi_school_state_text){
		// Same id and key scheme as addBeforeSchool; kidsState is stored as the row's type and
		// later sent as children[n].status.
		final View childView = LayoutInflater.from(this).inflate(R.layout.zhuce_more_school, null);
		childView.setId(idSequence);
		TextView zhucemore_haizi_school_state = (TextView) childView.findViewById(R.id.zhucemore_haizi_school_state);
		zhucemore_haizi_school_state.setText(zhucemore_haizi_school_state_text);
		zhucemore_haizi_school_state.setTag("");
		final TextView zhucemore_haizi_school_school = (TextView) childView.findViewById(R.id.zhucemore_haizi_school_school);
		zhucemore_haizi_school_school.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				opDialogSchool(zhucemore_haizi_school_school,kidsState);
				
			}
		});
		final TextView zhucemore_haizi_school_class = (TextView) childView.findViewById(R.id.zhucemore_haizi_school_class);
		zhucemore_haizi_school_class.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				opDialogClass(zhucemore_haizi_school_class, "haizi",kidsState);
				
			}
		});
		ImageView delete_haizi = (ImageView) childView.findViewById(R.id.delete_haizi);
		delete_haizi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeView(childView.getId());				
			}
		});
		// Stage codes 2 to 4 arrive here from the add-child dialog as which+1.
		kidsView.put(idSequence, new ZhuceType(kidsState, childView));
		idSequence++;
		return childView;
	}
	
	/***
	 * 删除孩子选择按钮操作
	 * @param position
	 */
	public void removeView(int position){
		// position must be a current key of kidsView, i.e. the id of a row added by
		// getPersonalData, addBeforeSchool or addSchoolView.
		personal_generate_kids_layout.removeView(kidsView.get(position).getView());
		kidsView.remove(position);
	}
	
	/***
	 * 操作性别选择
	 * @param textview 控件
	 * @param tip 提示
	 * @param items　性别
	 */
	public void opDialogSex(final TextView textview,String tip,final String[] items){
		// The chosen entry of items is written straight into the given TextView.
		new AlertDialog.Builder(this).setTitle(tip).setItems(items,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText(items[which]);
				
			}
		}).show();
	}
	
	/***
	 * 操作生日选择
	 * @param textview 控件
	 * @param tip 提示
	 */
	public void opDialogBirth(final TextView textview,String tip){
		View view = LayoutInflater.from(this).inflate(R.layout.update_time,null);
		DatePicker edit_time = (DatePicker) view.findViewById(R.id.edit_time);
		
		Calendar cal = Calendar.getInstance();
		// The picker opens on today's date, and the text is only updated when the date changes, so
		// confirming without moving the picker leaves the text as it was.
		edit_time.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), new OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are 0-based, so 1 is added, and month and day are zero-padded;
				// e.g. monthOfYear 2 and dayOfMonth 5 give "03" and "05", joined with dots after
				// the year.
				String month = ""+(monthOfYear+1);
				if (monthOfYear+1 < 10) {
					month = "0"+(monthOfYear+1);
				}
				String day = ""+dayOfMonth;
				if (dayOfMonth < 10) {
					day = "0"+dayOfMonth;
				}
				textview.setText(year+"."+month+"."+day);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(tip);
		builder.setView(view);
		// The OK button only closes the dialog; the date was already written by the change
		// listener.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
	/***
	 * 操作学校选择
	 * @param textview 操作的控件
	 * @param param
	 */
	public void opDialogSchool(final TextView textview,final int param){

		// The target view is kept in a field because the pick comes back later in onActivityResult
		// under request 103; only the most recently opened target is remembered.
		schoolTextView=textview;
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// The stage code goes to XueXiaoActivity under the key "param".
		bundle.putInt("param",param);
		intent.putExtras(bundle);
		intent.setClass(this, XueXiaoActivity.class);
		startActivityForResult(intent,103);
		
	}
	
	/***
	 * 操作班级选择
	 * @param textview 操作的控件
	 * @param type 类型
	 * @param kidsState　状态
	 */
	public void opDialogClass(final TextView textview,final String type,final int kidsState){
		// Stage 2, 3 or 4 picks the kindergarten, primary or middle grade list; any other value,
		// e.g. teacherStatue -1, leaves an empty list.
		String[] array = new String[]{};
		if(kidsState == 2){
			array = getResources().getStringArray(R.array.kindergarten);			
		}else if(kidsState == 3){
			array = getResources().getStringArray(R.array.primary);			
		}else if(kidsState == 4){
			array = getResources().getStringArray(R.array.middle);			
		}
		final String[] gradeItems = array;
		// The dialogs are chained grade → class → (teachers only) course, and each later choice is
		// made inside the earlier one's callback.
		new AlertDialog.Builder(this).setTitle("请选择年级").setItems(array, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String nianji = gradeItems[which];
				new AlertDialog.Builder(PersonalActivity.this).setTitle("请选择班级").setItems(getResources().getStringArray(R.array.banji), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String banji = getResources().getStringArray(R.array.banji)[which];
						if(type.equals("haizi")){
							// Child rows get two tokens, e.g. "<grade> 3班", while teacher rows
							// also append the course as a third token.
							textview.setText(nianji+" "+banji+"班");
						}else if(type.equals("laoshi")){
							new AlertDialog.Builder(PersonalActivity.this).setTitle("请选择您所教授的科目").setItems(getResources().getStringArray(R.array.laoshi_course), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String course = getResources().getStringArray(R.array.laoshi_course)[which];
									textview.setText(nianji+" "+banji+"班" +" "+course);
								}
							}).show();
						}
					}
				}).show();
			}
		}).show();
		
		
	}
	
	/***
	 * 判断字符串是否为数字
	 * @param str 要判断的字符串
	 * @return 返回判断结构
	 */
	public boolean ifNum(String str){
		// Returns true only when Integer.parseInt succeeds; e.g. "12" gives true, while "1.5" or
		// null throw, are caught, and give false.
		boolean flag = false;
		try {
			Integer.parseInt(str);
			flag = true;
		} catch (Exception e) {
			return flag;
		}
		return flag;
	}
	
	/***
	 *  图片获取操作（拍照或从相册选取）及学校选择结果
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely.
		if(resultCode == RESULT_OK){
			Bitmap bmp = null;
			String path = "";
			if(requestCode == 100){
				//拍照获取
				Bundle bundle = data.getExtras();
				if(bundle != null){
					bmp = (Bitmap) bundle.get("data");
				}
			}else if(requestCode == 101){
				//相册获取
				Uri uri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA}; 
				// The file path is read from the MediaStore DATA column of the returned uri; it
				// can be null for some providers.
				Cursor cs = managedQuery(uri, projection, null, null, null);
				int columnNumber = cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cs.moveToFirst();
				path=cs.getString(columnNumber);//得到图片绝对路径
				InputStream is;
				try {
					if(path == null){
						//文档提供者不给路径时，从uri读取图片
						path = "";
						is = getContentResolver().openInputStream(uri);
					}else{
						path = path.replaceAll("file:///","/");
						is = new FileInputStream(path);
					}
					bmp = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(requestCode == 103){
				//学校名选取
				String resultValue = data.getExtras().getString("school");
				int schoolId = data.getExtras().getInt("schoolId");
				if(!resultValue.equals("")){
					schoolTextView.setText(resultValue);
					schoolTextView.setTag(schoolId);
				}
			}
			//对图片压缩尺寸修改
			if(bmp != null){
				isChangedFace = true;
				try {
					//压缩
					bmpNew = tool.compressBmp(bmp,path);
					
					// The compressed picture always overwrites the same temp file, which is the
					// path the done handler attaches when isChangedFace is true.
					File file = new File(Environment.getExternalStorageDirectory().getPath()+"/jiazhanghui/temp/uploadimage_zhuce.jpg");
					if(!file.exists()){
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					// JPEG at quality 100, so the size reduction comes only from compressBmp.
					bmpNew.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					
					ViewGroup.LayoutParams params = personal_generate_face.getLayoutParams();
					// The face view is fixed to 122 by 122 pixels once a new picture is set.
					params.height = 122;
					params.width = 122;
					personal_generate_face.setLayoutParams(params);
					personal_generate_face.setImageBitmap(bmpNew);

					// The original bitmap is passed to tool.clean only after the compressed copy
					// is shown.
					tool.clean(bmp);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}

			}

		}		
	}
	
	/**
	 * 获取孩子信息操作
	 * @param paramModel_list
	 */
	@SuppressWarnings("rawtypes")
	public void getKidsInfo(ArrayList<ParamModel> paramModel_list){
		// Children are renumbered 0, 1, 2… in iteration order, independent of their kidsView keys,
		// so gaps left by deleted rows do not appear in the keys.
		int i =0;//从0开始重新编码
		Set kidsViewSet = kidsView.entrySet();
        Iterator kidsViewSetIterator = kidsViewSet.iterator();
        while(kidsViewSetIterator.hasNext()){
            Map.Entry kidsViewSetModel = (Map.Entry)kidsViewSetIterator.next();
            ZhuceType zt = (ZhuceType)kidsViewSetModel.getValue();
            // The row's type is sent as the status code: 1 for before kindergarten, 2 to 4 for the
            // school stages.
            paramModel_list.add(new ParamModel("children["+i+"].status", String.valueOf(zt.getType())));
            if(zt.getType() == 1){
            	//当前孩子未上幼儿园
            	EditText zhucemore_haizi_noschool_name = (EditText) zt.getView().findViewById(R.id.zhucemore_haizi_noschool_name);
            	paramModel_list.add(new ParamModel("children["+i+"].name",String.valueOf(zhucemore_haizi_noschool_name.getText().toString())));
            	TextView zhucemore_haizi_noschool_state = (TextView) zt.getView().findViewById(R.id.zhucemore_haizi_noschool_state);
            	// children[n].id is sent only for loaded children, whose tag holds their id.
            	if(!zhucemore_haizi_noschool_state.getTag().toString().equals("")){
            		paramModel_list.add(new ParamModel("children["+i+"].id",zhucemore_haizi_noschool_state.getTag().toString()));
            	}
            	TextView zhucemore_haizi_noschool_birth = (TextView) zt.getView().findViewById(R.id.zhucemore_haizi_noschool_birth);
            	// An empty birth date is sent as "0"; otherwise the shown text is passed through
            	// tool.getBirthTime.
            	if(!zhucemore_haizi_noschool_birth.getText().toString().equals("")){
            		paramModel_list.add(new ParamModel("children["+i+"].birthDate",tool.getBirthTime(zhucemore_haizi_noschool_birth.getText().toString())));
            	}else{
            		paramModel_list.add(new ParamModel("children["+i+"].birthDate","0"));
            	}         	
            }else{
            	EditText zhucemore_haizi_school_name = (EditText) zt.getView().findViewById(R.id.zhucemore_haizi_school_name);
            	paramModel_list.add(new ParamModel("children["+i+"].name",String.valueOf(zhucemore_haizi_school_name.getText().toString())));
            	TextView zhucemore_haizi_school_state = (TextView) zt.getView().findViewById(R.id.zhucemore_haizi_school_state);
            	if(!zhucemore_haizi_school_state.getTag().toString().equals("")){
            		paramModel_list.add(new ParamModel("children["+i+"].id",zhucemore_haizi_school_state.getTag().toString()));
            	}
            	TextView zhucemore_haizi_school_school = (TextView) zt.getView().findViewById(R.id.zhucemore_haizi_school_school);
            	// A chosen school sends its tag as schoolId; none sends "0", which CheckZhuceMore
            	// rejects.
            	if(!zhucemore_haizi_school_school.getText().toString().equals("")){
            		paramModel_list.add(new ParamModel("children["+i+"].schoolId",""+zhucemore_haizi_school_school.getTag().toString()));
            	}else{
            		paramModel_list.add(new ParamModel("children["+i+"].schoolId","0"));
            	}
            	TextView zhucemore_haizi_school_class = (TextView) zt.getView().findViewById(R.id.zhucemore_haizi_school_class);
            	if(!zhucemore_haizi_school_class.getText().toString().equals("")){
            		// The class text is split on spaces into grade and "N班"; e.g. "… 3班" gives
            		// class_ "3班".
            		String grade = zhucemore_haizi_school_class.getText().toString().split(" ")[0];
            		String class_ = zhucemore_haizi_school_class.getText().toString().split(" ")[1];
            		String[] grade_array = getResources().getStringArray(R.array.nianji);
            		// grade is sent as its 1-based index in the nianji array; if the text matches
            		// no entry, no grade key is added for this child.
            		for (int j = 0; j < grade_array.length; j++) {
            			if(grade.equals(grade_array[j])){
            				paramModel_list.add(new ParamModel("children["+i+"].grade", String.valueOf(j+1)));
            				break;
            			}
					}
            		// The trailing "班" is dropped, so "3班" becomes "3".
            		paramModel_list.add(new ParamModel("children["+i+"].keclass", class_.substring(0, class_.length()-1)));
            	}else{
            		// A child with no class chosen sends grade and keclass "0", which fails
            		// validation.
            		paramModel_list.add(new ParamModel("children["+i+"].grade", "0"));
            		paramModel_list.add(new ParamModel("children["+i+"].keclass", "0"));
            	}
            }
            i++;
        }

	}
	
	/**
	 * 获取老师班级信息操作
	 * @param paramModel_list
	 */
	public void getNianjiInfo(ArrayList<ParamModel> paramModel_list){
		// With no class rows a single "keclasses" value of "0,0,0" is sent; CheckZhuceMore already
		// rejects a teacher with no rows.
		if(nianji_laoshiView.size() == 0){
			paramModel_list.add(new ParamModel("keclasses", "0,0,0"));
		}
		// Indices start at groups[1] because groups[0] is reserved for the school id added by the
		// done handler.
		for (int i = 0; i < nianji_laoshiView.size(); i++) {
			TextView zhuce_laoshi_choice = (TextView) nianji_laoshiView.get(i).findViewById(R.id.zhuce_laoshi_choice);
			if(!zhuce_laoshi_choice.getText().toString().equals("")){
				String grade = zhuce_laoshi_choice.getText().toString().split(" ")[0];
				String class_ = zhuce_laoshi_choice.getText().toString().split(" ")[1];
				String course = zhuce_laoshi_choice.getText().toString().split(" ")[2];
				String[] grade_array = getResources().getStringArray(R.array.nianji);
				String[] course_array = getResources().getStringArray(R.array.laoshi_course);
				// g and c stay 0 when the text matches no array entry; a grade of "0" then fails
				// CheckZhuceMore, but course is not checked there.
				int g = 0,c = 0;
				for (int j = 0; j < grade_array.length; j++) {
					if(grade.equals(grade_array[j])){
						g = j+1;
						break;
					}
				}
				for (int j = 0; j < course_array.length; j++) {
					if(course.equals(course_array[j])){
						c = j+1;
					}
				}
				paramModel_list.add(new ParamModel("groups["+(i+1)+"].grade", String.valueOf(g)));
				// class_ is the second token, e.g. "2班", sent without its last character as "2".
				paramModel_list.add(new ParamModel("groups["+(i+1)+"].keclass", class_.substring(0, class_.length()-1)));
				paramModel_list.add(new ParamModel("groups["+(i+1)+"].course", String.valueOf(c)));
				
			}else{
				// An empty row sends zeros for all three fields, which makes validation fail on
				// grade and keclass.
				paramModel_list.add(new ParamModel("groups["+(i+1)+"].grade", "0"));
				paramModel_list.add(new ParamModel("groups["+(i+1)+"].keclass", "0"));
				paramModel_list.add(new ParamModel("groups["+(i+1)+"].course", "0"));
			}
		}
	}
	
	/***
	 * 上传个人资料信息（完善页面）
	 * @param file
	 */
	public void uploadMoreInfo(final File file){
		// The Handler is created on the calling (main) thread, so handleMessage runs there and may
		// touch views and dismiss pd.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// what 0 shows a failure toast and keeps the screen; otherwise the reply is parsed
				// into the new login user, the screen closes, and isRefreshPersonData is raised
				// for other screens.
				if(msg.what == 0){
					showCustomToast("提交完善信息失败，请稍后再试试");
				}else{
					((JZHApplication)getApplicationContext()).setLoginUser(jData.getUser(msg.obj.toString(),"ziliao"));
					finish();
					showCustomToast("个人主页信息修改成功");
					((JZHApplication)getApplicationContext()).isRefreshPersonData = true;
				}
			};
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the main thread; the raw reply goes in obj on both
				// outcomes.
				Message m = new Message();
				String value = uploadZhuceMore(file, paramModel_list,"user_updateInfo");
				// what is 1 only when jData.webConnOk accepts the reply.
				if(jData.webConnOk(value)){
					m.what = 1;
				}else{
					m.what = 0;
				}
				m.obj = value;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	/***
	 * 设置图片
	 * @param imageview
	 * @param bmp
	 */
	public void setIcon(ImageView imageview,Bitmap bmp){
		// A null bitmap, e.g. a failed avatar load, shows the placeholder image instead.
		if(bmp == null){
			imageview.setImageResource(R.drawable.weijiazai_touxiang);
		}else{
			imageview.setImageBitmap(bmp);
		}
	}
	
	/**
	 * 完善个人信息传输
	 * @param imageFile
	 * @param paramModel_list
	 * @param impleName
	 * @return
	 */
	public String uploadZhuceMore(File imageFile,ArrayList<ParamModel> paramModel_list,String impleName){
		// Any exception is caught and leaves the result as "", which the caller then treats
		// according to jData.webConnOk.
		String s = "";
		try {
			
			// The endpoint ends in impleName + ".do", e.g. "user_updateInfo" gives a path ending
			// in "user_updateInfo.do".
			String requestUrl = "http://upload.example:8080/service/"+impleName+".do";  
			HttpClientUpload upload = new HttpClientUpload();
			HashMap<String, String> map_upload = new HashMap<String, String>();
			// Parameters are copied into a map, so a key that appears twice is sent once with its
			// last value.
			for (int i = 0; i < paramModel_list.size(); i++) {		
				map_upload.put(paramModel_list.get(i).getKey(), paramModel_list.get(i).getValue());
			}

			// The picture goes under the form field "icon"; without one an empty file list is
			// posted to the same endpoint.
			if(imageFile != null){
				String[] formfile = {imageFile.getPath()}; 
				s=upload.post(requestUrl,map_upload, formfile,"icon");
	        }else{
	        	String[] formfile = new String[0]; 
	        	s=upload.post(requestUrl,map_upload, formfile,"icon");
	        }

		} catch (Exception e) {
			e.printStackTrace();
		}

        return s;
	}
	
	/***
	 * 验证完善信息是否完整
	 * @param paramModel_list
	 * @param role
	 * @param nianji_laoshiView
	 * @param zhuce_laoshi_school
	 * @return
	 */
	public static boolean CheckZhuceMore(ArrayList<ParamModel> paramModel_list,String role,ArrayList<View> nianji_laoshiView,TextView zhuce_laoshi_school){
		//如果是老师，则进行下面验证
		if(role.equals("老师")){
			// A teacher needs a shown school name and at least one class row.
			if(zhuce_laoshi_school.getText().toString().equals("") || nianji_laoshiView.size() == 0){
				return false;
			}
		}
		for (int i = 0; i < paramModel_list.size(); i++) {
			ParamModel model_temp = paramModel_list.get(i);
			// Keys are matched by substring, so children[n].schoolId, groups[n].grade, keclass and
			// also "keclasses" are all checked; any value equal to "0" rejects the form, while
			// "0,0,0" does not equal "0".
			if(model_temp.getKey().contains("schoolId") || model_temp.getKey().contains("grade") || model_temp.getKey().contains("keclass")){
				if(model_temp.getValue().equals("0")){
					return false;
				}
			}
		}
		return true;
	}
	
	/***
	 * 按返回键时清理头像图片
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same avatar cleanup as the on-screen back button; super still handles the key,
		// so the activity closes normally.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			personal_generate_face.setImageResource(R.drawable.weijiazai_touxiang);
			tool.cleanBitmap(AsyncSingleImageLoad.getInstance(PersonalActivity.this).getPersonal());
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// StatService is called after super in both onResume and onPause, keeping its resume and
		// pause reports paired with the activity lifecycle.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		StatService.onPause(this);
	}
	
}
