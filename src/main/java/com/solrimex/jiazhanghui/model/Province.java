/*
 * Immutable id, name and provinceType fixed by the constructor; provinceType is stored as given,
 * so callers apply the -1 rule.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 省份。provinceType 为 -1 表示直辖市（没有城市一级）
 */
public class Province{

	private int id;
	private String name;
	private int provinceType;

	public Province(int id, String name, int provinceType){
		this.id=id;
		this.name=name;
		this.provinceType=provinceType;
	}

	public int getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public int getProvinceType(){
		return provinceType;
	}
}
