/*
 * Mutable comment record holding reference ids and, optionally, the objects they point to:
 * commentUserId/commentUser, commentTopicId/comentTopic, parentId/parent and
 * replyCommentId/replyComment. Each pair is set independently, so nothing here keeps an id in step
 * with its object. The class refers to itself through parent and replyComment, so a reply chain
 * can be built to any depth.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 评论，也用于消息中心的系统消息。
 */
public class KEComment{

	private String id;
	private String commentUserId;
	private String receiveUserId;
	private String commentTopicId;
	/**
	 * Defaults to "" rather than null, so callers can compare or concatenate it without a null
	 * check even when there is no parent.
	 */
	private String parentId="";
	//评论时间，单位为秒
	private int commentDate;
	private String content;
	//回复数
	private int commentCount;
	private User commentUser;
	private KEComment replyComment;
	/**
	 * Also "" by default; the remaining String fields start as null.
	 */
	private String replyCommentId="";
	private KEComment parent;
	private KETopic comentTopic;

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	public String getCommentUserId(){
		return commentUserId;
	}

	public void setCommentUserId(String commentUserId){
		this.commentUserId=commentUserId;
	}

	public String getReceiveUserId(){
		return receiveUserId;
	}

	public void setReceiveUserId(String receiveUserId){
		this.receiveUserId=receiveUserId;
	}

	public String getCommentTopicId(){
		return commentTopicId;
	}

	public void setCommentTopicId(String commentTopicId){
		this.commentTopicId=commentTopicId;
	}

	public String getParentId(){
		return parentId;
	}

	public void setParentId(String parentId){
		this.parentId=parentId;
	}

	public int getCommentDate(){
		return commentDate;
	}

	public void setCommentDate(int commentDate){
		this.commentDate=commentDate;
	}

	public String getContent(){
		return content;
	}

	public void setContent(String content){
		this.content=content;
	}

	public int getCommentCount(){
		return commentCount;
	}

	public void setCommentCount(int commentCount){
		this.commentCount=commentCount;
	}

	public User getCommentUser(){
		return commentUser;
	}

	public void setCommentUser(User commentUser){
		this.commentUser=commentUser;
	}

	public KEComment getReplyComment(){
		return replyComment;
	}

	public void setReplyComment(KEComment replyComment){
		this.replyComment=replyComment;
	}

	public String getReplyCommentId(){
		return replyCommentId;
	}

	public void setReplyCommentId(String replyCommentId){
		this.replyCommentId=replyCommentId;
	}

	public KEComment getParent(){
		return parent;
	}

	public void setParent(KEComment parent){
		this.parent=parent;
	}

	public KETopic getComentTopic(){
		return comentTopic;
	}

	public void setComentTopic(KETopic comentTopic){
		this.comentTopic=comentTopic;
	}
}
