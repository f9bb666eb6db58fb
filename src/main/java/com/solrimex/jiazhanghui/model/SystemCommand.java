/*
 * Gathers the int codes 1 to 7 for what a notification does when tapped. There is no instance
 * state, so only the static constants carry meaning.
 */
package com.solrimex.jiazhanghui.model;

import java.io.Serializable;

/**
 * 通知类型
 */
public class SystemCommand implements Serializable{

	private static final long serialVersionUID = -8311116604734920178L;
	/**
	 * 通知,点击跳转至话题
	 */
	public final static int toTopic_COMMAND=1;
	
	/**
	 * 通知,点击跳转至评论
	 */
	public final static int toPComment_COMMAND=2;
	
	/**
	 * 通知,点击跳转至完善信息页
	 */
	public final static int toPerfect__COMMAND=3;
	
	/**
	 * 通知,点击跳转至认证页面
	 */
	public final static int toAuthenticate__COMMAND=4;

	/**
	 * 通知,点击跳转url
	 */
	public final static int toUrl__COMMAND=5;

	/**
	 * 通知,处理被删除的话题
	 */
	public final static int processDelTopic=6;

	/**
	 * 通知,点击跳转到消息中心
	 */
	public final static int toMessageCenter=7;
}
