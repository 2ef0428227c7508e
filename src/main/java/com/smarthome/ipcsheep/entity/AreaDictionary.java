/*
 * Plain data holder for one area entry: a number, description, image reference and type, each kept
 * in a private field and read or written only through its matching getter and setter.
 */
package com.smarthome.ipcsheep.entity;

public class AreaDictionary{
		private int	adAreaNo;
		private String	adAreaDesc;
		private String	adAreaImage;
		private int	adAreaType;

	public int getadAreaNo(){
		return this.adAreaNo;
	}
	public String getadAreaDesc(){
		return this.adAreaDesc;
	}
	public String getadAreaImage(){
		return this.adAreaImage;
	}
	public int getadAreaType(){
		return this.adAreaType;
	}
	public void setadAreaNo(int value){
		this.adAreaNo = value;
	}
	public void setadAreaDesc(String value){
		this.adAreaDesc = value;
	}
	public void setadAreaImage(String value){
		this.adAreaImage = value;
	}
	public void setadAreaType(int value){
		this.adAreaType = value;
	}
}
