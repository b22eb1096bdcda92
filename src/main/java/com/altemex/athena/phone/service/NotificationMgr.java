/*
 * Turns an incoming push message into a system notification and, for two of its types, also saves
 * a record in the message store. showNotification picks a target activity and a title from the
 * message type, packs the payload into the launch intent, then builds and posts the notification.
 * A single shared instance keeps the context it was first created with.
 */
package com.altemex.athena.phone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.Msg;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.push.bean.CookBook;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;
import com.altemex.athena.phone.ui.CookBookActivity;
import com.altemex.athena.phone.ui.PushNaviActivity;
import com.altemex.athena.phone.ui.TestActivity;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.vui.util.LogMgr;

import java.util.List;

public class NotificationMgr {
    private static final String TAG = "NotificationMgr";
    public static final String EXTRA_COOK_BOOK="com.altemex.athena.EXTRA_COOK_BOOK";
    public static final String EXTRA_WARN_MODE="com.altemex.athena.EXTRA_WARN_MODE";
    public static final String EXTRA_NAVI_DATAS="com.altemex.athena.EXTRA_NAVI_DATAS";
    private static NotificationMgr instance;
    private Context context;
    public NotificationMgr(Context c)
    {
        this.context = c;
    }
    /**
     * Double-checked locking creates the instance once; the context from the first call is kept,
     * and the contexts from later calls are ignored.
     */
    public static NotificationMgr getInstance(Context context)
    {
        if (instance == null) {
            synchronized (NotificationMgr.class) {
                if (instance == null) {
                    instance = new NotificationMgr(context);
                }
            }
        }
        return instance;
    }
   public void showNotification( PushMessage message)
    {
        LogMgr.d(TAG,"push message "+message.toString());
        Intent intent = null;
        Gson gson=new Gson();
        String messageType=message.getMessageType();
        String messageTip = message.getMessageTip();
        String title=null;
        // Cookbook payloads must be a non-empty list: the first entry supplies the title, the dish
        // name followed by a suffix meaning "how to make", and the image address for the saved
        // record. An empty list throws here.
        if ("cookbook".equals(messageType))
        {
            intent=new Intent(context, CookBookActivity.class);
            String json;
            List<CookBook> cookbooks=(List<CookBook>)message.getInfo();
            CookBook book = cookbooks.get(0);
            title =book.getDishName()+"的做法";

            json = gson.toJson(cookbooks);
            intent.putExtra(EXTRA_COOK_BOOK,json);
            Msg msg=new Msg();
            msg.setReceiverTime(System.currentTimeMillis());
            msg.setMsgType(messageType);
            msg.setMsgTitle(title);
            msg.setMsgContent(book.getImgAddress());
            // 0 marks the saved record as unread.
            msg.setIsRead(0);
            msg.save();
        }else if("alertAlarm".equals(messageType)){
            // Alarm messages open a screen with the scene mode as JSON. No record is saved and no
            // title is set, so the message tip becomes the title.
            SceneMode sceneMode=(SceneMode)message.getInfo();
            String json = gson.toJson(sceneMode);
            intent=new Intent(context, TestActivity.class);
            intent.putExtra(EXTRA_WARN_MODE,json);
        }else if("pushNavi".equals(messageType)){
            List<PoiServerBean> poiServerBeen=(List<PoiServerBean>)message.getInfo();
            intent = new Intent(context, PushNaviActivity.class);
            // The whole push message is passed as the extra, not just the POI list; the first
            // POI's name is the saved record's title.
            intent.putExtra(EXTRA_NAVI_DATAS,message);
            Msg msg=new Msg();
            msg.setReceiverTime(System.currentTimeMillis());
            msg.setMsgType(messageType);
            msg.setMsgTitle(poiServerBeen.get(0).getName());
            msg.setMsgContent(JsonTool.toJson(poiServerBeen));
            msg.setIsRead(0);
            msg.save();
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // For an unknown message type the intent stays null, so the notification is still posted
        // but has no tap action. FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent
        // and replaces its extras each time.
        PendingIntent pendingIntent = intent == null ? null : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        // 设置通知的标题和内容
        builder.setAutoCancel(true);
        if(TextUtils.isEmpty(title)){
            // Concatenating with "" turns a null tip into the text "null" instead of throwing.
            builder.setContentTitle(messageTip+"");
        }else {
            builder.setContentTitle(title);
        }
        // Fixed body text meaning "please tap to view".
        builder.setContentText("请点击查看");
        // 创建通知
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_ALL;
        // The fixed id means each new push replaces the previous notification instead of stacking.
        mNotificationManager.notify(0x10, notification);
    }
}
