/*
 * Mutable topic record with counters, region ids, the publishing User, an optional forwarded
 * KETopic and its image address list. forwardTopicId names the forwarded topic, while forwardTopic
 * may hold its full copy; the two are set separately. publishUserId, favoriteCount, forumId, geo,
 * imageCount, the region and school ids, grade and wid only have setters here.
 */
package com.solrimex.jiazhanghui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题。Written to the local topic store with ObjectOutputStream, so every field must serialize.
 */
public class KETopic implements Serializable{

	/**
	 * Keep this value when the fields change compatibly; changing it makes previously stored
	 * topics fail to read back through ObjectInputStream with an InvalidClassException.
	 */
	private static final long serialVersionUID = 6203841127536093418L;

	private String id;
	private String publishUserId;
	//发布时间，单位为毫秒
	private long publishDate;
	private int forwardCount;
	private String forwardTopicId;
	/**
	 * Serialized recursively with this topic, so a forwarded topic with its own user and images is
	 * written too.
	 */
	private KETopic forwardTopic;
	private int commentCount;
	private int favoriteCount;
	private String forumId;
	private String content;
	private String geo;
	private int imageCount;
	private int provinceId;
	private int cityId;
	private int districtId;
	private int schoolId;
	private int grade;
	private String wid;
	private String htmlUrl;
	private User user;
	//每张图片依次为 small, middle, source 三个地址
	private ArrayList<String> imageUrls;

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	public void setPublishUserId(String publishUserId){
		this.publishUserId=publishUserId;
	}

	public long getPublishDate(){
		return publishDate;
	}

	public void setPublishDate(long publishDate){
		this.publishDate=publishDate;
	}

	public int getForwardCount(){
		return forwardCount;
	}

	public void setForwardCount(int forwardCount){
		this.forwardCount=forwardCount;
	}

	public String getForwardTopicId(){
		return forwardTopicId;
	}

	public void setForwardTopicId(String forwardTopicId){
		this.forwardTopicId=forwardTopicId;
	}

	public KETopic getForwardTopic(){
		return forwardTopic;
	}

	public void setForwardTopic(KETopic forwardTopic){
		this.forwardTopic=forwardTopic;
	}

	public int getCommentCount(){
		return commentCount;
	}

	public void setCommentCount(int commentCount){
		this.commentCount=commentCount;
	}

	public void setFavoriteCount(int favoriteCount){
		this.favoriteCount=favoriteCount;
	}

	public void setForumId(String forumId){
		this.forumId=forumId;
	}

	public String getContent(){
		return content;
	}

	public void setContent(String content){
		this.content=content;
	}

	public void setGeo(String geo){
		this.geo=geo;
	}

	public void setImageCount(int imageCount){
		this.imageCount=imageCount;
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

	public void setSchoolId(int schoolId){
		this.schoolId=schoolId;
	}

	public void setGrade(int grade){
		this.grade=grade;
	}

	public void setWid(String wid){
		this.wid=wid;
	}

	public String getHtmlUrl(){
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl){
		this.htmlUrl=htmlUrl;
	}

	public User getUser(){
		return user;
	}

	public void setUser(User user){
		this.user=user;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this topic.
	 */
	public ArrayList<String> getImageUrls(){
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls){
		this.imageUrls=imageUrls;
	}
}
