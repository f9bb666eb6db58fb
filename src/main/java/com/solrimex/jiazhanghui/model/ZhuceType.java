/*
 * Pairs a child-stage type code with the View holding that stage's inputs, both fixed at
 * construction.
 */
package com.solrimex.jiazhanghui.model;

import android.view.View;

/**
 * 孩子阶段（type 1–4）与其输入区域
 */
public class ZhuceType{

	private int type;
	private View view;

	public ZhuceType(int type, View view){
		this.type=type;
		this.view=view;
	}

	public int getType(){
		return type;
	}

	public View getView(){
		return view;
	}
}
