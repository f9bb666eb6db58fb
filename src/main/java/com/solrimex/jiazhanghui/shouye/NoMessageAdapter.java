/*
 * Shows a list of plain strings, one TextView row per string, read straight from the list given to
 * the constructor. Rows are inflated once and then reused, with a holder cached in each row's tag
 * so the lookup by id is not repeated.
 */
package com.solrimex.jiazhanghui.shouye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;

import java.util.ArrayList;

public class NoMessageAdapter extends BaseAdapter {
	
	/**
	 * Read on every call and never copied, so changes to the caller's list appear after the next
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	ArrayList<String> messageInfo = null;
	Context context = null;
	
	public NoMessageAdapter(Context context,ArrayList<String> messageInfo){
		this.context = context;
		this.messageInfo = messageInfo;
	}
	
	@Override
	public int getCount() {
		return messageInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder = null;
		
		// A null convertView means there is no recycled row, so the row is inflated and its holder
		// is stored in the tag. Otherwise the holder from the earlier inflation is fetched from
		// the tag.
		if(convertView == null){
			holder = new MessageHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_no_mess, null);
			holder.no_message_test = (TextView) convertView.findViewById(R.id.no_message_test);
			convertView.setTag(holder);
		}else{
			holder = (MessageHolder) convertView.getTag();
		}
		
		holder.no_message_test.setText(messageInfo.get(position));
		return convertView;
	}

}
