/*
 * Lets the user drill down from province to city to district, then returns the chosen District as
 * the "district" extra with RESULT_OK. The type field drives the levels: item clicks advance it
 * and call loadData. loadData's worker thread fetches the next list from GetConnData, and its
 * Handler stores the list in the matching field and rebuilds SuozaidiAdapter over all three lists.
 * A province whose provinceType is -1 skips the city level and sets isZhiXia, which both the
 * district query and the back key consult. The back key steps up one level using the lists already
 * held, without fetching again.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.City;
import com.solrimex.jiazhanghui.model.District;
import com.solrimex.jiazhanghui.model.Province;
import com.solrimex.jiazhanghui.util.GetConnData;

import java.util.ArrayList;

public class SuozaidiActivity extends Activity {

	ImageView expand4_fanhui=null;
	TextView expand4_title=null;
	ListView expand4_list=null;	
	SuozaidiAdapter adapter=null;
	ArrayList<Province> province=null;
	ArrayList<City> city=null;
	ArrayList<District> district=null;
	int type=1;//1:省份显示，2：城市显示，3：县/区显示
	/**
	 * Set when a province jumps straight to districts; getDistrict then receives the province id,
	 * and back returns to provinces instead of cities.
	 */
	boolean isZhiXia=false;
	/**
	 * Kept so the title can be restored when back returns from districts to cities.
	 */
	String province_name="";
	GetConnData gcData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expand4);
		gcData=GetConnData.getInstance(this);
		province=new ArrayList<Province>();
		city=new ArrayList<City>();
		district=new ArrayList<District>();
		init();
		// -1 is only a placeholder, since the province query takes no id.
		loadData(-1,type);
	}
	public void init(){
		expand4_title=(TextView)findViewById(R.id.expand4_title);
		expand4_title.setText("所在地");
		expand4_fanhui=(ImageView)findViewById(R.id.expand4_fanhui);
		expand4_fanhui.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		expand4_list=(ListView)findViewById(R.id.expand4_list);
		expand4_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// type changes before loadData hides the list and fetches, so the next tap is read
				// at the new level. Any provinceType other than -1 leads to that province's
				// cities; -1 goes straight to districts, using the province's own id.
				if(type==1){
					if(province.get(position).getProvinceType()!=-1)
						type=2;
					else{
						type=3;
						isZhiXia=true;
					}					
					province_name=province.get(position).getName();
					expand4_title.setText(province_name);
					loadData(province.get(position).getId(),type);						
				}else if(type==2){
					type=3;
					expand4_title.setText(city.get(position).getName());
					loadData(city.get(position).getId(),type);
				}else if(type==3){
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						// The chosen District travels as a Serializable extra, so District must
						// stay Serializable.
						bundle.putSerializable("district", district.get(position));	
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK,intent);
						finish();
				}
			}
		});
	}
	public void loadData(final int id,final int type){
		expand4_list.setVisibility(View.GONE);
		// The parameter type shadows the field, so the Handler files the reply by the level that
		// was requested, not by the field's value when the reply arrives.
		final Handler handler=new Handler(){		
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if(type==1){
					province=(ArrayList<Province>)msg.obj;
				}else if(type==2){
					city.clear();
					city=(ArrayList<City>)msg.obj;
				}else if(type==3){
					district.clear();
					district=(ArrayList<District>)msg.obj;
				}
				// Each new adapter holds references to all three current lists, which is what lets
				// the back key show an earlier level again without another fetch.
				adapter=new SuozaidiAdapter(province, city, district, SuozaidiActivity.this);
				adapter.setType(type);
				expand4_list.setAdapter(adapter);
				expand4_list.setVisibility(View.VISIBLE);		
			}
		};
		
		new Thread(new Runnable() {		
			@Override
			public void run() {
				Message m=new Message();
				// Same branching as the Handler; isZhiXia is read here after the click handler has
				// already set it.
				if(type==1)
					m.obj=gcData.getProvince();
				else if(type==2)
					m.obj=gcData.getCity(id);
				else if(type==3)
					m.obj=gcData.getDistrict(id,isZhiXia);		
				handler.sendMessage(m);
			}
		}).start();
	}
	
	//android物理返回键的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==event.getKeyCode()){
			// From districts, back goes to provinces when isZhiXia is set (no city list was
			// loaded) and to cities otherwise; from cities it goes to provinces. Each case scrolls
			// to the top and consumes the key.
			if(type==3){
				if(isZhiXia){
					expand4_title.setText("所在地");
					isZhiXia=false;
					type=1;
				}else{
					expand4_title.setText(province_name);
					type=2;
				}
				adapter.setType(type);
				adapter.notifyDataSetChanged();
				expand4_list.setSelection(0);
				return true;
			}else if(type==2){
				expand4_title.setText("所在地");
				type=1;
				adapter.setType(type);
				adapter.notifyDataSetChanged();
				expand4_list.setSelection(0);
				return true;
			}
		}
		// At the province level, or for other keys, the default handling runs, so back closes the
		// picker without setting a result.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page's resume and pause to StatService.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}	
}
