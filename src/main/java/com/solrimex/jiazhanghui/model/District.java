/*
 * Immutable district with its own id and name plus the ids of its city and province, all fixed by
 * the constructor.
 */
package com.solrimex.jiazhanghui.model;

import java.io.Serializable;

/**
 * 区县
 */
public class District implements Serializable{

	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -1184520306683551027L;

	private int id;
	private String name;
	private int cityId;
	private int provinceId;

	public District(int id, String name, int cityId, int provinceId){
		this.id=id;
		this.name=name;
		this.cityId=cityId;
		this.provinceId=provinceId;
	}

	public int getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public int getCityId(){
		return cityId;
	}

	public int getProvinceId(){
		return provinceId;
	}
}
