/*
 * Shows whether the account has a bound device, whether that device is online, and the song it is
 * playing, with buttons to play, skip and collect songs. Each time the fragment resumes or is
 * shown again, it runs a chain of HTTP requests: the bound-device list, then the device online
 * state, then the current song. Each step starts the next one from its success callback. Push
 * callbacks registered in onCreate (onMusicUpdate and onDeviceOnlineState) update the same views
 * between these pulls. The musicInfo field holds the last known song state, shared by pulls,
 * pushes and the favourite and play buttons; every request is tagged with TAG so onStop can cancel
 * them together.
 */
package com.altemex.athena.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.athena.phone.message.bean.BaseInfo;
import com.altemex.athena.phone.message.bean.BindDevice;
import com.altemex.athena.phone.message.bean.CollectMusicParam;
import com.altemex.athena.phone.message.bean.DeviceStatus;
import com.altemex.athena.phone.message.bean.MusicControlParam;
import com.altemex.athena.phone.message.bean.MusicInfo;
import com.altemex.athena.phone.message.bean.SongInfo;
import com.altemex.athena.phone.message.devicelayer.DeviceStateMgr;
import com.altemex.athena.phone.message.devicelayer.DeviceStatusListener;
import com.altemex.athena.phone.message.devicelayer.MusicStateMgr;
import com.altemex.athena.phone.message.listener.IMusicUpdate;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

import java.util.List;

/**
 * One object serves as the click listener, the music push listener and the device status listener,
 * so all three kinds of event write to the same view fields.
 */
public class SmartConnectFragment extends Fragment implements View.OnClickListener, IMusicUpdate,DeviceStatusListener {
    private static final String TAG = "SmartConnectFragment";

    private UserRequestClient mUserRequestClient;

    private View mView;
    private LinearLayout mLlEmptyLayout;
    private ScrollView mSvDeviceLayout;
    private LinearLayout mLlLoading;
    private ImageView mIvSetting;
    private TextView mTvCollect;
    private TextView mTvMusicName, mTvMusicSinger;
    private ImageView mIvFav, mIvCover;
    private Button mBtAdd;
    private ImageView onlineState;
    /**
     * A single listener is reused for every cover load; showSongCover overwrites its urls before
     * each load, so a failure falls back to the urls of the latest request.
     */
    private OwnRequestListener requestListener = new OwnRequestListener();


    private Button btPrev;
    private Button btPlay;
    private Button btNext;

    /**
     * Null until the first successful getMusicInfo or push; onClick checks it before the favourite
     * and play actions.
     */
    private MusicInfo musicInfo;

    private MusicStateMgr musicStateMgr;
    private DeviceStateMgr deviceStateMgr;

    private static final int REQUEST_CODE = 0;

    /**
     * Page states understood by showMusicLayout; a value outside these four changes nothing there.
     */
    private static final int NO_DEVICE = 1;
    private static final int HAS_DEVICE = 2;
    private static final int HAS_DEVICE_CLEAR_MUSICINFO = 3;
    private static final int LOADING = 0;

