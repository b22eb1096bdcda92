/*
 * Shows the user's smart devices in a pull-to-refresh list, filtered by a room chosen from a menu,
 * and offers shortcuts to the scene-mode screens. A refresh, started on its own once the activity
 * exists, fetches the device list from the server into fullDevices. currentDevices is then derived
 * from that list according to currentRoomType. A local broadcast carrying a room name re-derives
 * currentDevices from the last fetched list without fetching again. Both paths hand the derived
 * list to the one DevicesAdapter, and device state pushes from SmartDeviceMgr update single rows
 * in place.
 */
package com.altemex.athena.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.DevicesAdapter;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.message.bean.SmartDeviceResp;
import com.altemex.athena.phone.message.devicelayer.SmartDeviceMgr;
import com.altemex.athena.phone.message.listener.ISmartStateListener;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;
import com.altemex.athena.phone.view.HeaderView;
import com.altemex.vui.util.LogMgr;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的智能设备
 */
public class MyDeviceFragment extends Fragment implements View.OnClickListener, PtrHandler, ISmartStateListener {
    public static final String                    TAG                   = "MyDeviceFragment";
    /**
     * Key of the extra that holds the room's display name in the room-menu broadcast; its value is
     * compared against the localized room strings, not against the room codes below.
     */
    public static final String                    EXTRA_ROOM_TYPE       = "MyDeviceFragment";
    /**
     * Room selectors stored in currentRoomType; 0 is also the int field's default, so a new
     * fragment shows every device until a room is chosen.
     */
    public static final int                       TYPE_FULL_ROOM        = 0;
    public static final int                       TYPE_BED_ROOM         = 1;
    public static final int                       TYPE_LIVING_ROOM      = 2;
    public static final int                       TYPE_KITCHEN          = 3;
    /**
     * Room codes compared for equality with each device's getRoomCode() in getRoomDevices.
     */
    public static final String                    BED_ROOM              = "A0008";
    public static final String                    LIVING_ROOM           = "A0007";
    public static final String                    KITCHEN               = "A0006";
    private View                    mView;
    private ListView                mLvDevices;
    private TextView                mTvEidt;
    private ImageView               mIvAdd;
    private ImageView               mIvSliding;
    private TextView                mTvTitle;
    private LocalBroadcastManager   mLocalBroadcastManager;
    private DevicesAdapter          mDevicesAdapter;
    private LinearLayout            mLlDoNotBother;
    private LinearLayout            mLlGoHomeMode;
    private LinearLayout            mLlLeaveHomeMode;
    private LinearLayout            mLlSleepMode;
    private UserRequestClient       mRequestClient;
    /**
     * List the adapter shows. It is either the same object as fullDevices (all rooms) or a new
     * filtered list, so each reassignment must be followed by mDevicesAdapter.setData.
     */
    private List<SmartDevice>       currentDevices        = new ArrayList<>();
    /**
     * Last list fetched from the server, replaced whole on each successful refresh; it starts
     * empty, so a room broadcast before the first fetch yields an empty list.
     */
    private List<SmartDevice>       fullDevices           =new ArrayList<>();
    private LinearLayout            mLlEmptyLayout;
    /**
     * Set by the room broadcast and reapplied after every refresh, so the chosen filter survives a
     * reload.
     */
    private int                     currentRoomType;
    private ImageView               mDonotBotherImage;
    private ImageView               mGoHomeImage;
    private ImageView               mSleepImage;
    private ImageView               mLeaveHomeImage;
    private PtrFrameLayout          mPtrFrameLayout;
    private SmartDeviceMgr          smartDeviceMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mRequestClient = UserRequestClient.getInstance(getActivity());
        smartDeviceMgr = new SmartDeviceMgr(getActivity());
        // Device state pushes from the manager arrive in onSmartStateUpdate.
        smartDeviceMgr.setSmartStateListener(this);
        // The adapter is built once here, before any view exists, around the initial empty list;
        // onCreateView only attaches it, so later data must go through setData.
        mDevicesAdapter = new DevicesAdapter(getActivity(), currentDevices);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mydevice, container, false);
        // initViews must run first, because initEvents and initDatas use the views it looks up.
        initViews();
        initEvents();
        initDatas();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a refresh without a user pull as soon as the activity exists, which leads to
        // onRefreshBegin and loads the list.
        mPtrFrameLayout.autoRefresh(true);
    }

    private void initViews() {
        mLvDevices = (ListView) mView.findViewById(R.id.lv_devices);
        mTvEidt = (TextView) mView.findViewById(R.id.tv_edit);
        mIvAdd = (ImageView) mView.findViewById(R.id.iv_add);
        mIvSliding = (ImageView) mView.findViewById(R.id.iv_sliding);
        mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
        mLlDoNotBother = (LinearLayout) mView.findViewById(R.id.ll_donot_bother_mode);
        mLlGoHomeMode = (LinearLayout) mView.findViewById(R.id.ll_gohome_mode);
        mLlSleepMode = (LinearLayout) mView.findViewById(R.id.ll_sleep_mode);
        mLlLeaveHomeMode = (LinearLayout) mView.findViewById(R.id.ll_leave_home_mode);
        mDonotBotherImage = (ImageView) mView.findViewById(R.id.iv_donot_bother_image);
        mGoHomeImage = (ImageView) mView.findViewById(R.id.iv_gohome_image);
        mSleepImage = (ImageView) mView.findViewById(R.id.iv_sleep_image);
        mLeaveHomeImage = (ImageView) mView.findViewById(R.id.iv_leave_home);
        mLlEmptyLayout = (LinearLayout) mView.findViewById(R.id.ll_empty_layout);
        mPtrFrameLayout = (PtrFrameLayout) mView.findViewById(R.id.ptr_frame);
        // The same HeaderView is both the drawn header and a UI handler, so it follows the pull
        // and refresh state changes it draws.
        HeaderView headerView = new HeaderView(getActivity());
        mPtrFrameLayout.setHeaderView(headerView);
        mPtrFrameLayout.addPtrUIHandler(headerView);
    }

    private void initEvents() {
        mTvEidt.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mIvSliding.setOnClickListener(this);
        mLlDoNotBother.setOnClickListener(this);
        mLlSleepMode.setOnClickListener(this);
        mLlGoHomeMode.setOnClickListener(this);
        mLlLeaveHomeMode.setOnClickListener(this);
        mDonotBotherImage.setOnClickListener(this);
        mGoHomeImage.setOnClickListener(this);
        mSleepImage.setOnClickListener(this);
        mLeaveHomeImage.setOnClickListener(this);
        // checkCanDoRefresh decides when a pull may start, and onRefreshBegin loads the data.
        mPtrFrameLayout.setPtrHandler(this);
    }

    private void initDatas() {
        mLvDevices.setAdapter(mDevicesAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent sceneModeIntent;
        // A row and its icon share each case, so tapping either opens the same screen; the three
        // scene rows differ only in the mode string put under SENCE_MODE_KEY.
        switch (v.getId()) {
            case R.id.ll_donot_bother_mode:
            case R.id.iv_donot_bother_image:
                Intent doNotBotherIntent = new Intent(getActivity(), NightModeActivity.class);
                startActivity(doNotBotherIntent);
                break;
            case R.id.ll_gohome_mode:
            case R.id.iv_gohome_image:
                sceneModeIntent = new Intent(getActivity(), SenceModeActivity.class);
                sceneModeIntent.putExtra("SENCE_MODE_KEY", "go_home");
                startActivity(sceneModeIntent);
                break;
            case R.id.ll_sleep_mode:
            case R.id.iv_sleep_image:
                sceneModeIntent = new Intent(getActivity(), SenceModeActivity.class);
                sceneModeIntent.putExtra("SENCE_MODE_KEY", "sleep");
                startActivity(sceneModeIntent);
                break;
            case R.id.ll_leave_home_mode:
            case R.id.iv_leave_home:
                sceneModeIntent = new Intent(getActivity(), SenceModeActivity.class);
                sceneModeIntent.putExtra("SENCE_MODE_KEY", "leave_home");
                startActivity(sceneModeIntent);
                break;
            case R.id.tv_edit:
                Utils.showToast(getActivity(), R.string.edit);
                break;
            case R.id.iv_sliding:
                // Requires the host activity to be a HomePageActivity, since the cast throws
                // ClassCastException for any other host.
                HomePageActivity homePageActivity = (HomePageActivity) getActivity();
                homePageActivity.openDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * 广播接收器接收menu发过来的不同房间类型消息,并进行显示控制
     */
    private BroadcastReceiver mBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            // The room value is a display name, such as the localized all_room text.
            String roomType = (String) extras.get(EXTRA_ROOM_TYPE);
            if (action.equals("com.altemex.athena.ACTION_MENU_ROOM")) {
                // The title shows the raw name even when it matches none of the rooms below; in
                // that case currentRoomType and currentDevices keep their previous values.
                mTvTitle.setText(roomType);
                try {
                    if (roomType.equals(getString(R.string.all_room))) {
                        currentRoomType = TYPE_FULL_ROOM;
                        // All rooms shares the fetched list object instead of copying it.
                        currentDevices = fullDevices;
                    } else if (roomType.equals(getString(R.string.bedroom))) {
                        currentRoomType = TYPE_BED_ROOM;
                        currentDevices = getRoomDevices(fullDevices,BED_ROOM);
                    } else if (roomType.equals(getString(R.string.living_room))) {
                        currentRoomType = TYPE_LIVING_ROOM;
                        currentDevices = getRoomDevices(fullDevices,LIVING_ROOM);
                    } else if (roomType.equals(getString(R.string.kitchen))) {
                        currentRoomType = TYPE_KITCHEN;
                        currentDevices = getRoomDevices(fullDevices,KITCHEN);
                    }
                    // Because the catch is empty, a failure in the matching, such as a null room
                    // name, leaves the previous list on screen while the title has already
                    // changed.
                    mDevicesAdapter.setData(currentDevices);
                } catch (Exception e) {

                }
            }
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altemex.athena.ACTION_MENU_ROOM");
        // Registered in onStart and removed in onStop, so room choices sent while the fragment is
        // stopped are not received and the list keeps its previous filter.
        mLocalBroadcastManager.registerReceiver(mBroadReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalBroadcastManager.unregisterReceiver(mBroadReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 关闭警戒模式
     */
    public void stopAlertModeAlarm() {
        // Sends an alertMode scene with open set to false for this device's UDID; the callbacks
        // only toast the result.
        SceneMode sceneMode = new SceneMode();
        sceneMode.setUdid(AppGlobalConstant.getUDID());
        sceneMode.setSceneType("alertMode");
        sceneMode.setOpen(false);
        mRequestClient.setSceneMode(getActivity(), sceneMode, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                // getActivity() returns null once the fragment is detached, so the toast is
                // skipped when the reply comes after that.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"警戒模式关闭成功",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"警戒模式关闭失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        boolean devicesScrolledToTop;
        // A pull is allowed only when the list cannot scroll further up: it is gone, has no rows,
        // or shows position 0 with that row's top at 0. A visible list with rows never reaches the
        // else branch, so there only INVISIBLE with rows returns false.
        if (mLvDevices.getChildCount() > 0 && mLvDevices.getVisibility() == View.VISIBLE) {
            boolean firstItemVisible = mLvDevices.getFirstVisiblePosition() == 0;
            final View firstChildView = mLvDevices.getChildAt(0);
            if (firstItemVisible) {
                // Example: first visible position 0 with the row's top at -40 means the list is
                // scrolled partway, so the result is false and the list scrolls instead.
                boolean topOfFirstItemVisible = (firstChildView.getTop() == 0);
                devicesScrolledToTop = topOfFirstItemVisible;
            } else {
                devicesScrolledToTop =  false;
            }
        } else {
            if (mLvDevices.getVisibility() == View.GONE || mLvDevices.getChildCount() == 0) {
                devicesScrolledToTop = true;
            } else {
                devicesScrolledToTop = false;
            }
        }
        return devicesScrolledToTop;

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // On success the entity is parsed, fullDevices is replaced and cached in preferences, and
        // the list is refiltered by currentRoomType. On failure the response is only logged.
        mRequestClient.getUserContrlDevices(TAG, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                LogMgr.d(TAG, "--->>getUserContrlDevices success response:" + response);
                try {
                    SmartDeviceResp result = response.getEntity(SmartDeviceResp.class);
                    List<SmartDevice> devices = result.getSmartDevices();
                    // The reference is replaced rather than the contents, so currentDevices is
                    // reassigned below even for all rooms.
                    fullDevices = devices;
                    SharedPerferenceUtil.setAllBindDevices(devices);
                    LogMgr.d(TAG,"-->>devices :"+ fullDevices);
                    int deviceNum = fullDevices.size();
                    // With zero devices the empty view replaces the list, the adapter keeps its
                    // old data and refreshComplete is not called here; the delayed runnable below
                    // ends the refresh.
                    if (deviceNum > 0) {
                        mLlEmptyLayout.setVisibility(View.GONE);
                        mLvDevices.setVisibility(View.VISIBLE);
                        SharedPerferenceUtil.setDeviceConnectStatus(true);
                        if (currentRoomType == TYPE_FULL_ROOM) {
                            currentDevices = fullDevices;
                        } else if (currentRoomType == TYPE_BED_ROOM) {
                            currentDevices = getRoomDevices(fullDevices,BED_ROOM);
                        } else if (currentRoomType == TYPE_LIVING_ROOM) {
                            currentDevices = getRoomDevices(fullDevices,LIVING_ROOM);
                        } else if (currentRoomType == TYPE_KITCHEN) {
                            currentDevices = getRoomDevices(fullDevices,KITCHEN);
                        }
                        mDevicesAdapter.setData(currentDevices);
                        mPtrFrameLayout.refreshComplete();
                    } else {
                        mLlEmptyLayout.setVisibility(View.VISIBLE);
                        mLvDevices.setVisibility(View.GONE);

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                LogMgr.d(TAG, "--->>getUserContrlDevices fail errorCode:" + errorCode);
            }
        });
        // Fallback that ends the refresh 5000 ms after it began, whatever became of the request,
        // including failure or an exception swallowed above; a header height of 0 skips the call.
        frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPtrFrameLayout.getHeaderHeight() != 0) {
                    mPtrFrameLayout.refreshComplete();
                }
            }
        }, 5000);
    }

    @Override
    public void onSmartStateUpdate(SmartDevice status) {
        LogMgr.d(TAG, "onSmartStateUpdate status:" + status);
        // Hands one device's new state to the adapter, which updates the matching row through the
        // ListView instead of reloading the whole list.
        if (mDevicesAdapter != null) {
            mDevicesAdapter.updateView(mLvDevices, status);
        }
    }

    /**
     * 获取指定房间下的所有设备
     */
    private List<SmartDevice> getRoomDevices(List<SmartDevice> smartDevices, String roomType) {
        // Builds a new list in source order. equals is called on the room code constant, so a
        // device with a null room code is skipped without failing. Example: codes A0008, A0007,
        // A0008 with BED_ROOM keep the first and third devices.
        List<SmartDevice> list = new ArrayList<>();
        for (int i = 0; i < smartDevices.size(); i++) {
            SmartDevice smartDevice = smartDevices.get(i);
            String roomCode = smartDevice.getRoomCode();
            if (roomType.equals(roomCode)) {
                list.add(smartDevice);
            }
        }
        return list;
    }
}
