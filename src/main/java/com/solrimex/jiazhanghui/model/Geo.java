/*
 * Mutable location record for one user. Coordinates stay as strings, and LocationActivity parses
 * them and multiplies them by 1E6 to build GeoPoints, while name, image and userId feed the
 * nearby-parent overlay and list. token, radius and derect only have setters here.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 位置信息
 */
public class Geo{

	private String name;
	private String userId;
	private String token;
	/**
	 * Starts as "" rather than null, so a record without an image still yields a usable string.
	 */
	private String image="";
	private String time;
	private String latitude;
	private String lontitude;
	private int cityCode;
	private String radius;
	private String derect;

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name=name;
	}

	public String getUserId(){
		return userId;
	}

	public void setUserId(String userId){
		this.userId=userId;
	}

	public void setToken(String token){
		this.token=token;
	}

	public String getImage(){
		return image;
	}

	public void setImage(String image){
		this.image=image;
	}

	public String getTime(){
		return time;
	}

	public void setTime(String time){
		this.time=time;
	}

	public String getLatitude(){
		return latitude;
	}

	public void setLatitude(String latitude){
		this.latitude=latitude;
	}

	public String getLontitude(){
		return lontitude;
	}

	public void setLontitude(String lontitude){
		this.lontitude=lontitude;
	}

	public int getCityCode(){
		return cityCode;
	}

	public void setCityCode(int cityCode){
		this.cityCode=cityCode;
	}

	public void setRadius(String radius){
		this.radius=radius;
	}

	public void setDerect(String derect){
		this.derect=derect;
	}
}
