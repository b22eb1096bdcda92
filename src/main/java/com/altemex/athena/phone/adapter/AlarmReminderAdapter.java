/*
 * List adapter for alarm reminders; each row shows the time, label, start date, repeat text and an
 * on/off toggle, and rows are reused through a ViewHolder kept in the view tag. setData swaps the
 * backing list and redraws. Tapping a toggle plays a turn-on or turn-off animation, flips the open
 * flag on that alarm object, and then reports the position and alarm to the optional
 * OnSwitchListener. The adapter itself keeps no other record of the change.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.util.MemoUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmReminderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is 0 before setData. setData stores the caller's list itself, not
     * a copy.
     */
    private List<AlarmReminder> alarms = new CopyOnWriteArrayList<>();
    private OnSwitchListener switchListener;

    public void setSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public AlarmReminderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlarmReminder> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public AlarmReminder getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlarmReminder alarm;
        ViewHolder holder;
        alarm = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.tvStart = (TextView) convertView.findViewById(R.id.tv_start);
            holder.tvRepeat = (TextView) convertView.findViewById(R.id.tv_repeat);
            holder.ivChange = (ImageView) convertView.findViewById(R.id.iv_change);
            holder.tvHeaderDivider = (TextView) convertView.findViewById(R.id.tv_header_divider);
            holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
            holder.tvBottomDivider = (TextView) convertView.findViewById(R.id.tv_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first row gets the header divider. The last row swaps the inner divider for the
        // bottom one, so a one-row list shows both the header and the bottom divider.
        if (position == 0) {
            holder.tvHeaderDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tvHeaderDivider.setVisibility(View.GONE);
        }

        if (position == alarms.size() - 1) {
            holder.tvDivider.setVisibility(View.GONE);
            holder.tvBottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tvDivider.setVisibility(View.VISIBLE);
            holder.tvBottomDivider.setVisibility(View.GONE);
        }
        holder.tvTime.setText(alarm.getTime());
        // A null label falls back to the clock string resource, while an empty label is shown
        // blank.
        if (alarm.getLabel() == null) {
            holder.tvTag.setText(R.string.clock);
        } else {
            holder.tvTag.setText(alarm.getLabel());
        }
        holder.tvStart.setText(alarm.getDate());
        alarm.getRepeatDate();
        String repeat = MemoUtils.getRepeatDaysContentString(context, alarm.getRepeatDate());
        // The monthly and yearly texts are patterns: the alarm's date gives their day and month.
        if (repeat != null && repeat.contains("%") && alarm.getDate() != null) {
            // The date is split on "-": part 1 fills the month and part 2 the day. For parts "x",
            // "03" and "15", a two-argument pattern gets 3 and 15, and a one-argument pattern gets
            // 15. Integer.valueOf drops the leading zero.
            String[] ymd = alarm.getDate().split("-");
            repeat = repeat.contains("%2$d") ? String.format(repeat, Integer.valueOf(ymd[1]), Integer.valueOf(ymd[2]))
                    : String.format(repeat, Integer.valueOf(ymd[2]));
        }
        holder.tvRepeat.setText(repeat);
        // The icon is set on every bind because a reused row may still show the previous alarm's
        // state or animation.
        if (alarm.isOpen()) {
            holder.ivChange.setImageResource(R.drawable.im_lock5);
        } else {
            holder.ivChange.setImageResource(R.drawable.im_lock1);
        }


        // A fresh listener on each bind makes the reused ImageView act on the alarm now shown, not
        // the one it held before.
        holder.ivChange.setOnClickListener(new ChangeListener(position, alarm));
        return convertView;
    }

    /**
     * Holds the position and alarm captured when the row was bound.
     */
    class ChangeListener implements View.OnClickListener {

        private AlarmReminder item;
        private AnimationDrawable animationOn, animationOff;
        private int position;

        public ChangeListener(int position, AlarmReminder item) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ImageView iv = (ImageView) v;
            boolean enable = item.isOpen();
            if (enable) {
                // The casts need anim_turn_off and anim_turn_on to be animation-list drawables.
                // The animation stays in place until the next rebind sets a static icon again.
                iv.setImageResource(R.drawable.anim_turn_off);
                animationOff = (AnimationDrawable) iv.getDrawable();
                animationOff.start();
                item.setOpen(false);
            } else {

                iv.setImageResource(R.drawable.anim_turn_on);
                animationOn = (AnimationDrawable) iv.getDrawable();
                animationOn.start();
                item.setOpen(true);
            }
            // The listener is optional; without it, only the in-memory flag changes.
            if (switchListener != null) {
                switchListener.onSwitchCallBack(position, item);
            }
        }
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvTag;
        TextView tvStart;
        TextView tvRepeat;
        ImageView ivChange;
        TextView tvHeaderDivider;
        TextView tvDivider;
        TextView tvBottomDivider;
    }

    /**
     * Called after the flag has been flipped, so alarm.isOpen() already gives the new state.
     */
    public interface OnSwitchListener {
        void onSwitchCallBack(int position, AlarmReminder alarm);
    }
}
