/*
 * A holder for a user's push registration: user ID, OS code, language code and token. Constants
 * list the OS, language and push-action codes.
 */
package com.melsatra.MobileClientLib;

public class InfoPush {
	
	//OS
	public static final int OSType_ios = 0;
	public static final int OSType_android = 1;
	
	//Language
	public static final int LanguageType_SimplifiedChinese = 0;
	public static final int LanguageType_TraditionalChinese = 1;
	public static final int LanguageType_English = 2;
	
	//Push Type
	public static final int PushType_Del = 0;		// 删除推送
	public static final int PushType_Add = 1;		// 增加推送
	public static final int PushType_Keep = 2;		// 保持现有的推送
	
	
	public int	dwUserID;				//用户ID
	public int	OS;						//平台类型，详细参考枚举：OSType；1.Android；0:iOS
	public int	Language;				//语言类型，详细参考枚举：LanguageType；0:简体中文；1:繁体中文；2:英文
	public String Token;				//Token
	
	public InfoPush(int userID, int os, int language, String token)
	{
		this.dwUserID = userID;
		this.OS = os;
		this.Language = language;
		this.Token = token;
	}
	
	/**
	 * Leaves every int at 0 and Token null; 0 happens to equal OSType_ios and
	 * LanguageType_SimplifiedChinese.
	 */
	public InfoPush(){
		
	}
}
