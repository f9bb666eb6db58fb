/*
 * Immutable city with an id and name; provinceId is stored but has no getter.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 城市
 */
public class City{

	private int id;
	private String name;
	private int provinceId;

	public City(int id, String name, int provinceId){
		this.id=id;
		this.name=name;
		this.provinceId=provinceId;
	}

	public int getId(){
		return id;
	}

	public String getName(){
		return name;
	}
}
