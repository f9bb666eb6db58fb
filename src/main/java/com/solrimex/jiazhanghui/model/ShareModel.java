/*
 * Mutable holder of an image address, title, description and link, with one getter and setter
 * each; imageUrl starts as "" while the other three start as null.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 学校分享信息
 */
public class ShareModel{

	private String imageUrl="";
	private String title;
	private String desc;
	private String link;

	public String getImageUrl(){
		return imageUrl;
	}

	public void setImageUrl(String imageUrl){
		this.imageUrl=imageUrl;
	}

	public String getTitle(){
		return title;
	}

	public void setTitle(String title){
		this.title=title;
	}

	public String getDesc(){
		return desc;
	}

	public void setDesc(String desc){
		this.desc=desc;
	}

	public String getLink(){
		return link;
	}

	public void setLink(String link){
		this.link=link;
	}
}
