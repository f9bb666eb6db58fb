/*
 * Lets the user pick a school, either by typing a name or by picking a district in
 * SuozaidiActivity, and returns the school name and id to the caller as an activity result. Every
 * search goes through loadData, which sends a paged query on a worker thread and passes the reply
 * to a main-thread Handler that appends rows to schoolInfo, the list behind the SimpleAdapter. The
 * page, fromType and districtId fields are shared by the search button, onActivityResult and the
 * load-more footer, so each fresh search resets page to 1 and clears schoolInfo before calling
 * loadData. When a page comes back short, a footer form lets the user add a missing school through
 * uploadExtraSchool.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.District;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.School;
import com.solrimex.jiazhanghui.util.GetConnData;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 学校选择页面.
 * 
 */
public class XueXiaoActivity extends BaseActivity {

	ProgressDialog pd = null;
	ImageView zhuce_xuexiao_fanhui = null;
	EditText xuexiao_search_text = null;
	TextView xuexiao_search_button = null;
	ListView xuexiao_search_list = null;
	LinearLayout school_by_pos = null;
	LinearLayout school_by_name = null;
	View footView = null;

	/**
	 * Both are views inside footView and are assigned by initFootView.
	 */
	LinearLayout loadMore_text = null;
	ProgressBar loadMore_bar = null;
	/**
	 * The add-a-school form appended once results run out; school_suozaidi is its district label,
	 * assigned in initFootView_wanshan.
	 */
	View footView_wanshan = null;
	TextView school_suozaidi = null;
	SimpleAdapter adapter = null;
	/**
	 * Each row has keys "school", "area" and "id"; the adapter shows the first two, and an item
	 * click reads "school" and "id".
	 */
	ArrayList<HashMap<String, Object>> schoolInfo = new ArrayList<HashMap<String, Object>>();
	/**
	 * The next page to request; it is incremented only after a successful reply.
	 */
	int page = 1;
	/**
	 * Set by the load-more click and cleared by the handler after any reply, so a second click
	 * meanwhile only shows a toast.
	 */
	boolean isLoad = false;
	/**
	 * Read from the "param" extra; sent as status when searching and as schoolType when uploading,
	 * and it picks the category label in the footer form.
	 */
	int schoolType = 0;
	/**
	 * Stays -1 until SuozaidiActivity returns a district.
	 */
	int districtId = -1;
	/**
	 * "search" makes loadData query by districtId instead of the typed name; "upload" marks a
	 * district picked for the add form; empty means a name search.
	 */
	String fromType = "";
	Tool tool = null;
	GetWebData gwData = null;
	JsonData jData = null;
	GetConnData gcData = null;
	InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_xuexiao);
		tool = new Tool();
		gwData = new GetWebData();
		jData = new JsonData();
		gcData = GetConnData.getInstance(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Intent i = getIntent();
		schoolType = i.getExtras().getInt("param");
		// init must run after schoolType is read, because initFootView_wanshan uses it to label
		// the category.
		init();
	}

	/**
	 * 初始化.
	 */
	@SuppressWarnings("deprecation")
	public void init() {
		// Both footers are inflated up front; initFootView also assigns loadMore_text and
		// loadMore_bar, which the handler later uses.
		footView = initFootView();
		footView_wanshan = initFootView_wanshan();
		zhuce_xuexiao_fanhui = (ImageView) findViewById(R.id.zhuce_xuexiao_fanhui);
		zhuce_xuexiao_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XueXiaoActivity.this.finish();
			}
		});
		xuexiao_search_text = (EditText) findViewById(R.id.xuexiao_search_text);
		xuexiao_search_button = (TextView) findViewById(R.id.xuexiao_search_button);
		xuexiao_search_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty fromType makes loadData search by the typed name rather than by
				// district.
				fromType = "";
				school_by_pos.setVisibility(View.GONE);
				school_by_name.setVisibility(View.GONE);
				pd = ProgressDialog.show(XueXiaoActivity.this, "提示", "正在加载中");
				// Old footers are detached first so a stale load-more footer or add-school form
				// does not stay under the new results.
				if(xuexiao_search_list.getFooterViewsCount()>0){
					xuexiao_search_list.removeFooterView(footView);
					xuexiao_search_list.removeFooterView(footView_wanshan);
				}
				// Paging is reset and the list emptied so the new results replace the old ones
				// instead of being appended to them.
				page = 1;
				xuexiao_search_list.setVisibility(View.GONE);
				schoolInfo.clear();
				loadData();
				imm.hideSoftInputFromWindow(xuexiao_search_text.getWindowToken(), 0);   //隐藏软键盘
			}
		});
		xuexiao_search_list = (ListView) findViewById(R.id.xuexiao_search_list);
		xuexiao_search_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The launching intent is reused as the result; the id stored in the row is parsed
				// back to an int from its string form.
				Intent i = getIntent();
				Bundle b = new Bundle();
				b.putString("school", schoolInfo.get(position).get("school").toString());
				b.putInt("schoolId", Integer.parseInt(schoolInfo.get(position).get("id").toString()));
				i.putExtras(b);
				setResult(RESULT_OK, i);
				XueXiaoActivity.this.finish();
			}
		});
		school_by_name = (LinearLayout) findViewById(R.id.school_by_name);
		school_by_pos = (LinearLayout) findViewById(R.id.school_by_pos);
		school_by_pos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(XueXiaoActivity.this, SuozaidiActivity.class);
				// Request code 105 marks a district chosen for searching; onActivityResult then
				// runs the district search, or shows these option panels again if the pick is
				// cancelled.
				startActivityForResult(i, 105);
				school_by_pos.setVisibility(View.GONE);
				school_by_name.setVisibility(View.GONE);
			}
		});
		
		// The adapter wraps schoolInfo itself, so changing that list and then calling
		// notifyDataSetChanged refreshes the view.
		adapter = new SimpleAdapter(this, schoolInfo, R.layout.adapter_zhuce_xuexiao, new String[]{"school","area"}, 
				new int[]{R.id.xuexiao_name,R.id.xuexiao_area});
		xuexiao_search_list.addFooterView(footView);
		xuexiao_search_list.setAdapter(adapter);
	}
	
	/**
	 * 加载搜索学校信息.
	 */
	public void loadData(){
		// Returns without sending a request when isWrongUser is true.
		if(isWrongUser()){
			return ;
		}
		// The Handler is bound to the calling UI thread, so handleMessage may touch views and
		// schoolInfo.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					xuexiao_search_list.removeFooterView(footView);
					ArrayList<School> schools = jData.getSchoolInfo(msg.obj.toString());
					for(int i=0;i<schools.size();i++){
						HashMap<String,Object> row = new HashMap<String, Object>();
						row.put("school", schools.get(i).getName());
						row.put("area", schools.get(i).getAddress());
						row.put("id", schools.get(i).getId());
						schoolInfo.add(row);
					}
					// The page size is 30, matching the count parameter. For example, 12 schools
					// returned means no further pages, so the load-more footer is swapped for the
					// add-school form; exactly 30 means more may exist, and the load-more footer
					// is restored if no footer is attached.
					if(schools.size()<30){
						if(xuexiao_search_list.getFooterViewsCount()>0){
							xuexiao_search_list.removeFooterView(footView);
						}
						xuexiao_search_list.addFooterView(footView_wanshan);
					}
					if(schools.size()==30){
						if(xuexiao_search_list.getFooterViewsCount()==0){
							xuexiao_search_list.addFooterView(footView);
						}
					}
					adapter.notifyDataSetChanged();
					// Only the first page scrolls to the top; later pages keep the current scroll
					// position.
					if(page==1){
						xuexiao_search_list.setSelection(0); //移动到首部
					}
					page++;
					xuexiao_search_list.setVisibility(View.VISIBLE);
				}else{
					// A null reply leaves page unchanged, so the next load-more click asks for the
					// same page again.
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				}
				if(xuexiao_search_list.getFooterViewsCount()!=0){
					loadMore_bar.setVisibility(View.GONE);
				}
				if(pd!=null){
					pd.dismiss();
					pd = null;
				}
				// Cleared on success and failure alike, so load-more works again after a failed
				// request.
				isLoad = false;
			}
		
		};
		// The request runs off the UI thread; page, fromType, districtId and the search text are
		// read when the thread runs.
		new Thread(new Runnable(){

			@Override
			public void run() {
				HashMap<String,String> map = new HashMap<String, String>();
				String s = null;
				if(fromType.equals("search")){
					map.put("districtId", districtId+"");
				}else{
					map.put("schoolName", xuexiao_search_text.getText().toString());
				}
				map.put("status",String.valueOf(schoolType));
				map.put("page", String.valueOf(page));
				// This count must match the 30 used by the handler to decide whether more pages
				// exist.
				map.put("count", "30");
				map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
				s = gwData.getData(map, "http://school-service.example:8080/service/open_searchSchool.do");
				Message m = new Message();
				// Only a null reply counts as a failure here; any non-null body is passed to
				// getSchoolInfo.
				if(s!=null){
					m.what = 1;
				}else{
					m.what = 0;
				}
				m.obj = s;
				handler.sendMessage(m);
			}
			
		}).start();
	}
	
	/**
	 * 初始化foot view.
	 */
	public View initFootView(){
		View view = LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
		loadMore_text = (LinearLayout) view.findViewById(R.id.loadMore_text);
		loadMore_bar = (ProgressBar) view.findViewById(R.id.loadMore_bar);
		loadMore_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag keeps a second page load from starting while one is already in flight.
				if(!isLoad){
					loadMore_bar.setVisibility(View.VISIBLE);
					isLoad = true;
					loadData();
				}else{
					showCustomToast(getResources().getString(R.string.message_isload));
				}
			}
		});
		return view;
	}
	
	/**
	 * foot view 完善学校名称
	 */
	public View initFootView_wanshan(){
		View view = LayoutInflater.from(this).inflate(R.layout.xuexiao_footview, null);
		final EditText school_name = (EditText) view.findViewById(R.id.school_name);
		// The local copy is captured by the click listener below and also stored in the field, so
		// onActivityResult can fill in its text.
		final TextView school_suozaidi = (TextView) view.findViewById(R.id.school_suozaidi);
		school_suozaidi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(XueXiaoActivity.this, SuozaidiActivity.class);
				// Request code 104 marks a district picked for the add form; onActivityResult
				// writes the district's label into school_suozaidi.
				startActivityForResult(i, 104);
			}
		});
		this.school_suozaidi = school_suozaidi;
		TextView school_category = (TextView) view.findViewById(R.id.school_category);
		// Values 2, 3 and 4 set the kindergarten, primary and middle school labels; any other
		// value keeps the layout's default text.
		switch (schoolType) {
		case 2:
			school_category.setText("幼儿园");
			break;
		case 3:
			school_category.setText("小学");
			break;
		case 4:
			school_category.setText("中学");
			break;
		default:
			break;
		}
		ImageView school_wancheng = (ImageView) view.findViewById(R.id.school_wancheng);
		school_wancheng.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are required; the district check looks at the label text, which only
				// onActivityResult fills in.
				if(school_name.getText().toString().equals("")){
					showCustomToast("请填写学校名称");
				}else if(school_suozaidi.getText().toString().equals("")){
					Toast.makeText(XueXiaoActivity.this, "请填写学校所在地", Toast.LENGTH_LONG).show();
				}else{
					// Sends the districtId field, which holds the last district returned by
					// SuozaidiActivity.
					uploadExtraSchool(school_name.getText().toString(), districtId+"");
				}
			}
		});
		return view;
	}
	
	/**
	 * 上传完善的学校信息.
	 * @param name   学校名
	 * @param districtId    学校所在地区的id
	 */
	public void uploadExtraSchool(final String name,final String districtId){
		if(isWrongUser()){
			return ;
		}
		// The dialog is shown before the thread starts and is dismissed by the handler, whatever
		// the outcome.
		pd = ProgressDialog.show(this, "提示", "正在上传中");
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				pd = null;
				if(msg.what==1){
					Intent i = getIntent();
					Bundle b = new Bundle();
					b.putString("school", name);
					// The new school's id is read from the reply through jData.getToken and parsed
					// as an int.
					b.putInt("schoolId", Integer.parseInt(jData.getToken(msg.obj.toString())));
					b.putString("token", ((JZHApplication) getApplicationContext()).getLoginUser().getToken());
					i.putExtras(b);
					setResult(RESULT_OK, i);
					XueXiaoActivity.this.finish();
				}else{
					showCustomToast("添加学校信息失败，请您稍后再试试吧");
				}
			}
			
		};
		new Thread(new Runnable(){

			@Override
			public void run() {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("schoolType", schoolType+"");
				map.put("districtId", districtId);
				map.put("token", ((JZHApplication) getApplication()).getLoginUser().getToken());
				String s = gwData.getData(map, "http://school-service.example:8080/service/group_addSchool.do");
				Message m = new Message();
					// Success needs a non-null reply that webConnOk also accepts; anything else
					// reports failure.
					if(s!=null){
						if(jData.webConnOk(s)){
							m.what = 1;
						}else{
							m.what = 0;
						}
					}else{
						m.what = 0;
					}
				m.obj = s;
				handler.sendMessage(m);
			}
			
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from either request code carries a "district" extra, which sets districtId.
		if(resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
			District district = (District) extras.getSerializable("district");
			districtId = district.getId();
			if(requestCode==104){
				school_suozaidi.setText(gcData.getPCD(district.getCityId(), district.getProvinceId(), district.getName()));
				fromType = "upload";
			}else{
				fromType = "search";
				pd = ProgressDialog.show(this, "提示", "正在加载中");
				if(xuexiao_search_list.getFooterViewsCount()>0){
					xuexiao_search_list.removeFooterView(footView);
					xuexiao_search_list.removeFooterView(footView_wanshan);
				}
				page = 1;
				xuexiao_search_list.setVisibility(View.GONE);
				schoolInfo.clear();
				loadData();
				imm.hideSoftInputFromWindow(xuexiao_search_text.getWindowToken(), 0);   //隐藏软键盘
			}
		}else{
			// Cancelling a search-by-district pick shows the option panels hidden at launch again;
			// cancelling the form's pick leaves the form as it was.
			if(requestCode!=104){
				school_by_pos.setVisibility(View.VISIBLE);
				school_by_name.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to Baidu mobile statistics.
		StatService.onResume(this);
	}
	
	@Override  
    protected void onPause() {  
        super.onPause();  
        StatService.onPause(this);  
    } 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while either option panel is hidden returns to the chooser instead of closing: the
		// panels reappear, the list is hidden and cleared, and the key is consumed. Otherwise back
		// falls through to the default behaviour.
		if(keyCode==KeyEvent.KEYCODE_BACK&&(school_by_pos.getVisibility()==View.GONE||school_by_name.getVisibility()==View.GONE)){
			school_by_pos.setVisibility(View.VISIBLE);
			school_by_name.setVisibility(View.VISIBLE);
			xuexiao_search_list.setVisibility(View.GONE);
			schoolInfo.clear();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
