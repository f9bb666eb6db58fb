/*
 * Immutable string key and value, both fixed by the constructor, with no null checks.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 上传参数（键值对）
 */
public class ParamModel{

	private String key;
	private String value;

	public ParamModel(String key, String value){
		this.key=key;
		this.value=value;
	}

	public String getKey(){
		return key;
	}

	public String getValue(){
		return value;
	}
}
