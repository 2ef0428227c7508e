/*
 * Mutable holder for one area's data: an area number, description, image and background, plus a
 * deletion flag and an owning user string, with no logic beyond per-field getters and setters.
 */
package com.smarthome.ipcsheep.entity;

public class AreaInfo{
		private int	aiAreaNo;
		private String	aiAreaDesc;
		private String	aiAreaImage;
		private String	aiAreaBackground;
		/**
		 * Held as an int rather than a boolean; the class puts no range on it, and an unset value
		 * reads 0.
		 */
		private int	aiAreaIsDelete;
		private String	aiAreaUser;

	public int getaiAreaNo(){
		return this.aiAreaNo;
	}
	public String getaiAreaDesc(){
		return this.aiAreaDesc;
	}
	public String getaiAreaImage(){
		return this.aiAreaImage;
	}
	public String getaiAreaBackground(){
		return this.aiAreaBackground;
	}
	public int getaiAreaIsDelete(){
		return this.aiAreaIsDelete;
	}
	public String getaiAreaUser(){
		return this.aiAreaUser;
	}
	public void setaiAreaNo(int value){
		this.aiAreaNo = value;
	}
	public void setaiAreaDesc(String value){
		this.aiAreaDesc = value;
	}
	public void setaiAreaImage(String value){
		this.aiAreaImage = value;
	}
	public void setaiAreaBackground(String value){
		this.aiAreaBackground = value;
	}
	public void setaiAreaIsDelete(int value){
		this.aiAreaIsDelete = value;
	}
	public void setaiAreaUser(String value){
		this.aiAreaUser = value;
	}
}
