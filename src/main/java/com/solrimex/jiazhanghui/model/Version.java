/*
 * Carries the newest client's download url, its integer version number and a description, set and
 * read through plain accessors.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 客户端最新版本信息
 */
public class Version{

	private String url;
	private int versionNum;
	private String desp;

	public String getUrl(){
		return url;
	}

	public void setUrl(String url){
		this.url=url;
	}

	public int getVersionNum(){
		return versionNum;
	}

	public void setVersionNum(int versionNum){
		this.versionNum=versionNum;
	}

	public String getDesp(){
		return desp;
	}

	public void setDesp(String desp){
		this.desp=desp;
	}
}
