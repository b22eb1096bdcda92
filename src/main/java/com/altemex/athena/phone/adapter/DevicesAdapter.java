/*
 * Adapts a list of SmartDevice objects to list rows that show a type icon, a room-plus-device
 * title, on/off status text and an optional toggle image. getView inflates or reuses a row, keeps
 * its views in a ViewHolder tag, wires click listeners that post Message objects to the optional
 * Handler, then passes the row to setDataForView for the text and toggle state. notifyDataChange
 * and updateView replace a stored device found by device code; the first redraws one visible row
 * in place, the second redraws the whole list. The on/off state lives in each SmartDevice's
 * operator field and is compared against ACT_OPEN.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends BaseAdapter {
    /**
     * Room codes compared with SmartDevice.getRoomCode in getView to sort rows into the three room
     * lists below.
     */
    public static final String KITCHEN = "A0006";
    public static final String LIVING_ROOM = "A0007";
    public static final String BED_ROOM = "A0008";
    private Context         context;
    private List<SmartDevice> smartDevices ;
    /**
     * Filled from getView as rows are bound, by room code.
     */
    private List<SmartDevice> livingRoomDevices ;
    private List<SmartDevice> bedRoomDevices ;
    private List<SmartDevice> kitchenDevices ;
    /**
     * Defaults kept by the two-argument constructor: toggle image shown, delete icon hidden.
     */
    private boolean isNeedControlImage = true;
    private boolean isNeedDeleteImage = false;
    /**
     * Null when the two-argument constructor is used, and then getView attaches no row or delete
     * click listeners.
     */
    private Handler mHandle;
    /**
     * Operator values stored on SmartDevice; any operator other than ACT_OPEN, null included, is
     * shown as closed.
     */
    public static final String ACT_OPEN = "ACT_OPEN";
    public static final String ACT_CLOSE = "ACT_CLOSE";


     /**
      * Leaves the handler null, so rows built by this adapter post no click messages.
      */
     public DevicesAdapter(Context context, List<SmartDevice> smartDevices) {
         this.context = context;
         this.smartDevices = smartDevices;
         livingRoomDevices = new ArrayList<SmartDevice>();
         bedRoomDevices = new ArrayList<SmartDevice>();
         kitchenDevices = new ArrayList<SmartDevice>();

    }

    /**
     * isNeedControlImage hides the toggle image on each newly inflated row; isNeedDeleteImage
     * moves click handling from whole-row taps to the delete icon.
     */
    public DevicesAdapter(Context context, List<SmartDevice> smartDevices, Handler handler, boolean isNeedControlImage,boolean isNeedDeleteImage) {
        this.context = context;
        this.smartDevices = smartDevices;
        this.isNeedControlImage = isNeedControlImage;
        this.isNeedDeleteImage = isNeedDeleteImage;
        livingRoomDevices = new ArrayList<SmartDevice>();
        bedRoomDevices = new ArrayList<SmartDevice>();
        kitchenDevices = new ArrayList<SmartDevice>();
        this.mHandle = handler;
    }

    /**
     * Swaps the list reference and redraws; the room lists keep whatever they already held.
     */
    public void setData(List<SmartDevice> smartDevices){
        this.smartDevices = smartDevices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return smartDevices.size();
    }

    @Override
    public SmartDevice getItem(int position) {
        return smartDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final SmartDevice item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tvDeviceStatus = (TextView) convertView.findViewById(R.id.tv_device_status);
            holder.ivControl = (ImageView) convertView.findViewById(R.id.iv_control);
            holder.ivDeleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
            // No method here changes this flag after construction, so hiding the toggle only when
            // inflating also covers recycled rows.
            if (!isNeedControlImage) {
                holder.ivControl.setVisibility(View.GONE);
            }
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null or empty room code, or one matching none of the three constants, leaves the room
        // lists as they are.
        String roomCode = item.getRoomCode();
        if (!TextUtils.isEmpty(roomCode)) {
            if (BED_ROOM.equals(roomCode)) {
                bedRoomDevices.add(item);
            } else if (roomCode.equals(LIVING_ROOM)) {
                livingRoomDevices.add(item);
            } else if (roomCode.equals(KITCHEN)) {
                kitchenDevices.add(item);
            }
        }

        // A null device type throws here. Types other than the four listed show no icon, as a new
        // row does.
        String deviceType = item.getDeviceType();
        if (deviceType.equals("OBJ_LIGHT")) {
            holder.ivIcon.setImageResource(R.drawable.im1);
        } else if (deviceType.equals("OBJ_AC")) {
            holder.ivIcon.setImageResource(R.drawable.im4);
        } else if (deviceType.equals("OBJ_CURTAIN")) {
            holder.ivIcon.setImageResource(R.drawable.im5);
        } else if (deviceType.equals("OBJ_FRIDGE")) {
            holder.ivIcon.setImageResource(R.drawable.im6);
        } else {
            holder.ivIcon.setImageDrawable(null);
        }
        // Both branches need the handler. In delete mode the delete icon posts CLICK_INDEX_DELETE
        // with the device code as obj; otherwise the whole row posts CLICK_INDEX_ITEM with the
        // device serialized into a Bundle under BUNDLE_KEY_SMART_DEVICE.
        if (mHandle != null) {
            if (isNeedDeleteImage) {
                holder.ivDeleteIcon.setVisibility(View.VISIBLE);
                holder.ivDeleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = CLICK_INDEX_DELETE;
                        msg.obj = item.getDeviceCode();
                        mHandle.sendMessage(msg);
                    }
                });
            } else {
                holder.ivDeleteIcon.setVisibility(View.GONE);
                holder.rlItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = CLICK_INDEX_ITEM;
                        Bundle b = new Bundle();
                        b.putSerializable(BUNDLE_KEY_SMART_DEVICE, item);
                        msg.setData(b);
                        mHandle.sendMessage(msg);
                    }
                });
            }
        }

        setDataForView(holder, position);

        return convertView;
    }

    /**
     * Looks the device up again by position instead of taking it from getView, which lets
     * notifyDataSetChanged(int, ListView) rebind a single row from only a holder and an index.
     */
    private void setDataForView(ViewHolder holder, int position) {
        final SmartDevice item = getItem(position);
        String deviceName = item.getDeviceName();
        // Room name and device name are joined with no separator, so room "Kitchen" and device
        // "Light" give "KitchenLight"; a null part appears as the text "null" through string
        // concatenation.
        String deviceTitle = item.getRoomName() + item.getDeviceName();
        String operator = item.getOperator();
        String deviceStatus = getDeviceStatus(operator);
        holder.tvDeviceName.setText(deviceTitle);
        holder.tvDeviceStatus.setText(deviceStatus);
        if (isNeedControlImage) {
            if (ACT_OPEN.equals(operator)) {
                holder.ivControl.setImageResource(R.drawable.icon_open);
            } else {
                holder.ivControl.setImageResource(R.drawable.icon_close);
            }
        }
        // A tap only flips the operator on this in-memory SmartDevice, shows the matching turn-off
        // or turn-on animation drawable and redraws the list; no Message is sent to the handler.
        holder.ivControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable anim;
                if (ACT_OPEN.equals(item.getOperator())) {
                    anim = (AnimationDrawable)context.getResources().getDrawable(R.drawable.anim_turn_off);
                    item.setOperator(ACT_CLOSE);
                } else {
                    anim = (AnimationDrawable)context.getResources().getDrawable(R.drawable.anim_turn_on);
                    item.setOperator(ACT_OPEN);
                }
                holder.ivControl.setImageDrawable(anim);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Example: with rows 5 to 9 visible and index 7, child 7 - 5 = 2 is rebound in place; index 3
     * is skipped and picks up the replaced device when getView binds it later.
     */
    private void notifyDataSetChanged(int index, ListView lv) {
        //第一个可见Item Index
        int firstVisiblePosition = lv.getFirstVisiblePosition();

        //最后一个可见Item Index
        int lastVisiblePosition = lv.getLastVisiblePosition();

        // 不可见的Item不更新，getView会主动去拿最新数据
        if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
            //可见Item 包含更新数据的Item
            //获取该Item的view
            View view = lv.getChildAt(index - firstVisiblePosition);
            // The tag is the ViewHolder set in getView, so the child must be a row this adapter
            // inflated.
            ViewHolder holder = (ViewHolder) view.getTag();
            //更新view
            setDataForView(holder, index);
        }
    }

    /**
     * Replaces the first stored device whose code equals the given one, then redraws only that row
     * if it is visible. A null or empty list, or no match, does nothing; a stored device with a
     * null code throws.
     */
    public void notifyDataChange(ListView lv, SmartDevice smartDevice) {
        if (smartDevices == null || smartDevices.size() <= 0) {
            return;
        }
        int size = smartDevices.size();
        for (int i = 0; i < size; i++) {
            SmartDevice smartDeviceOld = smartDevices.get(i);
            if (smartDeviceOld.getDeviceCode().equals(smartDevice.getDeviceCode())) {
                smartDevices.set(i, smartDevice);
                notifyDataSetChanged(i, lv);
                break;
            }
        }
    }

    /**
     * Same replacement by device code as notifyDataChange, but the whole list is redrawn even when
     * nothing matched.
     */
    public void updateView(ListView lv, SmartDevice smartDevice) {
        if (smartDevices != null && smartDevices.size() > 0) {
            int size = smartDevices.size();
            for (int i = 0; i < size; i++) {
                SmartDevice smartDeviceOld = smartDevices.get(i);
                if (smartDeviceOld.getDeviceCode().equals(smartDevice.getDeviceCode())) {
                    smartDevices.set(i, smartDevice);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    private String getDeviceStatus(String operator) {
        return ACT_OPEN.equals(operator) ? context.getString(R.string.open) : context.getString(R.string.close);
    }

    public static final String BUNDLE_KEY_SMART_DEVICE = "SMART_DEVICE";
    /**
     * Values of Message.what posted from getView: a row tap versus a delete-icon tap.
     */
    public static final int CLICK_INDEX_ITEM = 0;
    public static final int CLICK_INDEX_DELETE = 1;
    /**
     * Keeps one row's views on the row tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceStatus;
        ImageView ivControl;
        ImageView ivDeleteIcon;
        RelativeLayout rlItem;
        ImageView ivIcon;
    }


}
