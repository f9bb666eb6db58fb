/*
 * Bundles the image, text, url and title of one WeChat share; all four are fixed in the
 * constructor and only read afterwards, and Serializable lets it go into a Bundle.
 */
package com.solrimex.jiazhanghui.model;

import java.io.Serializable;

/**
 * 微信分享内容
 */
public class WeixinModel implements Serializable{

	private static final long serialVersionUID = 2739140958236175520L;

	private String image;
	private String text;
	private String url;
	private String title;

	public WeixinModel(String image, String text, String url, String title){
		this.image=image;
		this.text=text;
		this.url=url;
		this.title=title;
	}

	public String getImage(){
		return image;
	}

	public String getText(){
		return text;
	}

	public String getUrl(){
		return url;
	}

	public String getTitle(){
		return title;
	}
}
