/*
 * Integer codes, most in the 0xF6xx hex range, that the app uses to tell kinds of messages and UI
 * events apart. Callers compare a received code against these constants, so each value must stay
 * distinct from every other one here. As listed, all the values are distinct.
 */
package com.smarthome.ipcsheep.pubs;

public class PublicMSG {
	
	/**
	 * Only static constants are declared, so an instance carries no state.
	 */
	public PublicMSG(){};
	public static final int MSG_LOAD=0x1234;			//开始加载图片
	/**设备列表页面*/
	public static final int MSG_ALL=0xF623; 
    public static final int MSG_CMD_ECHO = 0x2512;
	/**
	 * These three share the 0x231x range, apart from the 0xF6xx codes below.
	 */
	public static final int MSG_NOT_TO_SEARCH = 0x2312;
	public static final int MSG_INSERT_OVER = 0x2311;
	public static final int MSG_SEARCH = 0x2313;
	public static final int MSG_SELECT_DEVICE=0XF619; 
	public static final int MSG_GET_COUNT=0XF61A;
	public static final int MSG_SHOW_PHOTO=0XF61B; 			//通知画面显示
	public static final int MSG_SHOW_ALL=0xF61C;
	public static final int GET_IMPOWER_DEVICE=0XF628;			//获取有卡权限的设备
	public static final int MSG_SHOW_LIST_PHOTO=0XF61D;		//存放有页面截屏的queue
	public static final int MSG_SELECT=0XF61E;   			//单击item
	public static final int SELECT_DEVICE_RECORD=0XF61F;	//设备录制按钮
	public static final int SELECT_ROOM_NUMBER=0XF621;		//开关门单击事件
	public static final int SELECT_MY_INDOOR_UNIT=0XF620;	//室内机
	public static final int SELECT_IPC_CONFIGURAT=0XF624;	//设备配置
	public static final int SELECT_PLAY_VIDEO=0XF625;		//播放视频
	public static final int SELECT_IPC_MODEL=0XF626;//开关定时 
	public static final int SELECT_LOGINMSE=0XF627;//登录信息
	//------------------//
	public static final int GET_IPC_DEVICE=0XF629;
	/**
	 * Written in decimal rather than hex, so it lies outside the 0xF6xx range the neighbouring
	 * codes use.
	 */
	public static final int SELECT_IPC_RECORD=630010;		//IPC查看回放
	public static final int MSG_GET_LARGE_PHOTO=0XF62A;        //把大照片放到固定分辨率的ImageView上
	public static final int MSG_SHOW_PROGRESS=0XF62B;  
	public static final int MSG_SHOW_LIST_LYLY=0XF62C; 
	public static final int MSG_SEND_OPENLOCK=0XF62D;//发送开锁命令
	public static final int MSG_GET_ALL_IPC=0XF62E;//获取全部的IPC
	public static final int MSG_SHOW_ALLAREA=0XF62F;
	/**
	 * 0xF632 and 0xF633 mark the start and end of a device-list refresh; 0xF630 and 0xF631 sit
	 * just below them.
	 */
	public static final int MSG_DEVICE_PULL_DOWN_START=0XF632;//设备列表开始刷新
	public static final int MSG_SHOW_INFONATION=0XF630;//视频中心显示对话框
	public static final int MSG_DEVICE_PULL_DOWN_STOP=0XF633;//设备列表刷新结束
	public static final int MSG_MAIN_UPDATE=0XF634;//房屋管理删除后更新主页面
	public static final int MSG_STOP_TIMER=0XF631;//取消定时搜索设备的定时
}
