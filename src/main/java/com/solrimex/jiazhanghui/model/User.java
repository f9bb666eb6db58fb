/*
 * Holds one person's profile as plain get/set fields: login identity and token, contact and region
 * ids, counters, image urls, type and stage codes, plus nested children and groups. Nothing is
 * computed or checked here; callers fill in only the fields they have, as ShakeActivity does with
 * just an id, a login name, a small image and a GeoPoint. Serializing a User also writes its
 * children list and every KEGroup in groups, so KEGroup must be serializable too or writing fails
 * with NotSerializableException.
 */
package com.solrimex.jiazhanghui.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户。A User sits inside KETopic, which is serialized into the local topic store, so it and
 * everything it holds must serialize.
 */
public class User implements Serializable{

	/**
	 * Fixed stream version id; changing it makes User objects already written with the old id fail
	 * to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = -3571298660125742205L;

	private String id;
	private String token;
	private String email;
	private String password;
	private String loginName;
	private String name;
	private String mobilePhone;
	private int credit;
	private int countryId;
	private int provinceId;
	private int cityId;
	private int districtId;
	private String homeAddress;
	private String workplace;
	//生日，单位为秒
	private int birthDate;
	private String gender;
	private String job;
	private String comefromDesc;
	private String tcomefromDesc;
	private String relationDesc;
	private String iconUrl;
	private String description;
	private int fanCount;
	private int starCount;
	private int topicCount;
	private int verification;
	//孩子的阶段：1 未入园，2 幼儿园，3 小学，4 中学
	private int status;
	private int week;
	//4 为群管理员
	private int ingroupStatus;
	/**
	 * The two image fields start as empty strings rather than null, so an unfilled User returns ""
	 * from getSmallImg and getMiddleImg; a setter can still store null if given one.
	 */
	private String smallImg="";
	private String middleImg="";
	//1 家长，2 老师
	private int userType;
	/**
	 * A User can hold further User objects here; it stays null until setChildren is called, so
	 * callers must check before iterating.
	 */
	private ArrayList<User> children;
	private ArrayList<KEGroup> groups;
	/**
	 * Being transient, gp is skipped on serialization, so a User read back from the topic store
	 * always has gp null and must have it set again.
	 */
	private transient GeoPoint gp;

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	public String getToken(){
		return token;
	}

	public void setToken(String token){
		this.token=token;
	}

	public void setEmail(String email){
		this.email=email;
	}

	public void setPassword(String password){
		this.password=password;
	}

	public String getLoginName(){
		return loginName;
	}

	public void setLoginName(String loginName){
		this.loginName=loginName;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name=name;
	}

	public void setMobilePhone(String mobilePhone){
		this.mobilePhone=mobilePhone;
	}

	public void setCredit(int credit){
		this.credit=credit;
	}

	public void setCountryId(int countryId){
		this.countryId=countryId;
	}

	public void setProvinceId(int provinceId){
		this.provinceId=provinceId;
	}

	public void setCityId(int cityId){
		this.cityId=cityId;
	}

	public void setDistrictId(int districtId){
		this.districtId=districtId;
	}

	public void setHomeAddress(String homeAddress){
		this.homeAddress=homeAddress;
	}

	public void setWorkplace(String workplace){
		this.workplace=workplace;
	}

	public int getBirthDate(){
		return birthDate;
	}

	public void setBirthDate(int birthDate){
		this.birthDate=birthDate;
	}

	public String getGender(){
		return gender;
	}

	public void setGender(String gender){
		this.gender=gender;
	}

	public void setJob(String job){
		this.job=job;
	}

	public String getComefromDesc(){
		return comefromDesc;
	}

	public void setComefromDesc(String comefromDesc){
		this.comefromDesc=comefromDesc;
	}

	public String getTcomefromDesc(){
		return tcomefromDesc;
	}

	public void setTcomefromDesc(String tcomefromDesc){
		this.tcomefromDesc=tcomefromDesc;
	}

	public String getRelationDesc(){
		return relationDesc;
	}

	public void setRelationDesc(String relationDesc){
		this.relationDesc=relationDesc;
	}

	public void setIconUrl(String iconUrl){
		this.iconUrl=iconUrl;
	}

	public String getDescription(){
		return description;
	}

	public void setDescription(String description){
		this.description=description;
	}

	public int getFanCount(){
		return fanCount;
	}

	public void setFanCount(int fanCount){
		this.fanCount=fanCount;
	}

	public int getStarCount(){
		return starCount;
	}

	public void setStarCount(int starCount){
		this.starCount=starCount;
	}

	public int getTopicCount(){
		return topicCount;
	}

	public void setTopicCount(int topicCount){
		this.topicCount=topicCount;
	}

	public void setVerification(int verification){
		this.verification=verification;
	}

	public int getStatus(){
		return status;
	}

	public void setStatus(int status){
		this.status=status;
	}

	public void setWeek(int week){
		this.week=week;
	}

	public int getIngroupStatus(){
		return ingroupStatus;
	}

	public void setIngroupStatus(int ingroupStatus){
		this.ingroupStatus=ingroupStatus;
	}

	public String getSmallImg(){
		return smallImg;
	}

	public void setSmallImg(String smallImg){
		this.smallImg=smallImg;
	}

	public String getMiddleImg(){
		return middleImg;
	}

	public void setMiddleImg(String middleImg){
		this.middleImg=middleImg;
	}

	public int getUserType(){
		return userType;
	}

	public void setUserType(int userType){
		this.userType=userType;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this User.
	 */
	public ArrayList<User> getChildren(){
		return children;
	}

	public void setChildren(ArrayList<User> children){
		this.children=children;
	}

	public ArrayList<KEGroup> getGroups(){
		return groups;
	}

	public void setGroups(ArrayList<KEGroup> groups){
		this.groups=groups;
	}

	public GeoPoint getGp(){
		return gp;
	}

	public void setGp(GeoPoint gp){
		this.gp=gp;
	}
}
