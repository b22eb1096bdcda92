/*
 * Builds and sends the app's JSON requests for device settings, music, scene modes, memos, user
 * info and account binding. A static initializer picks one base address from stored preferences
 * and derives every endpoint URL from it once. Most methods wrap a payload with
 * RequestProtocolFactory.buildRequestContent under a module name and an operation name, then hand
 * it to HttpUtils.postJsonRequest with a caller tag and callback, so results arrive asynchronously
 * and can be cancelled by tag. Binding posts a UserBindInfo directly, and the WiFi change is the
 * only call that blocks and returns a parsed BsResponse.
 */
package com.altemex.athena.phone.passport;

import android.content.Context;
import android.text.TextUtils;

import com.altemex.athena.phone.Constant.Urls;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.bean.AlarmControlBean;
import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.message.bean.BaseInfo;
import com.altemex.athena.phone.message.bean.CollectMusicListParam;
import com.altemex.athena.phone.message.bean.CollectMusicParam;
import com.altemex.athena.phone.message.bean.DataBean;
import com.altemex.athena.phone.message.bean.DeviceSummaryInfo;
import com.altemex.athena.phone.message.bean.ModifyWifiInfo;
import com.altemex.athena.phone.message.bean.MusicControlParam;
import com.altemex.athena.phone.message.bean.SearchDeviceParam;
import com.altemex.athena.phone.message.bean.SenceModeParam;
import com.altemex.athena.phone.message.profile.DeviceProfileInfo;
import com.altemex.athena.phone.message.profile.UserProfileInfo;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bean.UserBindInfo;
import com.altemex.athena.phone.passport.bussinessbean.BsRequestHeader;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.HttpUtils;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

/**
 * A single shared instance is handed out by getInstance; the private constructor keeps other
 * classes from creating more.
 */
public class UserRequestClient {

	private final static String TAG = "UserRequestClient";
	/**
	 * Always ends with a slash, so each endpoint below is formed by appending a bare path, for
	 * example BASE_URL + "music/getStatus".
	 */
	private static String BASE_URL = "";
	/**
	 * Chosen in the same branch as BASE_URL; it is public so other classes can read it.
	 */
	public static String passportServiceUrl = "";

    /**
     * Replaced by every getInstance call, so it holds the context passed most recently.
     */
    private static Context mContext;

	/**
	 * Endpoint fields, each filled once by the static block and never reassigned afterwards.
	 */
	private static String bindServiceUrl;
    private static String changeWifiUrl;
	private static String reportUserInfo;
	private static String GET_USERINFO_URL;
	private static String modifyNickName;
	private static String MUSIC_PLAY_INFO_URL;
	private static String GET_DEVICE_ONLINE_STATE;
	private static String SEARCH_DEVICE_URL;
	private static String GET_DEVICE_BIND_URL;
	private static String GET_CONTROL_DEVICE_URL;
	private static String GET_SENCE_DEVICE_URL;
	private static String SCENE_MODE_MANGER;
	private static String SET_SCENE_MODE_TRIGGER_ACTION_URL;
	private static String GET_SCENE_MODE_TRIGGER_ACTION_URL;
	private static String GET_SCENE_MODE_URL;
	private static String COLLECT_ADD_MUSIC_URL;
	private static String COLLECT_DEL_MUSIC_URL;
	private static String COLLECT_MUSIC_LIST_URL;
	private static String CHANGE_PLAY_STATE_URL;
	private static String MEMO_MANAGER_SERVICE;
	/**
	 * Used only by sendRequest for the blocking POST; the asynchronous calls go through the static
	 * HttpUtils instead.
	 */
	private HttpRequestUtil httpUtil = new HttpRequestUtil();

