/*
 * Shows the user's alarm reminders in a swipe-to-delete list and keeps it in step with a remote
 * service through UserRequestClient.memoControlCommand. onCreate binds the adapter to the
 * alarmReminders list, then fetches the full set with a "getAll" command. Swipe deletes, edits
 * returned from EditAlarmActivity and switch toggles from the adapter send "delete" or "update"
 * commands on background threads. Changes pushed through IMemoStateChangeListener ("add",
 * "delete", "update") are applied to the same list by alarm id. Every path changes alarmReminders
 * first and then refreshes the adapter and list view that show it.
 */
package com.altemex.athena.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.AlarmReminderAdapter;
import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.message.devicelayer.MemoryStateMgr;
import com.altemex.athena.phone.message.listener.IMemoStateChangeListener;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.ScreenUtils;
import com.altemex.athena.phone.view.SwipeMenuView.SwipeMenu;
import com.altemex.athena.phone.view.SwipeMenuView.SwipeMenuCreator;
import com.altemex.athena.phone.view.SwipeMenuView.SwipeMenuItem;
import com.altemex.athena.phone.view.SwipeMenuView.SwipeMenuListView;
import com.altemex.vui.util.LogMgr;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmReminderActivity extends Activity implements View.OnClickListener, AlarmReminderAdapter.OnSwitchListener, IMemoStateChangeListener {
    private final String TAG = "AlarmReminderActivity";

    /**
     * Extra key under which an AlarmReminder is passed to EditAlarmActivity, and read back, as a
     * Serializable.
     */
    public static final String ALARM_REMINDER_INFO = "alarmReminder";

    /**
     * Request codes that tell onActivityResult whether the returned alarm is new, so it is
     * inserted at the top, or edited, so it replaces the entry with the same id.
     */
    public static final int ALARM_REMINDER_ADD_RECODE = 1;
    public static final int ALARM_REMINDER_UPDATE_RECODE = 2;

    private AlarmReminderAdapter alarmReminderAdapter;
    private SwipeMenuListView swipeMenuListView;

    /**
     * Starts as a copy-on-write list, so the UI can iterate it while it is modified. After a
     * successful getAll the field points at the list Gson returned instead.
     */
    private List<AlarmReminder> alarmReminders = new CopyOnWriteArrayList<AlarmReminder>();
    
    private UserRequestClient userRequestClient;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_reminder);

        userRequestClient= UserRequestClient.getInstance(this);
        // Registers this activity with a new MemoryStateMgr so that pushed alarm changes arrive in
        // onMemoStateChange.
        new MemoryStateMgr().setMemoStateChangeListener(this);
        
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        ImageView ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivAdd.setOnClickListener(this);

        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_list);

        alarmReminderAdapter = new AlarmReminderAdapter(this);
        alarmReminderAdapter.setSwitchListener(this);
        // The adapter starts with the empty list. getAllAlarmReminders swaps in the fetched one
        // later.
        alarmReminderAdapter.setData(alarmReminders);
        swipeMenuListView.setAdapter(alarmReminderAdapter);


        swipeMenuListView.setMenuCreator(creator);//设置创建器
        TextView tvEmpty = new TextView(this);
        tvEmpty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.size_15dp)));
        tvEmpty.setBackground(getResources().getDrawable(R.color.main_background));
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button built by creator. The alarm is
                // read for deleteAlarm before the row is removed, because removing first would
                // shift positions and send a different alarm.
                switch (index) {
                    case 0:
                        // 删除服务端、内存中和显示中的闹钟
                        deleteAlarm(alarmReminders.get(position));
                        alarmReminders.remove(position);
                        alarmReminderAdapter.notifyDataSetChanged();
                         
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        
        
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the editor on that alarm under the update request code. The edited
                // copy comes back through onActivityResult.
                AlarmReminder mAlarmReminder = alarmReminders.get(position);
                Intent intent = new Intent(AlarmReminderActivity.this,EditAlarmActivity.class);
                intent.putExtra(ALARM_REMINDER_INFO,mAlarmReminder);
                startActivityForResult(intent, ALARM_REMINDER_UPDATE_RECODE);
            }
        });
        getAllAlarmReminders();//此处初始化闹钟
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data, for example when the editor is closed without saving, nothing
        // changes. resultCode is not checked, so any returned intent is applied.
        if (data != null) {
            AlarmReminder mAlarmReminder = (AlarmReminder) data.getSerializableExtra(ALARM_REMINDER_INFO);
            switch (requestCode) {
                case ALARM_REMINDER_ADD_RECODE:
                    alarmReminders.add(0,mAlarmReminder);
                    alarmReminderAdapter.notifyDataSetChanged();
                    break;
                case ALARM_REMINDER_UPDATE_RECODE:
                    // The entry is found by alarm id, not by the tapped position, so the edit
                    // lands on the matching alarm even if pushes changed the order meanwhile. An
                    // unknown id gives -1 and the update is skipped.
                    int position = getAlarmReminderPosition(mAlarmReminder.getAlarmId());
                    if(position<alarmReminders.size()&&position!=-1){
                        alarmReminders.set(position, mAlarmReminder);
                        updateAlarm(mAlarmReminder);
                        alarmReminderAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Builds each row's swipe menu with a single red delete item 90 dp wide.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(ScreenUtils.dp2px(getBaseContext(), 90));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this,EditAlarmActivity.class);
                startActivityForResult(intent, ALARM_REMINDER_ADD_RECODE);
                break;
            default:
                break;
        }
    }
    //查询所有的闹钟
    private void getAllAlarmReminders(){
        // The request is started on a new thread. The callback replaces the list only when Gson
        // returns a non-null list, otherwise the current entries stay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                userRequestClient.memoControlCommand(this, "getAll", null, new HttpCallBack() {
                    @Override
                    public void onSuccess(BsResponse response) {
                        LogMgr.d(TAG, "onSuccess response:" + response);
                        // The TypeToken keeps the generic element type, so Gson builds
                        // AlarmReminder objects rather than generic maps from the "alarm" array in
                        // controlInfo.
                        Type collectionType = new TypeToken<List<AlarmReminder>>() {}.getType();
                        Gson gson = new Gson();
                        JsonArray json = response.getControlInfo().getAsJsonArray("alarm");
                        List<AlarmReminder> mAlarms = gson.fromJson(json, collectionType);
                        if(mAlarms!=null) {
                            alarmReminders = mAlarms;
                        }
                        // The adapter is given the list again because the field may now point at a
                        // new list object the adapter has never seen.
                        alarmReminderAdapter.setData(alarmReminders);
                        swipeMenuListView.setAdapter(alarmReminderAdapter);
                    }
                    @Override
                    public void onFail(int errorCode, BsResponse response) {

                        LogMgr.d(TAG, "onFail response:" + response);
                    }
                });
            }
        }).start();
    }
    /**
     * Sends the alarm to the server without waiting. The outcome is only logged and the local list
     * is not changed on failure.
     */
    private void updateAlarm(final AlarmReminder alarmRemind){
        new Thread(new Runnable(){
            @Override
            public void run() {
                userRequestClient.memoControlCommand(this, "update", alarmRemind, new HttpCallBack() {
                    @Override
                    public void onSuccess(BsResponse response) {
                        LogMgr.d(TAG, "onSuccess response:" + response);
                    }
                    @Override
                    public void onFail(int errorCode, BsResponse response) {

                        LogMgr.d(TAG, "onSuccess response:" + response);
                    }
                });
            }
        }).start();
    }
    /**
     * Sends a "delete" command on a new thread. Callers remove the row locally whatever the server
     * answers.
     */
    private void deleteAlarm(final AlarmReminder alarmReminder){
        new Thread(new Runnable(){
            @Override
            public void run() {
                userRequestClient.memoControlCommand(this, "delete", alarmReminder, new HttpCallBack() {
                    @Override
                    public void onSuccess(BsResponse response) {
                        LogMgr.d(TAG, "onSuccess response:" + response);
                    }
                    @Override
                    public void onFail(int errorCode, BsResponse response) {
                        LogMgr.d(TAG, "onSuccess response:" + response);
                    }
                });
            }
        }).start();
    }
    /**
     * Linear search by alarm id, returning -1 when none matches. For ids [a, b, c] and id "b" it
     * returns 1. id must be non-null because it is the receiver of equals.
     */
    private int getAlarmReminderPosition(String id){
        if(alarmReminders!=null) {
            for (int i = 0; i < alarmReminders.size(); i++) {
                if (id.equals(alarmReminders.get(i).getAlarmId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onSwitchCallBack(int position, AlarmReminder alarmReminder) {
        LogMgr.d(TAG,"onSwitchCallBack position:"+position+";alarmReminder:"+alarmReminder);

        updateAlarm(alarmReminder);
    }
    @Override
    public void onMemoStateChange(String updateType, AlarmReminder alarmReminder) {
        //需要根据id找到闹钟的位置

        LogMgr.d(TAG,"updateType:"+updateType+";alarmReminder:"+alarmReminder );

        if ("add".equals(updateType)) {

            alarmReminders.add(0,alarmReminder);
            alarmReminderAdapter.setData(alarmReminders);
            swipeMenuListView.setAdapter(alarmReminderAdapter);
            alarmReminderAdapter.notifyDataSetChanged();
        } else if ("delete".equals(updateType)) {
            int position = getAlarmReminderPosition(alarmReminder.getAlarmId());

            if (position != -1&&position<=(alarmReminders.size()-1)) {
                alarmReminders.remove(position);
                alarmReminderAdapter.setData(alarmReminders);
                swipeMenuListView.setAdapter(alarmReminderAdapter);
                alarmReminderAdapter.notifyDataSetChanged();
            }
        } else if ("update".equals(updateType)) {
            int position = getAlarmReminderPosition(alarmReminder.getAlarmId());

            if (position != -1&&position<=(alarmReminders.size()-1)) {
                alarmReminders.set(position,alarmReminder);
                alarmReminderAdapter.setData(alarmReminders);
                swipeMenuListView.setAdapter(alarmReminderAdapter);
                alarmReminderAdapter.notifyDataSetChanged();
            }
        }
    }
}
