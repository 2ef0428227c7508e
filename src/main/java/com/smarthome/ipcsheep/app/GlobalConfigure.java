/*
 * Process-wide store of static state that screens share: the signed-in account, device and camera
 * lists, the download lists split by file type, update settings, image folder paths and assorted
 * UI flags. Any class reads and writes these fields directly; nothing here guards the order of
 * access. The constructor runs DongSDK.dongSdk_Init() when the framework creates the application
 * object. A separate instance-level cache holds one camera through cacheCamera and getCamera.
 */
package com.smarthome.ipcsheep.app;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongLan;
import com.melsatra.DongSDK.DongSDK;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.control.IPCVideoList;
import com.smarthome.ipcsheep.entity.AreaInfo;
import com.smarthome.ipcsheep.entity.IPCInfo;
import com.smarthome.ipcsheep.entity.InfoDevice;
import com.smarthome.ipcsheep.entity.LoginMessage;
import com.smarthome.ipcsheep.pubs.PubFileOperate;
import com.smarthome.ipcsheep.widget.MessageState;

import java.util.ArrayList;

public class GlobalConfigure extends Application {

	/**
	 * Runs when the framework instantiates the application, before onCreate, so the SDK init
	 * happens before any activity starts.
	 */
	public GlobalConfigure() {
		DongSDK.dongSdk_Init();
		
	}
	
	public static boolean savephoto = false;
	
	public static ArrayList<InfoDownloadUrl> mInfo = new ArrayList<InfoDownloadUrl>();

	public static DongdongAccount mUser = null;

	public static String photo_time = "";

	public static View func_view = null;

	public static DongLan lanApi = null;
	
	public static DeviceInfo add_ipc_info = null;
	
	public static View myhome_view = null;

	public static boolean isnet = false;

	public static DongdongAccount lUser = null;

	public static int set_No = 0;
	
	public static boolean isSkipPhoto = false;
	
	public static View device_view = null;
	
    public static LoginMessage loginMessage = null;
	
	public static MessageState.PlayType play_type = MessageState.PlayType.PLATFORM;
	
	/**
	 * The two update file names below repeat the same number as this string but are not built from
	 * it, so changing one leaves the others as they were.
	 */
	public static final String ipc_versions = "1.21";

	public static ArrayList<DeviceInfo> groupCam = new ArrayList<>();
	
//  	1：外网云服务强制添加
//  	0：外网云服务删除
//   	2：外网云服务保持原状
//   	3：外网云服务尝试添加
	public static final int PushType_Del = 0;
	public static final int PushType_Force_Add = 1;
	public static final int PushType_Keep = 2;
	public static final int PushType_Try_Add = 3;
	//防区
	public static InfoDevice device_info = null;


	public static int DEFAULT_SERVER_PORT = 8080;
	
	//升级地址
	public static String ipc_update_url = "";
	
	public final static String REQUEST_File = "/update1.21.sh";
	public final static String REQUEST_File1 = "update1.21.sh";
	
	public static IPCInfo ipc_info = null;
   
	public static boolean isUpdate = false;
	
	public static ArrayList<InfoDownloadUrl> JPG = new ArrayList<InfoDownloadUrl>();
	
	public static ArrayList<InfoDownloadUrl> AVI = new ArrayList<InfoDownloadUrl>();
	
    public static ArrayList<InfoDownloadUrl> MP4 = new ArrayList<InfoDownloadUrl>();
	
	/**
	 * Unlike groupCam and the download lists, this list starts as null, so readers must check for
	 * null before iterating.
	 */
	public static ArrayList<DeviceInfo> deviceListIPC = null;
	
	public static String DeviceName = "";
	
	public static String reg_User = "";//注册账号

	public static String user_NickName = "";
	
	public static int user_Sex = 0;
	
	/**
	 * Both folder paths are joined with PubFileOperate.sdPath once, when this class is first
	 * loaded; a later change to sdPath is not reflected here.
	 */
	public static String user_HeadPortraits = PubFileOperate.sdPath+"/SmartHomeIPCSheep/pic/";
	
	public static String IPC_IconPortraits = PubFileOperate.sdPath+"/SmartHomeIPCSheep/image/";
	
	public static AreaInfo areaInfo = null;
	
	public static int msg_tv_lyly = 0;
	public static int msg_tv_photo = 0;
	public static int msg_tv_playvideotape = 0;
	public static String msg_photo_largephoto = "";
	
	public static DeviceInfo currentCamera = null;

	public static int Configuration_begintime = 0;
	public static int Configuration_finishtime = 0;



	/**
	 * Starts as a single empty entry created at class load, so it is non-null until someone
	 * assigns null.
	 */
	public static IPCVideoList.list list = new IPCVideoList.list();

	public static Activity activity = null;
	
	public static boolean isgetphoto = false;
	
	public static String skip_photo = "skip_photo";
	
	public static String skip_video = "skip_video";
	
	public static boolean isMyHomeAdd = false;
	
	public static String SetFragmentName = "";
	
	public static boolean SetFragmentUpdate = true;
	
	
	public static ArrayList<InfoUser> infoUser = new ArrayList<>();

	public static boolean isAPPrunning = false;



    /**
     * The only instance field: it lives with the application object rather than the class, and
     * stays null until cacheCamera is called.
     */
    private DeviceInfo cachedCamera = null;

    public DeviceInfo getCamera(){
        return cachedCamera;
    }

    public void cacheCamera(DeviceInfo data){
        cachedCamera=data;
    }

	@Override
	public void onCreate (){
		super.onCreate();
	}
}