	static {
		// The environment settings are read once, when the class is first loaded, so changing them
		// later does not alter these URLs within the same process.
		boolean isOutNet = SharedPerferenceUtil.isOutNet();
		// The out-net flag wins over the debug flag: when it is set, the debug mode setting is
		// never consulted.
		if (isOutNet) {
			BASE_URL = "http://203.0.113.10:19999/";
			passportServiceUrl = "http://passport.example/rest/v1/";
		} else {
			if (SharedPerferenceUtil.getUserDebugMode()) {// 测试环境
				BASE_URL = "http://app-test.example:19999/";
				passportServiceUrl = "http://passport.example/rest/v1/";
			}else{
				// Neither flag set: the internal addresses, with a passport address of their own.
				BASE_URL = "http://10.200.16.81:19999/";
				passportServiceUrl ="http://10.30.10.32/rest/v1/";
			}
		}

		// Must follow the branch above, since every URL is concatenated from whichever BASE_URL it
		// chose.
		bindServiceUrl = BASE_URL + "bind";
        changeWifiUrl = BASE_URL + "changeWifi";
        reportUserInfo = BASE_URL + "uploadUserInfo";
		GET_USERINFO_URL = BASE_URL + "getUserInfo";
		modifyNickName = BASE_URL + "modifyDeviceName";
		MUSIC_PLAY_INFO_URL = BASE_URL + "music/getStatus";
		GET_DEVICE_ONLINE_STATE = BASE_URL + "onlineInfo";
		SEARCH_DEVICE_URL = BASE_URL + "searchDevice";
		GET_DEVICE_BIND_URL = BASE_URL + "getUserDevices";
		GET_CONTROL_DEVICE_URL = BASE_URL + "getUserControlDevices";
		GET_SENCE_DEVICE_URL = BASE_URL + "getSceneModeSetting";
		SCENE_MODE_MANGER = BASE_URL + "sceneMode";
		SET_SCENE_MODE_TRIGGER_ACTION_URL = BASE_URL + "setSceneModeTriggerAction";
		GET_SCENE_MODE_TRIGGER_ACTION_URL = BASE_URL + "getSceneModeTriggerAction";
		GET_SCENE_MODE_URL = BASE_URL + "getUserSceneModeDevices";
		COLLECT_ADD_MUSIC_URL = BASE_URL + "music/addCollectMusic";
		COLLECT_DEL_MUSIC_URL = BASE_URL + "music/delCollentMusicById";
		COLLECT_MUSIC_LIST_URL = BASE_URL + "music/getCollectMusicList";
		CHANGE_PLAY_STATE_URL = BASE_URL + "music/changePlayState";
		MEMO_MANAGER_SERVICE = BASE_URL + "alarmService";
	}

	/**
	 * 请求发起者实例化
	 * 
	 * @param context
	 */
	public static UserRequestClient getInstance(Context context) {
		// Stored before returning; a null context is stored as is and replaces any earlier one.
		mContext = context;
		// Reading ClientInstance.client triggers that holder class's initialization on first use,
		// so the instance is created lazily and only once, with thread safety from JVM class
		// initialization.
		return ClientInstance.client;
	}

	/**
	 * The caller supplies the BaseInfo, including its udid; this method adds nothing to it.
	 */
	public void getDeviceOnlineState(Object tag, BaseInfo info, HttpCallBack callBack) {
		BsRequestHeader<BaseInfo> content = RequestProtocolFactory.buildRequestContent(
				"deviceSetting", "getDeviceOnlineState", info);
		HttpUtils.postJsonRequest(tag, GET_DEVICE_ONLINE_STATE,content, callBack);
	}



	public void getMusicPlayInfo(Object tag, HttpCallBack callBack) {
		BaseInfo param = new BaseInfo();
		// The udid comes from AppGlobalConstant rather than a parameter, so the request always
		// targets the globally selected device.
		param.setUdid(AppGlobalConstant.getUDID());
		BsRequestHeader<BaseInfo> content = RequestProtocolFactory.buildRequestContent("music", "getMusicStatus",param);
		HttpUtils.postJsonRequest(tag, MUSIC_PLAY_INFO_URL, content, callBack);
	}

