/*
 * Lists the recordings of the camera picked in the camera list, split into alarm ("warn") and
 * ordinary ("rec") lists. On resume it registers itself as the account callback, reads the camera,
 * clears both lists and sends the record-list request through setSdkTunnel. The reply reaches
 * OnSdkTunnel and is passed with the static handler to YunCtrlDataDistribute. The handler parses
 * the JSON, files entries by filename prefix, sorts both lists newest first and binds them.
 * Tapping a row puts the entry in GlobalConfigure.list and starts PlayVideoActivity; onDestroy
 * gives the callback back to MainActivity.
 */
package com.smarthome.ipcsheep.main.msg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.IPCVideoList;
import com.smarthome.ipcsheep.control.YunCtrlDataConst;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.control.YunCtrlDataDistribute;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.main.talk.PlayVideoActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.NoScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 其他：播放录像
 */
public class PlayVideotapeFragment extends Fragment implements DongCallback.DongAccountCallback {
    private final String TAG = PlayVideotapeFragment.class.getSimpleName();

    private ImageButton ib_back;
    private NoScrollListView warnListView, recListView;
    private PlayVideotapeAdapter warnAdapter, recAdapter;
    /**
     * Static and replaced on each onCreateView, so OnSdkTunnel always wraps whichever handler was
     * created last.
     */
    private static Handler msg_handler;
    /**
     * Entries from each reply are appended; only onResume clears warn and rec.
     */
    private ArrayList<IPCVideoList.list> warn = new ArrayList<IPCVideoList.list>();
    private ArrayList<IPCVideoList.list> rec = new ArrayList<IPCVideoList.list>();
    private DeviceInfo camera = null;
    private LinearLayout ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_playvideotape = inflater.inflate(R.layout.fragment_msg_playvideotape, container, false);
        ib_back = (ImageButton) v_playvideotape.findViewById(R.id.fragment_msg_playvideotape_ib_back);
        warnListView = (NoScrollListView) v_playvideotape.findViewById(R.id.fragment_msg_playvideotape_lv_warn);
        recListView = (NoScrollListView) v_playvideotape.findViewById(R.id.fragment_msg_playvideotape_lv_rec);
        ll = (LinearLayout) v_playvideotape.findViewById(R.id.fragment_msg_playvideotape_ll);
        warnListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        recListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        warnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                // The chosen entry is handed to PlayVideoActivity through the static
                // GlobalConfigure.list, set before the activity is started.
                GlobalConfigure.list = warnAdapter.getItem(position);

