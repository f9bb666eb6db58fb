/*
 * Backs the location picker list from whichever of three lists the type field selects: 1
 * provinces, 2 cities, 3 districts. The activity passes in all three lists and calls setType, so
 * getCount, getItem and getView must agree on type. Rows are recycled through a SchlloHolder kept
 * in each view's tag.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.City;
import com.solrimex.jiazhanghui.model.District;
import com.solrimex.jiazhanghui.model.Province;

import java.util.ArrayList;

public class SuozaidiAdapter extends BaseAdapter {

	ArrayList<Province> province=null;
	ArrayList<City> city=null;
	ArrayList<District> district=null;
	Context context=null;
	//1:省份显示，2：城市显示，3：县/区显示
	int type=1;
	
	public SuozaidiAdapter(ArrayList<Province> province,
			ArrayList<City> city, ArrayList<District> district,Context context) {
		super();
		this.province = province;
		this.city = city;
		this.district = district;
		this.context=context;
	}
	/**
	 * Changing the level does not refresh the list by itself; callers follow it with
	 * notifyDataSetChanged or a new setAdapter.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		int result;
		switch (type) {
		case 1:
			result=province.size();
			break;
		case 2:
			result=city.size();
			break;
		case 3:
			result=district.size();
			break;
		// An unknown type shows an empty list rather than failing.
		default:
			result=0;
			break;
		}
		return result;
	}
	@Override
	public Object getItem(int position) {
		Object result;
		switch (type) {
		case 1:
			result=province.get(position);
			break;
		case 2:
			result=city.get(position);
			break;
		case 3:
			result=district.get(position);
			break;
		default:
			result=null;
			break;
		}
		return result;
	}
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across a level change.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchlloHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise the holder in the tag
		// saves the findViewById lookups.
		if(convertView==null){
			holder=new SchlloHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_suozaidi,null);
			holder.suozaidi_name=(TextView)convertView.findViewById(R.id.suozaidi_name);
			holder.suozaidi_arror=(ImageView)convertView.findViewById(R.id.suozaidi_arror);
			convertView.setTag(holder);
		}else{
			holder=(SchlloHolder)convertView.getTag();
		}
		
		if(type==1){
			holder.suozaidi_name.setText(province.get(position).getName());
			holder.suozaidi_arror.setVisibility(View.VISIBLE);
		}else if(type==2){
			holder.suozaidi_name.setText(city.get(position).getName());
			holder.suozaidi_arror.setVisibility(View.VISIBLE);
		}else if(type==3){
			holder.suozaidi_name.setText(district.get(position).getName());
			// The arrow marks rows that open another level; district rows are final picks, so it
			// is hidden.
			holder.suozaidi_arror.setVisibility(View.GONE);
		}
		return convertView;
	}

}