	public void searchDevice(Object tag, SearchDeviceParam info, HttpCallBack callBack) {
		BsRequestHeader<SearchDeviceParam> content = RequestProtocolFactory.buildRequestContent("controller", "searchDevices", info);
		HttpUtils.postJsonRequest(tag, SEARCH_DEVICE_URL, content, callBack);
	}

	public void modifyDeviceNickName(Object tag, DeviceSummaryInfo info, HttpCallBack callBack) {
		BsRequestHeader<DeviceSummaryInfo> content = RequestProtocolFactory.buildRequestContent("deviceSetting","modifyDeviceName", info);
		HttpUtils.postJsonRequest(tag, modifyNickName, content, callBack);
	}

	/**
	 * Unlike the other requests, this one runs synchronously in the caller's thread and returns
	 * the parsed response, or null when sending or parsing fails.
	 */
	public BsResponse modifyConnectWifi(String ssid,String password) {
		ModifyWifiInfo info = new ModifyWifiInfo();
		info.setPassword(password);
		info.setSsid(ssid);
		info.setUdid(AppGlobalConstant.getUDID());
		BsRequestHeader<ModifyWifiInfo> content = RequestProtocolFactory.buildRequestContent("deviceSetting","changeWifi", info);
		// The header is serialized to a JSON string here because sendRequest posts raw text,
		// whereas HttpUtils.postJsonRequest takes the object itself.
		return sendRequest(changeWifiUrl,JsonTool.toJson(content));
	}


	public void getUserInfo(Object tag,HttpCallBack callBack) {
		// Passes null as the payload, so the request carries only the header fields built by the
		// factory; the raw type is used because no body type applies.
		BsRequestHeader content = RequestProtocolFactory.buildRequestContent("userCenter",
				"getUserInfo", null);
		HttpUtils.postJsonRequest(tag, GET_USERINFO_URL, content, callBack);
	}

	public void reportUserInfo(Object tag,UserProfileInfo profileInfo,HttpCallBack callBack) {
		BsRequestHeader<UserProfileInfo> content = RequestProtocolFactory.buildRequestContent("userCenter",
				"reportUserInfo", profileInfo);
		HttpUtils.postJsonRequest(tag, reportUserInfo, content, callBack);
	}

	/**
	 * 设置场景模式管理
	 * @param sceneMode
	 * @param callBack
	 */
	public  void setSceneMode(Object tag,SceneMode sceneMode,HttpCallBack callBack) {
		BsRequestHeader<SceneMode> content = RequestProtocolFactory.buildRequestContent("deviceSetting", "setSceneMode", sceneMode);
		HttpUtils.postJsonRequest(tag, SCENE_MODE_MANGER, content, callBack);
	}

	public void setSceneModeTriggerAction(SceneMode sceneMode, HttpCallBack callBack){
		// The scene type doubles as the request tag, so cancelHttpTask with that scene type
		// cancels this call; sceneMode must not be null.
		String tag = sceneMode.getSceneType();
		BsRequestHeader<SceneMode> content = RequestProtocolFactory.buildRequestContent(
				"deviceSetting", "setSceneModeTriggerAction", sceneMode);
		HttpUtils.postJsonRequest(tag, SET_SCENE_MODE_TRIGGER_ACTION_URL,content, callBack);
	};

	public void getSceneModeTriggerAction(String sceneModeName, HttpCallBack callBack){
		// Same tagging as above: the scene mode name is the tag, and it is also sent as the
		// sceneType together with the global udid.
		String tag = sceneModeName;
		SenceModeParam param = new SenceModeParam();
		param.setSceneType(sceneModeName);
		param.setUdid(AppGlobalConstant.getUDID());
		BsRequestHeader<SenceModeParam> content = RequestProtocolFactory.buildRequestContent("deviceSetting",
				"getSceneModeTriggerAction", param);
		HttpUtils.postJsonRequest(tag, GET_SCENE_MODE_TRIGGER_ACTION_URL, content, callBack);
	};