                startActivity(intent);
                GlobalConfigure application = (GlobalConfigure) getActivity().getApplication();
                // The camera is cached and GlobalConfigure.currentCamera is set back to this fragment's
                // camera, which may have been changed meanwhile.
                application.cacheCamera(camera);
                GlobalConfigure.currentCamera = camera;

            }
        });
        
        recListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                // Same hand-over as the warn list, but taken from the rec adapter.
                GlobalConfigure.list = recAdapter.getItem(position);

                startActivity(intent);
                GlobalConfigure application = (GlobalConfigure) getActivity().getApplication();
                application.cacheCamera(camera);
                GlobalConfigure.currentCamera = camera;
			}
		});


        warnAdapter = new PlayVideotapeAdapter(getActivity());
        recAdapter = new PlayVideotapeAdapter(getActivity());


        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });

        msg_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // MSG_CMD_ECHO messages arrive from YunCtrlDataDistribute in OnSdkTunnel; Cmd_IPC_RecordList
                    // carries the recording list as JSON in EchoRet1.
                    case PublicMSG.MSG_CMD_ECHO:
                        int nType = msg.getData().getInt("EchoCmd");
                        switch (nType) {
                            case YunCtrlDataConst.Cmd_IPC_RecordList:
                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    IPCVideoList videoList = mapper.readValue(msg.getData().getByteArray("EchoRet1"), IPCVideoList.class);
                                    // An empty list only closes the dialog and leaves ll as it
                                    // was. The binding below still runs with whatever warn and rec
                                    // hold.
                                    if(videoList.getCount() == 0) {
                                    	PublicFuns.closeProgressDialog();
                                    	Log.i("=====", "===提示无录像==");
                                    }else{
                                		ll.setVisibility(View.VISIBLE);//设置布局可见
                                		// Only the text before the first ':' is checked; entries
                                		// whose prefix is neither "warn" nor "rec" are dropped.
                                		for(int i = 0; i < videoList.getCount(); i++){
                                            String filename = videoList.getList().get(i).getfilename();
                                            String result = filename.substring(0, filename.indexOf(":"));
                                            if (result.equals("warn")) {
                                                warn.add(videoList.getList().get(i));
                                            } else if (result.equals("rec")) {
                                                rec.add(videoList.getList().get(i));
                                            }
                                            PublicFuns.closeProgressDialog();
                                        }
                                	}
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                
                                // warn and rec are never null here, since each is set either at
                                // declaration or from sortByTimeDescending, so both lists are
                                // rebound on every Cmd_IPC_RecordList reply.
                                if (warn != null) {
                                	// The sort reorders warn in place and returns a copy. setData
                                	// then copies it again.
                                	warn = sortByTimeDescending(warn);
                                    warnAdapter.setData(warn);
                                    warnListView.setAdapter(warnAdapter);
                                    warnAdapter.notifyDataSetChanged();
                                }
                                if (rec != null) {
                                	rec = sortByTimeDescending(rec);
                                    recAdapter.setData(rec);
                                    recListView.setAdapter(recAdapter);
                                    recAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }

                    // After the inner switch, control falls through to this default, which only
                    // breaks.
                    default:
                        break;
                }
            }
        };

        return v_playvideotape;
    }

    @Override
    public void onResume() {
        super.onResume();
        //添加监听接口
        if (GlobalConfigure.mUser != null) {
        	Log.i("=====", "PlayVideotapeFragmentGlobalConfigure.mUser != null");
            GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
        }

        // camera comes from GlobalConfigure.currentCamera, set by the camera list. It must not be null when
        // mUser exists, because its dwDeviceID is read below.
        camera = GlobalConfigure.currentCamera;
        // Both lists are emptied before the request so entries from an earlier visit are not shown
        // again.
        warn.clear();
        rec.clear();
        // Closed by the handler once a Cmd_IPC_RecordList reply is parsed.
        PublicFuns.ShowProgressDialog(getActivity(), getString(R.string.getlist),2000);
        byte[] data = YunCtrlDataControl.getIPCRecordListStr();
        if (GlobalConfigure.mUser != null) {
        	// The request goes to the camera read above, so currentCamera must be set before this
        	// fragment resumes.
        	GlobalConfigure.mUser.setSdkTunnel(camera.dwDeviceID, data);
        	Log.i("=====", "===获取录像列表==camera.dwDeviceID"+camera.dwDeviceID);
        }
    }

    @Override
    public void onDestroy() {

        //返回主页面回调监听接口
        if (GlobalConfigure.mUser != null) {
            // Gives the account callback back to the main activity so SDK events stop reaching
            // this fragment.
            GlobalConfigure.mUser.registerDongAccountCallbackListener(MainActivity.mainActivity);
        }
        super.onDestroy();
    }
    /**
	 * 录像时间降序排序
	 * 
	 * **/
    public ArrayList<IPCVideoList.list> sortByTimeDescending(ArrayList<IPCVideoList.list> mVideolist){
    	// The key is the text after the last ':' with '-' removed, read as a long. "warn:12-34"
    	// gives 1234 and "rec:5-6" gives 56, so the first sorts ahead. Text that is not digits
    	// makes Long.parseLong throw NumberFormatException.
    	final ArrayList<IPCVideoList.list> videolist = new ArrayList<IPCVideoList.list>();
    	// Sorts the caller's list in place; the returned list is a separate copy in the same
    	// order.
    	Collections.sort(mVideolist, new Comparator<IPCVideoList.list>() {
			
			@Override
			public int compare(IPCVideoList.list lhs, IPCVideoList.list rhs) {
				String str1 = lhs.getfilename();
				String str2 = rhs.getfilename();
				String result1 = str1.substring(str1.lastIndexOf(":")+1, str1.length()).replaceAll("-", "");
				String result2 = str2.substring(str2.lastIndexOf(":")+1, str2.length()).replaceAll("-", "");
				long result11 = Long.parseLong(result1);
				long result22 = Long.parseLong(result2);
				// Returns 1 when lhs is smaller, so larger keys come first.
				return result11 < result22 ? 1 : (result11 == result22 ? 0 : -1);//根据降序排序
			}
		});
    	
    	for (int i = 0; i < mVideolist.size(); i++) {
    		videolist.add(mVideolist.get(i));
		}
    	return videolist;
    }
    
    
    @Override
    public int OnSdkTunnel(int deviceid, byte[] data) {
    	Log.i("=====", "===OnSdkTunnel==");
    	YunCtrlDataDistribute mdata = new YunCtrlDataDistribute(msg_handler);
    	mdata.DataDistribute(data);
        return 0;
    }

    @Override
    public int OnConnect() {
        return 0;
    }

    @Override
    public int OnAuthenticate(InfoUser infoUser) {
        return 0;
    }

    @Override
    public int OnCall(ArrayList<DeviceInfo> arrayList) {
        return 0;
    }

    @Override
    public int OnLoginOtherPlace(String arg0) {
        // The device text from the SDK is joined with a string resource and passed as the "str"
        // extra to AbnormalLandingDialogActivity.
        String thing = arg0 + getString(R.string.main_onloginotherplace);
        Intent mIntent = new Intent(getActivity(), AbnormalLandingDialogActivity.class);
        mIntent.putExtra("str", thing);
        startActivity(mIntent);
        return 0;
    }

    @Override
    public int OnAddDevice(int i, String s) {
        return 0;
    }

    @Override
    public int OnGetDeviceUserInfo(ArrayList<InfoUser> arrayList) {
        return 0;
    }

    @Override
    public int OnStopAlarm(ArrayList<DeviceInfo> arrayList) {
        return 0;
    }

    @Override
    public int OnDelDevice(int i) {
        return 0;
    }

    @Override
    public int OnSetDeviceName(int i) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser(int i, int i2) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser2(int i) {
        return 0;
    }

    @Override
    public int OnUserError(int i) {
        return 0;
    }

    @Override
    public int OnGetDownloadUrls(int i, ArrayList<InfoDownloadUrl> arrayList) {
        return 0;
    }

    @Override
    public int OnNewListInfo() {
        return 0;
    }

}
