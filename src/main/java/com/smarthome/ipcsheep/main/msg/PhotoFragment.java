/*
 * Shows device photo links grouped by day in an expandable list and opens a tapped photo full
 * size. On create it clears the shared GlobalConfigure.JPG and asks the SDK for download links for
 * every camera in groupCam, and OnGetDownloadUrls appends new JPG entries as replies arrive. About
 * 1.5 s later a one-shot timer posts queryAllThread, which runs loadDate to sort and group
 * whatever has arrived into allString (day headers) and allList (photos per day). It then shows
 * the list through MSG_SHOW_LIST_PHOTO. The two lists stay index-aligned and feed
 * ExpandableAdapter, and thumbnails load through SyncImageLoader.
 */
package com.smarthome.ipcsheep.main.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.FileOperationUtil;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：  相册Fragment
 */
public class PhotoFragment extends Fragment implements DongCallback.DongAccountCallback{
    private String TAG     = "PhotoFragment";
    /**
     * Static, so it is shared by all instances of this fragment; each onCreateView replaces it
     * with a new handler.
     */
    private static Handler msg_handler;

    private boolean isruning = false;
    private ExpandableListView expandableListView;
    private ExpandableAdapter expandableAdapter;
    private ImageButton ib_back;
    private SyncImageLoader syncImageLoader;
    private LargePhotoFragment large;
    /**
     * mJPG is this screen's sorted copy of GlobalConfigure.JPG. allString holds one yyyy-MM-dd
     * header per day, and allList at the same index holds that day's photos, newest first. The
     * adapter reads both by group index, so they must be filled and cleared together.
     */
    private ArrayList<InfoDownloadUrl> mJPG = new ArrayList<InfoDownloadUrl>();
    private ArrayList<ArrayList<InfoDownloadUrl>> allList = new ArrayList<ArrayList<InfoDownloadUrl>>();
    private ArrayList<String> allString = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_photo, container, false);
        ib_back = (ImageButton) view.findViewById(R.id.fragment_msg_photo_ib_back);
        ib_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Starts the link requests now so replies can collect in GlobalConfigure.JPG before the
        // timer below builds the list; replies that arrive after that build are not in the list it
        // shows.
        GetPhotoList();
        // Bound to the main looper, where the lists are built and then shown through message
        // MSG_SHOW_LIST_PHOTO.
        msg_handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PublicMSG.MSG_SHOW_LIST_PHOTO:
                        expandableListView.setAdapter(expandableAdapter);
                        expandableAdapter.notifyDataSetChanged();
                        // Read right after setAdapter, while every group is still collapsed, so
                        // the flat count equals the number of days; expanding inside the loop
                        // raises the flat count but not this bound.
                        int groupCount = expandableListView.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableListView.expandGroup(i);
                        }
                        PublicFuns.closeProgressDialog();
                        break;
                }
            }
        };

        PublicFuns.ShowProgressDialog(getActivity(),getActivity().getString(R.string.progress_getDeviceList),2000);
        // One-shot timer: it fires once after 1500 ms and then cancels itself, so each
        // onCreateView starts at most one list build.
        final Timer	t= new  Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Keeps a second queryAllThread from starting while one is still building the
                // lists. It runs on the main looper, where the adapter reads the lists and the SDK
                // callbacks add links, and clears the flag in its finally block.
                if (isruning == false) {
                    isruning = true;
                    msg_handler.post(new queryAllThread());
                }
                t.cancel();
            }
        }, 1500);

        GlobalConfigure.msg_tv_photo = 0;
        // The timer's runnable is posted to the main looper, so it cannot run before this
        // onCreateView returns; the adapter and list view set up here therefore exist when the
        // handler uses them.
        expandableAdapter = new ExpandableAdapter(getActivity());
        expandableListView = (ExpandableListView) view.findViewById(R.id.fragment_msg_photo_elv);
        expandableListView.setAdapter(expandableAdapter);
        expandableListView.setGroupIndicator(null);
        //去掉 group点击收起
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the group click keeps groups from collapsing, so every day stays
                // expanded.
                return true;
            }
        });

        //滚动停止时清理缓存
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Log.e("====SCROLL_STATE_IDLE", "SCROLL_STATE_IDLE");
                        //删除多余图片
                        FileOperationUtil.removeExtraCache();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                              int groupPosition, int childPosition, long id) {
                // Hands the chosen photo's URL over through the shared
                // GlobalConfigure.msg_photo_largephoto before showing LargePhotoFragment, and
                // reuses one LargePhotoFragment instance across taps.
                InfoDownloadUrl url = expandableAdapter.getChild(groupPosition, childPosition);
                GlobalConfigure.msg_photo_largephoto = url.url;
                if(large == null){
                    large = new LargePhotoFragment();
                }
                showChildFragment(large);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Registers this fragment as the SDK account callback so OnGetDownloadUrls receives the
        // link lists; registration is skipped when GlobalConfigure.mUser is null.
        if(GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Empties the three lists and refreshes the adapter so the list holds no stale rows, then
        // hands SDK account callbacks back to MainActivity.mainActivity; unlike onResume, this
        // step requires GlobalConfigure.mUser to be non-null.
        GlobalConfigure.isgetphoto = false;
        mJPG.clear();
        allList.clear();
        allString.clear();
        expandableListView.setAdapter(expandableAdapter);
        expandableAdapter.notifyDataSetChanged();
        GlobalConfigure.mUser.registerDongAccountCallbackListener(MainActivity.mainActivity);

        super.onDestroy();
    }

    /**
     * Takes groups from allString and children from allList by the same index. Ids are plain
     * positions and hasStableIds is false, so rows are rebound after every refresh.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        Activity activity;
        public ExpandableAdapter(Activity act) {
            activity = act;
            syncImageLoader = new SyncImageLoader();
        }

        SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(Integer t, Drawable drawable) {
                // Finds the row by the key tag set in getChildView. If that row has scrolled off
                // and been rebound to another key, nothing matches and the drawable is dropped.
                View view = expandableListView.findViewWithTag(t);
                if (view != null) {
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.item_msg_photo_iv_photo);
                    if (drawable != null && iv != null) {
                        iv.setBackgroundDrawable(drawable);
                    }
                }

            }

            @Override
            public void onError(Integer t) {
                View view = expandableListView.findViewWithTag(t);
                if (view != null) {
                    ImageView view1 = (ImageView) view
                            .findViewById(R.id.item_msg_photo_iv_photo);
                }
            }
        };

        public InfoDownloadUrl getChild(int groupPosition, int childPosition) {
            // Throws IndexOutOfBoundsException for a position outside allList, so positions must
            // come from the current lists.
            return allList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return allList.get(groupPosition).size();
        }

        private int mGroupPosition = 0;
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            mGroupPosition = groupPosition;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_msg_photo, null);
            }
            InfoDownloadUrl info = expandableAdapter.getChild(groupPosition, childPosition);
            Log.e("====", "convertView=" + childPosition);

            ImageView iv;
            TextView sItemTitle, sItemInfo;
            iv = (ImageView) convertView.findViewById(R.id.item_msg_photo_iv_photo);
            sItemTitle = (TextView) convertView.findViewById(R.id.item_msg_photo_tv_name);
            sItemInfo = (TextView) convertView.findViewById(R.id.item_msg_photo_tv_time);

            sItemTitle.setText(info.deviceName);
            sItemInfo.setText(info.timeStamp);
            // Resets to the placeholder first so a recycled row does not keep showing the previous
            // photo while the new one loads.
            iv.setBackgroundResource(R.drawable.no_photo);
            // The tag must equal the key passed to loadImage so the load listener can find this
            // row again; the row's flat position tells rows of different days apart.
            int key = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            iv.setTag(key);
            // The cache name strips spaces, colons, pipes and hyphens from timeStamp, so a
            // yyyy-MM-dd HH:mm stamp becomes a 12-digit name.
            syncImageLoader.loadImage(key, info.url, info.timeStamp.replaceAll("[ :|-]", ""),imageLoadListener);
            return convertView;
        }

        //Get The generic view
        public TextView getGenericView(String string) {
            // Layout parameters for the ExpandableListView
            android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 64);

            TextView text = new TextView(activity);
            text.setLayoutParams(lp);
            // Center the text vertically
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            text.setPadding(36, 0, 0, 0);
            text.setText(string);
            return text;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return allString.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return allString.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Fill the parent item view
            View actionView = convertView;
            if (actionView == null) {
                actionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo_lv_title, null);
            }
            TextView sItemTitle = (TextView) actionView.findViewById(R.id.item_photo_lv_title);
            sItemTitle.setText("日期 "+allString.get(groupPosition));
            return actionView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void loadImage() {
            int start = expandableListView.getFirstVisiblePosition();
            int end = expandableListView.getLastVisiblePosition();
            if (end >= getChildrenCount(mGroupPosition))
                end = getChildrenCount(mGroupPosition) - 1;
            syncImageLoader.setLoadLimit(start, end);
            syncImageLoader.unlock();
        }

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        syncImageLoader.lock();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        loadImage();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        syncImageLoader.lock();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        };
    }

    /**
     * Sorts the shared GlobalConfigure.JPG in place, newest first: the comparator returns 1 when
     * lhs is earlier, so later stamps come first. It then copies the entries into mJPG and groups
     * them by day. LinkedHashMap keeps first-seen order, so both the days and the photos within
     * each day stay newest first. Example: stamps 18:00 and 09:00 on one day and 22:00 on the day
     * before give two headers, the later day first holding [18:00, 09:00], then [22:00]. Results
     * are appended, so callers clear the three lists first.
     */
    public void loadDate(){
        // 排序
        Collections.sort(GlobalConfigure.JPG,new Comparator<InfoDownloadUrl>(){

            @Override
            public int compare(InfoDownloadUrl lhs, InfoDownloadUrl rhs) {
                Date d1 = stringToDate(lhs.timeStamp);
                Date d2 = stringToDate(rhs.timeStamp);
                if(d1.equals(d2)){
                    return 0;
                }
                if(d1.before(d2)){
                    return 1;
                }
                return -1;
            }
        });

        for(int i=0;i<GlobalConfigure.JPG.size();i++){
            mJPG.add(GlobalConfigure.JPG.get(i));
        }

        Map<Date, ArrayList<InfoDownloadUrl>> map = new LinkedHashMap<Date,ArrayList<InfoDownloadUrl>>();
        for(InfoDownloadUrl item : mJPG){
            // Parses only the leading yyyy-MM-dd of the stamp, so every photo of one day maps to
            // the same midnight Date key.
            Date date = stringToDate(item.timeStamp,"yyyy-MM-dd");
            if(map.containsKey(date)){
                map.get(date).add(item);
            }else{
                ArrayList<InfoDownloadUrl> list = new ArrayList<InfoDownloadUrl>();
                list.add(item);
                map.put(date, list);
            }
        }
        Iterator<Map.Entry<Date, ArrayList<InfoDownloadUrl>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Date, ArrayList<InfoDownloadUrl>> entry = iter.next();
            Date key = entry.getKey();
            ArrayList<InfoDownloadUrl> val = entry.getValue();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String time = df.format(key);
            allString.add(time);
            allList.add(val);
        }
    }

    /**
     * 描述：  String转Date
     */
    public static Date stringToDate(String dateString,String format) {
        // parse with a ParsePosition returns null instead of throwing when the text does not
        // match, and it ignores any text after the pattern.
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(dateString, position);
    }

    public static Date stringToDate(String dateString) {
        ParsePosition position = new ParsePosition(0);
        // Expects stamps of the form yyyy-MM-dd HH:mm; any seconds or other trailing text are
        // ignored, and a string that does not match yields null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.parse(dateString, position);
    }

    /**
     * Used as a Runnable posted to the main-looper handler, so run() executes on the main thread
     * and no new thread is started.
     */
    private class queryAllThread extends Thread{

        @Override
        public void run() {
            try{
                Message msg = new Message();
                msg.what = PublicMSG.MSG_SHOW_LIST_PHOTO;

                // Clears earlier results because loadDate appends; without this step a second
                // build would duplicate every day and photo.
                if(mJPG.size() != 0){
                    mJPG.clear();
                    allList.clear();
                    allString.clear();
                }
                loadDate();
                // dispatchMessage calls handleMessage directly on this thread instead of queueing
                // the message, so the list is shown before run() returns.
                msg_handler.dispatchMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                isruning = false;
            }
        }

    }

    public static boolean detect(Activity act){
        // Returns true only when a ConnectivityManager exists, it reports an active network, and
        // that network is available; if any of these is missing, the result is false.
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager)act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo network = cm.getActiveNetworkInfo();
            if(network != null  ){
                if(network.isAvailable())
                {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public void showChildFragment(Fragment show) {
        // Replaces whatever is in the activity's root content view and adds the change to the back
        // stack, so Back pops it and returns to this list.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);

        ft.replace(android.R.id.content, show);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 描述：  获取下载图片外链对象列表
     */
    private void GetPhotoList(){
        Log.e("====" + TAG, "获取下载外链对象列表");
        // Clears the shared list first so OnGetDownloadUrls checks duplicates only against replies
        // to this round of requests. One request goes out per camera in groupCam, and each is
        // answered asynchronously through OnGetDownloadUrls.
        GlobalConfigure.JPG.clear();
        for(int i=0;i<GlobalConfigure.groupCam.size();i++){
            //获取下载外链对象数组
            GlobalConfigure.mUser.getDownloadUrls(GlobalConfigure.groupCam.get(i).dwDeviceID);
        }
    }

    @Override
    public int OnUserError(int nErrCode) {
        // Callbacks this screen does not act on return 0 and do nothing else.
        return 0;
    }

    @Override
    public int OnAddDeviceUser(int nErrorCode, int nDeviceID) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser2(int nDeviceID) {
        return 0;
    }

    @Override
    public int OnAddDevice(int nErrorCode, String sDeviceName) {
        return 0;
    }

    @Override
    public int OnDelDevice(int nErrCode) {
        return 0;
    }

    @Override
    public int OnGetDeviceUserInfo(ArrayList<InfoUser> userlistInfo) {
        return 0;
    }

    @Override
    public int OnSetDeviceName(int nErrorCode) {
        return 0;
    }

    @Override
    public int OnAuthenticate(InfoUser mine) {
        return 0;
    }

    @Override
    public int OnNewListInfo() {
        return 0;
    }

    @Override
    public int OnConnect() {
        return 0;
    }

    @Override
    public int OnGetDownloadUrls(int nErrCode, ArrayList<InfoDownloadUrl> downUrlList) {
        // Keeps only entries with nFileType FileType_jpg and skips any whose timeStamp is already in
        // GlobalConfigure.JPG. Two photos with the same timestamp keep only the first one
        // received.
        boolean flag_jpg = false;
        for(int i=0;i<downUrlList.size();i++){
            if(downUrlList.get(i).nFileType == InfoDownloadUrl.FileType_jpg){
                for(int j = 0;j<GlobalConfigure.JPG.size();j++){
                    if(downUrlList.get(i).timeStamp.equals(
                            GlobalConfigure.JPG.get(j).timeStamp)){
                        flag_jpg = true;
                        break;
                    }else{
                        flag_jpg = false;
                    }
                }
                if(flag_jpg == false){
                    GlobalConfigure.JPG.add(downUrlList.get(i));
                }
            }
        }
        return 0;
    }

    @Override
    public int OnSdkTunnel(int TunnelSign, byte[] TunnelData) {
        return 0;
    }

    @Override
    public int OnCall(ArrayList<DeviceInfo> lstCallDev) {
        return 0;
    }

    @Override
    public int OnStopAlarm(ArrayList<DeviceInfo> lstAlarmDev) {
        return 0;
    }

    @Override
    public int OnLoginOtherPlace(String message) {
        // Appends the localized suffix to the SDK's message and shows the result in
        // AbnormalLandingDialogActivity through the extra named str.
        message = message + this.getString(R.string.main_onloginotherplace);
        Intent intent = new Intent(getActivity(),AbnormalLandingDialogActivity.class);
        intent.putExtra("str", message);
        startActivity(intent);
        return 0;
    }

}
