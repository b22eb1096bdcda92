/*
 * Binds Msg rows to a list: a type icon, the title, the receive time formatted as year-month-day
 * hours:minutes, an unread marker and, in edit mode, a check image that replaces the forward
 * arrow. The list passed to the constructor is used directly, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.Msg;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<Msg> msgDatas;
    public MessageAdapter(Context context , List<Msg> msgDatas){
        this.context = context;
        this.msgDatas = msgDatas;

    }

    @Override
    public int getCount() {
        return msgDatas.size();
    }

    @Override
    public Msg getItem(int position) {
        return msgDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Msg item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.tvMsgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.tvMsgDate = (TextView) convertView.findViewById(R.id.tv_msg_date);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            holder.ivRead = (ImageView) convertView.findViewById(R.id.iv_read);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the type "pushNavi" gets the navigation icon; any other type, null included, gets
        // the food icon, because equals is called on the constant.
        if ("pushNavi".equals(item.getMsgType())) {
            holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_navigation));
        } else {
            holder.ivIcon.setBackground(context.getResources().getDrawable(R.drawable.icon_food));
        }
        holder.tvMsgTitle.setText(item.getMsgTitle());
        long receiverTime = item.getReceiverTime();
        holder.tvMsgDate.setText(format(receiverTime));
        // 0 shows the unread marker and 1 hides it while keeping its space; any other value leaves
        // the marker as the reused row last had it.
        int read = item.getIsRead();
        if (read == 0) {
            holder.ivRead.setVisibility(View.VISIBLE);
        } else if (read == 1)  {
            holder.ivRead.setVisibility(View.INVISIBLE);
        }
        boolean edit = item.isEdit();
        boolean check = item.isCheck();
        // Edit mode swaps the forward arrow for the check image, which shows icon_choose1 when
        // checked and icon_choose2 otherwise.
        if (edit) {
            holder.ivChoose.setVisibility(View.VISIBLE);
            holder.ivNext.setVisibility(View.GONE);
            if (check) {
                holder.ivChoose.setImageResource(R.drawable.icon_choose1);
            } else {
                holder.ivChoose.setImageResource(R.drawable.icon_choose2);
            }
        } else {
            holder.ivChoose.setVisibility(View.GONE);
            holder.ivNext.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Builds a new formatter on each call using the default time zone; DateFormat.format accepts
     * the long as epoch milliseconds, so 0 gives "1970-01-01 00:00" only where that zone is UTC.
     */
    private String format(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(time);
    }
    class ViewHolder {
        TextView tvMsgTitle;
        TextView tvMsgDate;
        ImageView ivIcon;
        ImageView ivNext;
        ImageView ivRead;
        ImageView ivChoose;
    }
}
