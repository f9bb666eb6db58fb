/*
 * Turns the text inside custom "at" tags into clickable spans while Html.fromHtml builds its
 * output. The output length saved at the opening tag marks where the span starts when the closing
 * tag arrives. Clicking any such span shows the same alert, with the R.string.tiaokuan text and
 * one button that only dismisses it. The span text is drawn in a fixed colour and underlined
 * according to showDownLine, which is false by default.
 */
package com.solrimex.jiazhanghui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.solrimex.jiazhanghui.R;

import org.xml.sax.XMLReader;

public class ShouyeTagHandler implements Html.TagHandler{
	Context context = null;
	ImageView imageview = null;
	boolean ifAgree = false;
	boolean showDownLine = false;
	/**
	 * start is held in one field, so a nested "at" tag would overwrite it before the outer tag
	 * closes.
	 */
	int start=0;
	int end=0;
	
	public ShouyeTagHandler(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// All other tags are ignored here.
		if(tag.equals("at")){
			if(opening){
				start = output.length();
			}else{
				end = output.length();
				// The offsets index into the text built so far; for example, output "hi bob" with
				// start 3 and end 6 gives "bob".
				String content = output.toString().substring(start, end);
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge later outside the
				// span.
				output.setSpan(new ShowyeSpan(content,tag), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	public class ShowyeSpan extends ClickableSpan implements View.OnClickListener{
		String content = "";
		String tag = "";
		public ShowyeSpan(String content, String tag){
			this.content = content;
			this.tag = tag;
		}
		
		@Override
		public void onClick(View widget) {
			// The dialog does not use content or tag, so every span shows identical text.
			new AlertDialog.Builder(context).setTitle("\u4f7f\u7528\u6761\u6b3e\u548c\u9690\u79c1\u653f\u7b56")
													.setMessage(context.getString(R.string.tiaokuan))
													.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															
														}
													}).show();
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// The colour the lists give user names.
			ds.setColor(0xFF2C5683);
			ds.setUnderlineText(showDownLine);
		}
	}
}