	/**
	 * Returns null in two cases: empty content, where no request is sent, and any exception from
	 * sending or parsing, which is logged and swallowed.
	 */
	private BsResponse sendRequest(String requestAddress,String requestContent) {
		// 请求内容可能含有 WiFi 密码，不写入日志
		LogMgr.d(TAG, "sendRequest address:"+requestAddress);
		BsResponse response = null;
		try {
			if(!TextUtils.isEmpty(requestContent)) {
				String jsonStr = httpUtil.sendPostJson(requestAddress, requestContent);
				LogMgr.d(TAG, "sendRequest get  result:"+jsonStr);
				response = JsonTool.fromJson(jsonStr, BsResponse.class);
			}
		} catch (Exception e) {
			LogMgr.d(TAG, "sendRequest Exception="+e.toString());
		}
		return response;
	}

	/**
	 * 绑定
	 * 
	 * @param accessToken
	 *            token
	 * @param deviceId
	 * @param callBack
	 */
	public   void startBindUser(Object tag,String accessToken, String deviceId, HttpCallBack callBack) {
		// The bind body is posted as a UserBindInfo as it is, not wrapped in a BsRequestHeader
		// like the other calls.
		UserBindInfo info = new UserBindInfo();
		info.setCommand("bind");
		UserBindInfo.EffectiveToken token = new UserBindInfo.EffectiveToken();
		token.setClientId(deviceId);
		token.setToken(accessToken);
		// The token triple of client id, access token and PassportClient.SUBSYSID is built the
		// same way for bind and unbind.
		token.setSubSysId(PassportClient.SUBSYSID);
		DeviceProfileInfo deviceProfileInfo = new DeviceProfileInfo();
		// The device profile is filled from four stored preference values: device udid, phone
		// udid, user account as phone number, and device app key.
		deviceProfileInfo.setUdid(SharedPerferenceUtil.getDeviceUdid());
		deviceProfileInfo.setpUdid(SharedPerferenceUtil.getPhoneUdid());
		deviceProfileInfo.setPhoneNumber(SharedPerferenceUtil.getUserAccount());
		deviceProfileInfo.setAppKey(SharedPerferenceUtil.getDeviceAppKey());
		info.setDeviceProfile(deviceProfileInfo);
		info.setTcl(token);
		HttpUtils.postJsonRequest(tag, bindServiceUrl, info, callBack);
	}



	/**
	 * 解绑定
	 */
	public   void startUnBindUser(Object tag,String accessToken, String deviceId, HttpCallBack callBack) {
		// Posts to the same bind URL; only the command string "unbind" and the slimmer profile set
		// it apart from binding.
		UserBindInfo info = new UserBindInfo();
		info.setCommand("unbind");
		UserBindInfo.EffectiveToken token = new UserBindInfo.EffectiveToken();
		token.setClientId(deviceId);
		token.setToken(accessToken);
		token.setSubSysId(PassportClient.SUBSYSID);
		DeviceProfileInfo deviceProfileInfo = new DeviceProfileInfo();
		// The unbind profile carries just this one id from getDeviceTdid, with no phone or app key
		// fields.
		deviceProfileInfo.setUdid(SharedPerferenceUtil.getDeviceTdid());
		info.setDeviceProfile(deviceProfileInfo);
		info.setTcl(token);
		HttpUtils.postJsonRequest(tag, bindServiceUrl, info, callBack);
	}


	/**
	 * The command argument becomes the operation name under the "deviceSetting" module, and the
	 * request goes to Urls.CHAT_URL rather than one of the endpoints built in the static block.
	 */
	public   void chatOpration(String command,DataBean data,Object tag, String accessToken, String deviceId, HttpCallBack callBack) {		BsRequestHeader<DataBean> content = RequestProtocolFactory.buildRequestContent(
				"deviceSetting", command, data);
		HttpUtils.postJsonRequest(tag, Urls.CHAT_URL, content, callBack);
	}