    //显示专辑封面
    private static final int MESSAGE_SHOW_IMAGE = 0x01;
    private int pageStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserRequestClient = UserRequestClient.getInstance(getActivity());
        // The fragment is passed as the IMusicUpdate, so music pushes reach onMusicUpdate.
        musicStateMgr = new MusicStateMgr(getActivity(), this);
        deviceStateMgr= DataChannelManager.getDataChannelManager(getActivity()).getDeviceStateMgr();
        // Registered in onCreate rather than onCreateView, so push callbacks can arrive before the
        // views exist; onDeviceOnlineState changes the layout only once onlineState is there.
        deviceStateMgr.setStatusListener(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_smart_connect, container, false);
        // initViews must run before initEvents, which sets listeners on the fields that initViews
        // fills.
        initViews();
        initEvents();
        return mView;
    }


    private void initViews() {
        mLlEmptyLayout = (LinearLayout) mView.findViewById(R.id.ll_empty_layout);
        mSvDeviceLayout = (ScrollView) mView.findViewById(R.id.sv_device_layout);
        mLlLoading = (LinearLayout) mView.findViewById(R.id.ll_loading);
        mTvCollect = (TextView) mView.findViewById(R.id.tv_collect);
        mTvMusicName = (TextView) mView.findViewById(R.id.tv_music_name);
        mTvMusicSinger = (TextView) mView.findViewById(R.id.tv_music_singer);
        mIvFav = (ImageView) mView.findViewById(R.id.iv_fav);
        mIvCover = (ImageView) mView.findViewById(R.id.iv_cover);

        mIvSetting = (ImageView) mView.findViewById(R.id.iv_setting);
        mBtAdd = (Button) mView.findViewById(R.id.bt_add);
        onlineState= (ImageView) mView.findViewById(R.id.iv_online_state);

        btPrev = (Button) mView.findViewById(R.id.bt_prev);
        btPlay = (Button) mView.findViewById(R.id.play);
        btNext = (Button) mView.findViewById(R.id.bt_next);

    }


    private void initEvents() {
        mTvCollect.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mBtAdd.setOnClickListener(this);
        mIvFav.setOnClickListener(this);
        btPrev.setOnClickListener(this);
        btPlay.setOnClickListener(this);
        btNext.setOnClickListener(this);

    }

    /**
     * 获取设备信息
     */
    private void getBindDevices() {
        // First step of the refresh chain; the request carries TAG so onStop can cancel it.
        mUserRequestClient.getBindDeivces(TAG, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                try {
                    BindDevice bindDevice = response.getEntity(BindDevice.class);
                    List<BindDevice.DevicesBean> bindDevices = bindDevice.getDevices();
                    int deviceCount = bindDevices.size();//有的用户可能绑定多个设备, 若需要适配,需要特殊处理, 此处默认为1个
                    if (deviceCount > 0) {
                        // Only the first bound device is used; its udid is stored both as the
                        // device udid and as the tdid.
                        BindDevice.DevicesBean devicesBean = bindDevices.get(0);
                        String udid = devicesBean.getUdid();
                        SharedPerferenceUtil.setDeviceUdid(udid);
                        SharedPerferenceUtil.setDeviceTdid(udid);
                        HomePageActivity.hasDevice = true;
                        showMusicLayout(HAS_DEVICE);
                        // Second step of the chain, run only when at least one device is bound.
                        getDeviceConnectStatsu();
                    } else if (deviceCount == 0) {
                        showMusicLayout(NO_DEVICE);
                    }
                } catch (Exception e) {
                    LogMgr.d(TAG, "exception " + e.getMessage());
                    showMusicLayout(NO_DEVICE);
                }
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                // A failed request also ends the loading state by showing the empty page.
                showMusicLayout(NO_DEVICE);
            }
        });
    }

    /**
     * 获取设备状态
     */
    private void getDeviceConnectStatsu() {
        BaseInfo param = new BaseInfo();
        // The udid for the online query comes from AppGlobalConstant, not from the value just
        // stored in SharedPerferenceUtil.
        param.setUdid(AppGlobalConstant.getUDID());
        mUserRequestClient.getDeviceOnlineState(TAG, param, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                try {
                    LogMgr.d(TAG, response.toString());
                    DeviceStatus deviceStatus = response.getEntity(DeviceStatus.class);
                    boolean isonline = deviceStatus.getOnline();
                    LogMgr.d(TAG, "device isonline:" + isonline);
                    // Online sets the online icon and goes on to fetch the song. Offline keeps the
                    // device page but resets the song views, for example showing the no_music
                    // title and the default disc cover.
                    if (isonline) {
                        onlineState.setBackground(getResources().getDrawable(R.drawable.online));
                        getMusicInfo();
                    } else {
                        showMusicLayout(HAS_DEVICE_CLEAR_MUSICINFO);
                        onlineState.setBackground(getResources().getDrawable(R.drawable.offline));
                    }
                } catch (Exception e) {
                    LogMgr.d(TAG, "getDeviceConnectStatsu e = " + e.getMessage());
                }
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
            }
        });
    }

    /**
     * 获取服务端当前歌曲信息显示以及其他信息
     */
    private void getMusicInfo() {
        mUserRequestClient.getMusicPlayInfo(TAG, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                try {
                     musicInfo = response.getEntity(MusicInfo.class);
                    if(musicInfo!=null){
                        LogMgr.d(TAG, "");
                    }
                    // If the entity or its current song is null, the exception is caught below and
                    // the song views keep their previous contents.
                    SongInfo songInfo = musicInfo.getCurrentSongInfo();
                    songInfo.getAlbum();
                    String songName = songInfo.getTitle();
                    String imgUrl = songInfo.getImgUrl();
                    String hdImgUrl=songInfo.getHdImgUrl();
                    boolean isCollected = musicInfo.isCollected();
                    if (isCollected) {
                        mIvFav.setImageResource(R.drawable.icon_fav_selected);
                    } else {
                        mIvFav.setImageResource(R.drawable.icon_fav);
                    }
                    String musicStatus = musicInfo.getPlayState();
                    // Only the exact state "playing" shows the pause image; any other value, null
                    // included, shows the play image.
                    if ("playing".equals(musicStatus)) {
                        btPlay.setBackgroundResource(R.drawable.selector_btn_pause);
                    } else {
                        btPlay.setBackgroundResource(R.drawable.selector_btn_play);
                    }
                    mTvMusicName.setText(songName);
                    mIvCover.setVisibility(View.VISIBLE);

                    // Tries the high-definition cover first; OwnRequestListener falls back to
                    // imgUrl if that load fails.
                    showSongCover(hdImgUrl,imgUrl);
                } catch (Exception e) {
                    LogMgr.d(TAG, "pull music info exception " + e.getMessage());
                }
                LogMgr.d(TAG, "音乐显示完成" );
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {

            }
        });
    }

    /**
     * 页面状态：
     * LOADING 显示加载中
     * NO_DEVICE 没有绑定设备
     * HAS_DEVICE 已绑定设备
     * HAS_DEVICE_CLEAR_MUSICINFO 已绑定设备，清空歌曲信息
     */
    private void showMusicLayout(int status) {
        // Each branch sets all three containers, so the result does not depend on which state was
        // shown before.
        if (status == HAS_DEVICE) {
            HomePageActivity.hasDevice = true;
            mLlEmptyLayout.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.GONE);
            mSvDeviceLayout.setVisibility(View.VISIBLE);
        } else if (status == NO_DEVICE) {
            HomePageActivity.hasDevice = false;
            mLlLoading.setVisibility(View.GONE);
            mLlEmptyLayout.setVisibility(View.VISIBLE);
            mSvDeviceLayout.setVisibility(View.GONE);
        } else if (status == LOADING) {
            mLlLoading.setVisibility(View.VISIBLE);
            mLlEmptyLayout.setVisibility(View.GONE);
            mSvDeviceLayout.setVisibility(View.GONE);
        }else if(status==HAS_DEVICE_CLEAR_MUSICINFO){
            HomePageActivity.hasDevice = true;
            mLlEmptyLayout.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.GONE);
            mSvDeviceLayout.setVisibility(View.VISIBLE);
            mIvFav.setImageResource(R.drawable.icon_fav);
            btPlay.setBackgroundResource(R.drawable.selector_btn_play);
            mTvMusicName.setText(getString(R.string.no_music));
            Glide.with(getActivity()).load(R.drawable.icon_cube_cd).into(mIvCover);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);

                break;
            case R.id.tv_collect:
                Intent collectIntent = new Intent(getActivity(), CollectActivity.class);
                startActivity(collectIntent);
                break;
            case R.id.iv_fav:
                // Collecting needs a current song with a non-empty title; otherwise the click only
                // logs an error.
                if (musicInfo == null || musicInfo.getCurrentSongInfo() == null || TextUtils.isEmpty(musicInfo.getCurrentSongInfo().getTitle())) {
                    LogMgr.e(TAG, "collect song is fail because of musicInfo is null");
                    return;
                }
                // The icon and musicInfo flip at once, without waiting for the command's reply,
                // which sendMusicControlCommand only logs.
                boolean isCollected = musicInfo.isCollected();
                if (isCollected) {
                    sendMusicControlCommand("cancelCollect");
                    mIvFav.setImageResource(R.drawable.icon_fav);
                    musicInfo.setCollected(false);
                } else {
                    sendMusicControlCommand("collect");
                    mIvFav.setImageResource(R.drawable.icon_fav_selected);
                    musicInfo.setCollected(true);
                }

                break;

            case R.id.bt_prev:
                sendMusicControlCommand("prev");
                break;
            case R.id.play:
                 // The same "play" command is sent whatever the current state. The button image
                 // below is then set from the play state already stored in musicInfo; pushes
                 // update it later.
                 if(musicInfo==null){
                     LogMgr.e(TAG,"play song is fail because of musicInfo is null");
                     return;
                 }
                sendMusicControlCommand("play");

                String musicState = musicInfo.getPlayState();
                if ("playing".equals(musicState)) {
                    btPlay.setBackgroundResource(R.drawable.selector_btn_pause);
                } else {
                    btPlay.setBackgroundResource(R.drawable.selector_btn_play);
                }

                break;
            case R.id.bt_next:
                sendMusicControlCommand("next");
                break;

            case R.id.bt_add:
                Intent intent = new Intent(getActivity(), AddDeviceAPActivity.class);
                // The result arrives in onActivityResult, matched by REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void sendMusicControlCommand(String cmd) {
        MusicControlParam params = new MusicControlParam();
        // The command string travels in the playMode field; onClick sends "prev", "play", "next",
        // "collect" and "cancelCollect".
        params.setPlayMode(cmd);
        // Success and failure are only logged; any visible change has to come from onClick itself
        // or a later push.
        mUserRequestClient.musicControlCommand(TAG, params, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                       LogMgr.d(TAG,"musicControlCommand onSuccess");
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                LogMgr.d(TAG,"musicControlCommand onFail:"+errorCode);
            }
        });
    }

    /**
     * 收藏音乐
     */
    private void collectMusic(boolean isAdd, CollectMusicParam params) {
        if (isAdd) {
            mUserRequestClient.addCollectMusic(TAG, params, new HttpCallBack() {
                @Override
                public void onSuccess(BsResponse response) {
                    mIvFav.setImageResource(R.drawable.icon_fav_selected);
                    musicInfo.setCollected(true);
                }

                @Override
                public void onFail(int errorCode, BsResponse response) {

                }
            });
        } else {
            mUserRequestClient.delCollectMusicById(TAG, params, new HttpCallBack() {
                @Override
                public void onSuccess(BsResponse response) {
                    mIvFav.setImageResource(R.drawable.icon_fav);
                    musicInfo.setCollected(false);
                }

                @Override
                public void onFail(int errorCode, BsResponse response) {

                }
            });
        }
    }


    @Override
    public void onMusicUpdate(String type, MusicInfo musicInfo) {
        LogMgr.d(TAG, "receive push message : " + type + ",data:" + musicInfo);
        // The pushed object replaces the stored state before the type is checked, so later
        // favourite and play clicks use it whatever the push type.
        this.musicInfo=musicInfo;
        try {
            // "changePlayState" refreshes the title, favourite icon, play button and cover.
            // "changeCollectState" refreshes only the favourite icon; other types change nothing
            // on screen.
            if ("changePlayState".equals(type)) {
                SongInfo songInfo = musicInfo.getCurrentSongInfo();
                String hImgUrl = songInfo.getHdImgUrl();
                String imgUrl = songInfo.getImgUrl();
                String songName = songInfo.getTitle();
                musicInfo.getVolume();
                mTvMusicName.setText(songName);
                boolean isCollected = musicInfo.isCollected();
                if (isCollected) {
                    mIvFav.setImageResource(R.drawable.icon_fav_selected);
                } else {
                    mIvFav.setImageResource(R.drawable.icon_fav);
                }
                String musicStatus = musicInfo.getPlayState();
                if ("playing".equals(musicStatus)) {
                    // Push updates use the platform media drawables for the play button, while
                    // getMusicInfo and onClick use the app's selector drawables.
                    btPlay.setBackgroundResource(android.R.drawable.ic_media_pause);
                } else {
                    btPlay.setBackgroundResource(android.R.drawable.ic_media_play);
                }

                showSongCover(hImgUrl,imgUrl);


            } else if ("changeCollectState".equals(type)) {
                boolean isCollected = musicInfo.isCollected();
                if (isCollected) {
                    mIvFav.setImageResource(R.drawable.icon_fav_selected);
                } else {
                    mIvFav.setImageResource(R.drawable.icon_fav);
                }
            }
        }catch (Exception e){
            LogMgr.d(TAG, "终端推送音乐异常:"+e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-device screen switches straight to the device
        // page; no device data is fetched here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            showMusicLayout(HAS_DEVICE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide do not pass through onResume, so showing this one
        // again restarts the refresh chain from here.
        if(!this.isHidden()){
            LogMgr.d(TAG,"show smartConnect");
            getBindDevices();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows NO_DEVICE and then LOADING, so the loading view is what
        // remains on screen while getBindDevices runs.
        showMusicLayout(NO_DEVICE);
        showMusicLayout(LOADING);
        getBindDevices();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged with TAG, the song-info request of getMusicInfo included.
        // onResume starts the requests again.
        mUserRequestClient.cancelHttpTask(TAG);
    }

    /**
     * Bound to the main looper, so the fallback cover load posted from
     * OwnRequestListener.onException runs on the UI thread whichever thread reports the failure.
     */
    private Handler helpHandlerWithCover=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message object is the normal-size cover url captured by OwnRequestListener.
            String url=(String)msg.obj;
            switch (msg.what) {
                case MESSAGE_SHOW_IMAGE:
                    // A null fallback url lets Glide handle the null model; no error drawable is
                    // set on this request. A message left when the page went away loads nothing.
                    if (getActivity() != null) {
                        Glide.with(getActivity()).load(url).into(mIvCover);
                    }
                    break;
            }
        }
    };



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Removing the support library's saved fragment state keeps the fragment manager from
            // restoring fragment instances from this bundle when the activity is recreated.
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    @Override
    public void onDeviceOnlineState(boolean isOnline) {
        LogMgr.d(TAG, "onDeviceOnlineState is online:" + isOnline);
        // The null check makes pushes that arrive before onCreateView do nothing. Going offline
        // also clears the song views, matching the offline branch of getDeviceConnectStatsu.
        if(!isOnline) {
            if(onlineState!=null){
                showMusicLayout(HAS_DEVICE_CLEAR_MUSICINFO);
                onlineState.setBackground(getResources().getDrawable(R.drawable.offline));
            }
        }else{
            if(onlineState!=null){
                onlineState.setBackground(getResources().getDrawable(R.drawable.online));
            }
        }
    }

    private void showSongCover(String hImgUrl,String imgUrl){
        // The urls must be set before the load starts so that a failure of this request falls back
        // to its own normal-size url.
        requestListener.setDataRes(hImgUrl,imgUrl);
        // On failure Glide shows the default disc image; the handler message from the listener
        // then loads imgUrl over it.
        Glide.with(getActivity()).load(hImgUrl).listener(requestListener).error(R.drawable.icon_cube_cd).into(mIvCover);
    }

    // 高清封面加载失败时改用普通封面
    private  class OwnRequestListener implements RequestListener{
           /**
            * Set by setDataRes just before each load and read only when the load fails.
            */
           String hImgUrl;
           String imgUrl;
           public void setDataRes(String hImgUrl,String imgUrl){
               this.hImgUrl=hImgUrl;
               this.imgUrl=imgUrl;
           }
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            LogMgr.d(TAG,"onException e:"+e+";imgUrl:"+imgUrl+";hImgUrl:"+hImgUrl);
            Message message=Message.obtain();
            message.obj=imgUrl;
            message.what=MESSAGE_SHOW_IMAGE;
            helpHandlerWithCover.sendMessage(message);

            // Returning false lets Glide carry on as usual, so the error drawable is still set on
            // the cover view.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning false lets Glide put the loaded cover into mIvCover itself.
            return false;
        }


    }
}
