/*
 * Lists transit route plans, one row per plan, showing its number, its description, its distance
 * in kilometres and a vertical list of its steps. Rows reuse a TranHolder that is stored as the
 * view's tag. Walking segments and transit lines are interleaved by key: walk i gets key 2i and
 * line i gets key 2i+1. The steps are then read back by keys 0, 1, 2 and so on, so they alternate
 * walk, transit, walk.
 */
package com.solrimex.jiazhanghui.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.util.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TranAdapter extends BaseAdapter {
	ArrayList<MKTransitRoutePlan> route_tran = null;
	Context context = null;

	public TranAdapter(Context context, ArrayList<MKTransitRoutePlan> route_tran) {
		this.context = context;
		this.route_tran = route_tran;
	}

	@Override
	public int getCount() {
		return route_tran.size();
	}

	@Override
	public Object getItem(int position) {
		return route_tran.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TranHolder holder = null;
		if (convertView == null) {
			holder = new TranHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_local, null);
			holder.local_num = (TextView) convertView
					.findViewById(R.id.local_num);
			holder.local_title = (TextView) convertView
					.findViewById(R.id.local_title);
			holder.local_content = (TextView) convertView
					.findViewById(R.id.local_content);
			holder.local_detail_way = (LinearLayout) convertView
					.findViewById(R.id.local_detail_way);
			convertView.setTag(holder);
		} else {
			holder = (TranHolder) convertView.getTag();
		}
		// Plans are numbered from 1 for display.
		holder.local_num.setText((position + 1) + "");
		MKTransitRoutePlan local = route_tran.get(position);
		holder.local_title.setText(Tool.convertNull(local.getContent()));
		DecimalFormat df = new DecimalFormat("0.0");
		// Divides by 1000 for kilometres with one decimal place; for example, 2345 is shown as
		// "2.3公里".
		holder.local_content.setText(df.format(local.getDistance()/1000.0)+"公里");

		// 偶数键为步行段，奇数键为公交段
		HashMap<String, String> route_plan = new HashMap<String, String>();
		// For example, 3 walks and 2 lines give keys 0, 2, 4 and 1, 3, which read back as walk,
		// bus, walk, bus, walk.
		for (int i = 0; i < local.getNumRoute(); i++) {
			route_plan.put(i * 2 + "", local.getRoute(i).getTip());
		}
		for (int i = 0; i < local.getNumLines(); i++) {
			route_plan.put(i * 2 + 1 + "", local.getLine(i).getTip());
		}
		// Removes the previous plan's steps from a recycled row before this plan's steps are
		// added.
		holder.local_detail_way.removeAllViews();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Walks keys 0 to size-1; even positions get the foot icon and odd positions the bus icon,
		// matching the key scheme above.
		for (int i = 0; i < route_plan.size(); i++) {
			View view =LayoutInflater.from(context).inflate(R.layout.route_layout,
					null);
			ImageView route_image = (ImageView) view
					.findViewById(R.id.route_image);
			if (i % 2 == 0) {
				route_image.setImageResource(R.drawable.icon_nav_foot);
			} else {
				route_image.setImageResource(R.drawable.icon_nav_bus);
			}
			TextView route_text = (TextView) view.findViewById(R.id.route_text);
			route_text.setText(route_plan.get(i + ""));
			holder.local_detail_way.addView(view, ll);
		}

		return convertView;
	}
}
