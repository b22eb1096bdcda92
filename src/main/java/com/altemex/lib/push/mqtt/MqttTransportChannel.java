/*
 * Keeps a push connection to an MQTT broker for one app client. createChannel(Context,
 * ChannelParams) registers the device with a message center through MqttMsgHelper, fills the
 * shared static mqttParam with the returned credentials and topics, then connects and subscribes
 * on a background HandlerThread. Broker callbacks and worker results are posted as what-codes to
 * connectHandler. Its handleMessage runs on the looper of the thread that called createChannel and
 * drives the next step: connect after registration, report online and notify the ChannelListener
 * on success, reconnect on loss, and parse incoming JSON. Outgoing data is wrapped as a JSON
 * ReportMessage and published to c2s/msg/<clientId>.
 */
package com.altemex.lib.push.mqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.altemex.lib.push.mqtt.bean.ChangeMessage;
import com.altemex.lib.push.mqtt.bean.ChannelParams;
import com.altemex.lib.push.mqtt.bean.ClientInfo;
import com.altemex.lib.push.mqtt.bean.MessageParam;
import com.altemex.lib.push.mqtt.bean.MqttClientParam;
import com.altemex.lib.push.mqtt.bean.MqttConnection;
import com.altemex.lib.push.mqtt.bean.MqttMessage;
import com.altemex.lib.push.mqtt.bean.OnlineMessage;
import com.altemex.lib.push.mqtt.bean.RegisterParam;
import com.altemex.lib.push.mqtt.bean.ReportMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttTransportChannel implements Handler.Callback {

	/**
	 * Set once by the static initializer from ParamConfig, so setVersionType must run before this
	 * class is first loaded or the choice is made with a null type.
	 */
	public static String WEB_URL;

	/**
	 * Static and shared by every instance; set by createChannel and read by registration, sendData
	 * and sendOnlineMessage.
	 */
	private static ChannelParams channelParams;

	/**
	 * Static broker settings, replaced by an empty object in createChannel(Context) and filled by
	 * registration, so all instances see the latest values.
	 */
	public static MqttClientParam mqttParam;

	private static final String TAG = "MqttTransportChannel";

	/**
	 * The clientId from registration is appended, e.g. clientId "abc" subscribes to s2c/msg/abc
	 * and publishes to c2s/msg/abc.
	 */
	private static String baseSubscribe = "s2c/msg/";
	private static String basePublish = "c2s/msg/";
	protected ChannelListener listener;

	private MqttAsyncClient client;

	/**
	 * What-codes for connectHandler, dispatched in handleMessage; they must stay distinct.
	 */
	private static final int MQTT_CONNECT_PREPARED = 0;

	private static final int MQTT_CONNECT_SUCCESS = 1;

	private static final int MQTT_CONNECT_FAIL = -1;

	private static final int MQTT_RECONNECT = 2;

	private static final int MQTT_RECEIVED_MSG = 5;

	private static final int MQTT_RECEIVED_UNREAD_MSG = 6;

	/**
	 * connectHandler delivers results on the creating thread's looper; taskHandler runs blocking
	 * network work one task at a time on taskThread.
	 */
	private Handler connectHandler;
	private HandlerThread taskThread;
	private Handler taskHandler;
	private Context context;
	private ChannelExtraListener channelExtraListener;
	/**
	 * Volatile because it is written on the caller's thread and read by the reconnect loop on
	 * taskThread.
	 */
	private volatile boolean isClosed = false;

	/**
	 * Paho calls these on its own thread; each callback only posts to connectHandler, so listener
	 * calls happen on connectHandler's thread.
	 */
	private class MqttCall implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			Log.d(TAG, "connectionLost cause:" + cause);
			connectHandler.sendEmptyMessage(MQTT_RECONNECT);
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			try {
				Log.d(TAG, "deliveryComplete message:" + token.getMessage());
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void messageArrived(String topic,
				org.eclipse.paho.client.mqttv3.MqttMessage message) {
			try {
				// Decodes the payload with the platform default charset.
				String msgBody = new String(message.getPayload());
				Log.d(TAG, "messageArrived topic:" + topic + ",message:"
						+ msgBody);
				Message msg = Message.obtain();
				msg.what = MQTT_RECEIVED_MSG;
				msg.obj = msgBody;
				connectHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.d(TAG, "messageArrived get msgBody exception:" + e);
			}
		}

	}

	// 链接到mqtt服务器
	private boolean connect(MqttClientParam param) {
		// Blocks until the connect completes or fails. An existing client is closed and replaced
		// so new clientId or URL values take effect. A failed connect also posts
		// MQTT_CONNECT_FAIL, so every failed attempt of the reconnect loop notifies the listener
		// once; a failure creating the client returns false without posting.
		boolean isSuccess = true;
		if (client != null && client.isConnected()) {
			Log.d(TAG, "connect is already connected");
			return true;
		}
		try {
			if (client != null) {
				client.close(true);
			}
			client = new MqttAsyncClient(param.getConnectUrl(),
					param.getClientId(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		MqttConnectOptions options = new MqttConnectOptions();
		// With cleanSession false the broker keeps this clientId's subscriptions and queued QoS 1
		// and 2 messages across reconnects.
		options.setCleanSession(false);
		options.setUserName(param.getUserName());
		options.setPassword(param.getPassWord().toCharArray());
		options.setConnectionTimeout(30);// 链接超时时间
		options.setKeepAliveInterval(60); // 心跳
		client.setCallback(new MqttCall());
		try {
			client.connect(options).waitForCompletion();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
			connectHandler.sendEmptyMessage(MQTT_CONNECT_FAIL);
		}
		return isSuccess;
	}


	private void createChannel(Context context) {
		this.context = context;
		isClosed = false;
		// Handler(this) binds to the current thread's looper, so this method must run on a thread
		// that has one.
		connectHandler = new Handler(this);
		// Quitting the old thread drops its queued tasks; a task already running still finishes.
		if (taskThread != null) {
			taskThread.quit();
		}
		taskThread = new HandlerThread("MqttTransportChannel");
		taskThread.start();
		taskHandler = new Handler(taskThread.getLooper());
		mqttParam = new MqttClientParam();
	}

	// 检测当前是否有已连接的网络
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any network reported CONNECTED counts, not only Wi-Fi; a null array gives false.
		NetworkInfo info[] = connectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public void closeChannel() {
		// Set first so a running reconnect loop stops after its current attempt.
		isClosed = true;
		disconnect();
		// a channel opened again registers anew instead of finding this client still connected
		client = null;
	}

	// 断线后需要从新的链接mqtt服务器
	private void reconnect() {
		// Clears queued tasks so at most one reconnect or registration is waiting; a task already
		// running is not stopped.
		taskHandler.removeCallbacksAndMessages(null);
		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isConnectWifi = isNetworkAvailable(context);
				Log.d(TAG, "reconnect isConnectWifi:" + isConnectWifi);
				// Retries every 5 seconds until connected, closed or offline; with no network the
				// loop never runs and nothing retries until the next connectionLost.
				while (isConnectWifi && !isClosed) {
					boolean isSuccess = connect(mqttParam);
					Log.d(TAG, "reconnect isSuccess:" + isSuccess);
					if (isSuccess) {
						// Subscribes at QoS 2 to the single topic set by registration.
						subscriber(mqttParam.getSubscribe(),
								new int[] { 2 });
						connectHandler.sendEmptyMessage(MQTT_CONNECT_SUCCESS);
						break;
					} else {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isConnectWifi = isNetworkAvailable(context);
					}
				}
			}
		});
	}

	// 在创建链接之前需要先向消息中心注册链接客户端，在消息中心会生成相应的clientid，password，username，提供给连接mqtt使用
	private void registerMsgCenter() {
		taskHandler.removeCallbacksAndMessages(null);
		taskHandler.post(new Runnable() {

			@Override
			public void run() {
				if (client != null && client.isConnected()) {
					Log.d(TAG, "connect is already connected");
					return;
				}
				RegisterParam registerParam = new RegisterParam();
				registerParam.setAppKey(channelParams.getAppKey());
				registerParam.setAppSecret(channelParams.getAppSecret());
				registerParam.setTcDeviceId(channelParams.getTcDeviceId());
				registerParam.setToken(channelParams.getToken());
				registerParam.setUdid(channelParams.getUdid());
				registerParam.setAppOsType(channelParams.getAppOsType());
				// Blocking HTTP call, run on taskThread.
				MqttMessage result = MqttMsgHelper.registerMqtt(registerParam);
				Log.d(TAG, "get resgister result:" + result);
				// On a null result mqttParam is left as is and nothing is posted, so the channel
				// stays unconnected with no listener callback.
				if (result != null && result.getResult() != null) {
					MqttConnection con = result.getResult().getConnection();
					String clientId = result.getResult().getClientId();
					mqttParam.setUserName(con.getUsername());
					mqttParam.setPassWord(con.getPassword());
					mqttParam.setClientId(clientId);
					mqttParam.setSubscribe(new String[] { baseSubscribe
							+ clientId });
					mqttParam.setPublish(basePublish + clientId);
					mqttParam.setConnectUrl(con.getProtocol() + "://"
							+ con.getIp() + ":" + con.getPort());
					Log.d(TAG,
							"connect param: url=" + mqttParam.getConnectUrl()
									+ ", clientId=" + clientId);
					connectHandler.sendEmptyMessage(MQTT_CONNECT_PREPARED);
				}
			}
		});

	}

	// topic表示主题，payload表示消息体
	private IMqttToken sendMessage(String topic, byte[] payload) {
		try {
			if (client != null) {
				// QoS 1, not retained; returns at once with the token, or null when there is no
				// client or publish throws.
				return client.publish(topic, payload, 1, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// mqtt链接成功或失败需要向服务器发送当前链接状态
	private void sendOnlineMessage(boolean isOnline) {
		if (mqttParam == null) {
			Log.d(TAG, "sendOnlineMessage mqttParam:" + mqttParam);
			return;
		}
		OnlineMessage onlineMessage = new OnlineMessage();
		onlineMessage.setClientId(mqttParam.getClientId());
		if (isOnline) {
			// Event type 1 marks online and 2 offline; the JSON then goes through sendData, so it
			// is wrapped again in a ReportMessage.
			onlineMessage.setEventType(1);
		} else {
			onlineMessage.setEventType(2);
		}
		ClientInfo info = new ClientInfo();
		info.setUdid(channelParams.getUdid());
		info.setAppKey(channelParams.getAppKey());
		info.setPassportId(0L);
		info.setSubsystemId(4);
		info.setExtras("");
		onlineMessage.setClientInfo(info);
		String onlineMsgStr = new Gson().toJson(onlineMessage);
		sendData(onlineMsgStr);
	}

	/**
	 * Asynchronous; returns the disconnect token or null when there is no client or the call
	 * throws.
	 */
	public IMqttToken disconnect() {
		try {
			if (client != null) {
				return client.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startConnect() {
		// Does not clear the queue, so it runs after any task already waiting on taskThread.
		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = connect(mqttParam);
				if (isSuccess) {
					subscriber(mqttParam.getSubscribe(),
							new int[] { 2 });
					connectHandler.sendEmptyMessage(MQTT_CONNECT_SUCCESS);
				} else {
					Log.e(TAG, "start connect mqttServer is fail");
				}
			}
		});
	}

	// 订阅主题
	public IMqttToken subscriber(String[] topicFilter, int[] qos) {
		try {
			if (client != null) {
				return client.subscribe(topicFilter, qos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 取消订阅主题
	public IMqttToken unSubscriber(String[] topicFilter) {
		try {
			if (client != null) {
				return client.unsubscribe(topicFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// mqtt客户端初始化
	public void createChannel(Context context, ChannelParams params) {
		// Closing first disconnects the old client and stops any reconnect loop;
		// createChannel(context) then resets isClosed. With null params the threads are set up but
		// no registration runs, and the static channelParams keeps its previous value.
		closeChannel();
		createChannel(context);
		if (params == null) {
			Log.e(TAG, "createChannel param is null");
			return;
		}
		channelParams = params;
		registerMsgCenter();
	}

	public void setChannelListener(ChannelListener listener) {
		this.listener = listener;
	}

	public void sendData(Object data) {
		// Does nothing until channelParams has been set; the payload is the ReportMessage JSON
		// holding the token and data.toString(), in default-charset bytes.
		if (channelParams != null) {
			ReportMessage report = new ReportMessage();
			report.setToken(channelParams.getToken());
			report.setMsg(data.toString());
			String dataString = new Gson().toJson(report);
			Log.d(TAG, "sendData dataString :" + data);
			sendMessage(mqttParam.getPublish(), dataString.getBytes());
		}
	}

	public void receivedData(Object currentObj) {
		if (currentObj != null) {
			String message = currentObj.toString();
			Log.d(TAG, "receivedData currentObj:" + hashCode());
			Log.d(TAG, "receivedData message:" + message);
			ChangeMessage resultMsg = null;
			try {
				// Malformed JSON is logged and dropped; a parsed message reaches the listener with
				// type 1 and its msg field.
				resultMsg = new Gson().fromJson(message, ChangeMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener != null && resultMsg != null) {
				listener.onReceivedMsg(1, resultMsg.getMsg());
			}
		}
	}


	/**
	 * Reads the server's Date response header and formats it; returns null on a bad URL or IO
	 * error. URLConnection.getDate gives 0 when the header is missing, which formats as the epoch.
	 */
	private static String getWebsiteDatetime(String webUrl) {
		try {
			URL url = new URL(webUrl);// 取得资源对象
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			long ld = uc.getDate(); // 读取网站日期时间
			Date date = new Date(ld); // 转换为标准时间对象

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			return sdf.format(date);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Runs on connectHandler's looper, one message at a time, so listener callbacks never overlap.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MQTT_CONNECT_PREPARED:
			// 链接mqtt
			Log.d(TAG, "start conenct mqtt Server");
			startConnect();
			break;
		case MQTT_CONNECT_FAIL:
			if (listener != null) {
				listener.onChannelConnectFail();
			}
			Log.d(TAG, "mqtt conenct is fail");
			break;
		case MQTT_CONNECT_SUCCESS:
			// 发送上线消息
			sendOnlineMessage(true);
			if (listener != null) {
				listener.onChannelConnected();
			}
			Log.d(TAG, "mqtt conenct is Success");
			break;
		case MQTT_RECONNECT:
			reconnect();
			break;
		case MQTT_RECEIVED_MSG:
			// 接收消息
			receivedData(msg.obj);
			break;
		case MQTT_RECEIVED_UNREAD_MSG:
			if (channelExtraListener != null) {
				channelExtraListener.onAutoReceivedMessage("history",
						(List<String>) msg.obj);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Blocks the calling thread for up to the 30-second connect timeout; it neither subscribes nor
	 * posts success, and a failed connect posts MQTT_CONNECT_FAIL.
	 */
	public void connenctWhenForground() {
		if (mqttParam != null) {
			Log.d(TAG, "connenctWhenForground mqttParam:" + mqttParam);
			connect(mqttParam);
		}
	}

	/**
	 * Fetches page 1 with 20 unread messages on a new thread; the stored listener is called later
	 * on connectHandler's thread.
	 */
	public void pullUnreadMessage(ChannelExtraListener listener) {
		this.channelExtraListener = listener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<String> msgList = null;
				try {
					if (mqttParam == null) {
						Log.d(TAG, "pullUnreadMessage mqttParam is null");
						return;
					}
					MessageParam param = new MessageParam();
					param.setPageNo(1);
					param.setPageSize(20);
					param.setClientId(mqttParam.getClientId());
					param.formateParam();
					MqttMessage result = MqttMsgHelper
							.getUnreadMessages(param);
					Log.d(TAG, "pullUnreadMessage message:" + result);
					List<ChangeMessage> list = result.getResult().getList();
					msgList = new ArrayList<String>();
					// A response without a list still delivers an empty list.
					if (list != null) {
						for (ChangeMessage changeMessage : list) {
							msgList.add(changeMessage.getMsg());
						}
					}

				} catch (Exception e) {
					Log.d(TAG, "pullUnreadMessage e:" + e);
					e.printStackTrace();
				} finally {
					// msgList is null only if an exception came before it was created, and then
					// nothing is delivered.
					if (msgList != null) {
						Message msg = Message.obtain();
						msg.what = MQTT_RECEIVED_UNREAD_MSG;
						msg.obj = msgList;
						connectHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	static {
		String msgBaseWebURL = "http://203.0.113.10:8080";
		// A null or unrecognised version type falls through to the last branch, since equals(null)
		// is false.
		if (ParamConfig.VERSION_OUTER.equals(ParamConfig.getVersionType())) {
			msgBaseWebURL = "http://msg-outer.example";
		} else if (ParamConfig.VERSION_PRE_RELEASE.equals(ParamConfig
				.getVersionType())) {
			msgBaseWebURL = "http://msg-prerelease.example:8080";
		} else {
			msgBaseWebURL = "http://10.20.222.60:8080";
		}
		WEB_URL = msgBaseWebURL;
	}
}
