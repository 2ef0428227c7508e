package com.smarthome.ipcsheep.main.msg;

/**
 * 描述：  图片实体类
 */
public class PhotoModel {
	/**  图片名*/
	public String photo_name;
	/**  图片日期*/
	public String photo_time;
	/**  下载地址*/
	public String photo_url;
}
