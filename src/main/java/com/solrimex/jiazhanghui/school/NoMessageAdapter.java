/*
 * Adapter that always has exactly one row, an empty-state message with a title and a content line.
 * For type 0 it also shows extra as a tappable text view that opens PersonalActivity and logs a
 * stat event. getItem returns type for any position, and the row is built from views cached in a
 * NOMessageHolder attached as the view's tag.
 */
package com.solrimex.jiazhanghui.school;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.setting.PersonalActivity;

/**
 * 无消息适配类
 */
public class NoMessageAdapter extends BaseAdapter {
	Context context = null;
	int type = 0;
	String title = "";
	String content = "";
	String extra = "";
	
	public NoMessageAdapter(Context context, String title, String content, String extra, int type) {
		this.context = context;
		this.type = type;
		this.title = title;
		this.content = content;
		this.extra = extra;
	}

	@Override
	public int getCount() {
		// Always a single row, whatever the constructor received.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NOMessageHolder holder = null;
		// A recycled view already carries its holder as a tag, so the view lookups happen only on
		// inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_no_mess, null);
			holder = new NOMessageHolder();
			holder.no_message_test = (TextView) convertView.findViewById(R.id.no_message_test);
			holder.no_message_image = (TextView) convertView.findViewById(R.id.no_message_image);
			holder.no_message_test2 = (TextView) convertView.findViewById(R.id.no_message_test2);
			convertView.setTag(holder);
		} else {
			holder = (NOMessageHolder) convertView.getTag();
		}
		
		holder.no_message_test.setText(title);
		holder.no_message_test2.setText(content);
		// For any other type the image view's text, visibility and click listener are left as the
		// inflated or recycled view has them.
		if(type == 0){
			holder.no_message_image.setText(extra);
			holder.no_message_image.setVisibility(View.VISIBLE);
			holder.no_message_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonalActivity.class);
					context.startActivity(intent);
					StatService.onEvent(context, "btn_4", "学校", 1);
				}
			});
		}
		
		return convertView;

	}
}
