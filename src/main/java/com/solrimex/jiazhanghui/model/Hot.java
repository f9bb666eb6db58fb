/*
 * Plain holder of four strings (id, hotName, hotTopic, smallImg) with a setter and getter each and
 * no logic; every field is null until its setter runs.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 热门话题
 */
public class Hot{

	private String id;
	private String hotName;
	private String hotTopic;
	private String smallImg;

	public void setId(String id){
		this.id=id;
	}

	public void setHotName(String hotName){
		this.hotName=hotName;
	}

	public void setHotTopic(String hotTopic){
		this.hotTopic=hotTopic;
	}

	public void setSmallImg(String smallImg){
		this.smallImg=smallImg;
	}

	public String getId(){
		return id;
	}

	public String getHotName(){
		return hotName;
	}

	public String getHotTopic(){
		return hotTopic;
	}

	public String getSmallImg(){
		return smallImg;
	}
}