	public void getBindDeivces(String tag, HttpCallBack callBack) {
		// Sent with an empty BaseInfo and no udid, unlike getUserContrlDevices, which fills it
		// from AppGlobalConstant.
		BaseInfo baseInfo = new BaseInfo();
		BsRequestHeader<BaseInfo> content = RequestProtocolFactory.buildRequestContent(
				"deviceSetting", "getUserDevices", baseInfo);
		 HttpUtils.postJsonRequest(tag, GET_DEVICE_BIND_URL, content, callBack);
	}

	public void getUserContrlDevices(Object tag,HttpCallBack callBack) {
		BaseInfo param =  new BaseInfo();
		param.setUdid(AppGlobalConstant.getUDID());
		BsRequestHeader<BaseInfo> content = RequestProtocolFactory.buildRequestContent(
				"deviceSetting", "getUserControlDevices", param);
		HttpUtils.postJsonRequest(tag, GET_CONTROL_DEVICE_URL, content,
				callBack);
	}

	
	public void addCollectMusic(Object tag, CollectMusicParam param, HttpCallBack callBack) {
		BsRequestHeader<CollectMusicParam> content = RequestProtocolFactory.buildRequestContent(
				"music", "addCollectMusic", param);
		HttpUtils.postJsonRequest(tag, COLLECT_ADD_MUSIC_URL, content, callBack);
	}
	

	public void delCollectMusicById(Object tag,CollectMusicParam param, HttpCallBack callBack) {
		BsRequestHeader<CollectMusicParam> content = RequestProtocolFactory.buildRequestContent(
				"music", "delCollectMusicById", param);
		HttpUtils.postJsonRequest(tag, COLLECT_DEL_MUSIC_URL, content, callBack);
	}
		
	public void musicControlCommand(Object tag, MusicControlParam param, HttpCallBack callBack) {
		// Overwrites the udid on the caller's own param object, so any udid the caller set is
		// replaced by the global one.
		param.setUdid(AppGlobalConstant.getUDID());
		BsRequestHeader<MusicControlParam> content = RequestProtocolFactory
				.buildRequestContent("music", "changePlayState",
						param);
		HttpUtils.postJsonRequest(tag, CHANGE_PLAY_STATE_URL, content, callBack);
	}
	
	public void getCollectMusicList(Object tag, HttpCallBack callBack) {
		// Sent empty; nothing is filled in before wrapping.
		CollectMusicListParam param = new CollectMusicListParam();
		BsRequestHeader<CollectMusicListParam> content = RequestProtocolFactory.buildRequestContent(
				"music", "getCollectMusicList", param);
		HttpUtils.postJsonRequest(tag, COLLECT_MUSIC_LIST_URL, content, callBack);
	}

	public void memoControlCommand(Object tag, String operate,AlarmReminder alarmReminder,HttpCallBack callBack) {
		// Every memo action shares one URL and the "setMemo" operation name, so the operate value
		// set here carries which action is meant, alongside the global udid and the reminder.
		AlarmControlBean controlBean = new AlarmControlBean();
		controlBean.setUdid(AppGlobalConstant.getUDID());
		controlBean.setOperate(operate);
		controlBean.setInfo(alarmReminder);
		BsRequestHeader<AlarmControlBean> content = RequestProtocolFactory
				.buildRequestContent("deviceSetting", "setMemo", controlBean);
		HttpUtils.postJsonRequest(tag, MEMO_MANAGER_SERVICE, content, callBack);
	}

	/**
	 * Cancels through HttpUtils the requests posted with this tag; pass the same tag value that
	 * was given to the posting method.
	 */
	public void cancelHttpTask(String tag) {
		HttpUtils.cnacelHttpRequest(tag);
    }

	/**
	 * Holder class for the lazy singleton; it is not initialized until getInstance first reads
	 * client.
	 */
	private static class ClientInstance {
		protected static UserRequestClient client = new UserRequestClient();
	}

	/**
	 * Private so the holder's field is the only way to get an instance.
	 */
	private UserRequestClient() {
	}

}
