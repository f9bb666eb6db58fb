/*
 * Mutable school record with no constructor, so int fields start at 0 and strings at null until
 * set. Only id, name and address can be read back; the rest have setters only.
 */
package com.solrimex.jiazhanghui.model;

/**
 * 学校
 */
public class School{

	private int id;
	private int schoolType;
	private int districtId;
	private int shoolTo;
	private String name;
	private String description;
	private String address;
	/**
	 * groupId is a String, while the other ids are int.
	 */
	private String groupId;

	public int getId(){
		return id;
	}

	public void setId(int id){
		this.id=id;
	}

	public void setSchoolType(int schoolType){
		this.schoolType=schoolType;
	}

	public void setDistrictId(int districtId){
		this.districtId=districtId;
	}

	public void setShoolTo(int shoolTo){
		this.shoolTo=shoolTo;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name=name;
	}

	public void setDescription(String description){
		this.description=description;
	}

	public String getAddress(){
		return address;
	}

	public void setAddress(String address){
		this.address=address;
	}

	public void setGroupId(String groupId){
		this.groupId=groupId;
	}
}
