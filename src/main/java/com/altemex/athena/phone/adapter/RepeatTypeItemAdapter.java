/*
 * Lists repeat options read from the alarm_repeat_types_content string array and marks each one
 * whose code, from MemoUtils.getRepeatType, is in the selected list. setSelectPosition first
 * clears options that conflict with the tapped one through defaultSelectRule, then toggles the
 * tapped option and redraws. The monthly and yearly options are templates that getView fills with
 * the day, or the month and day, of alarmDate, or of today when no alarm date is set.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.util.MemoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RepeatTypeItemAdapter extends BaseAdapter {
    private Context context;
    private List<String> repeatTypesContent = new ArrayList<>();
    /**
     * After construction this is the caller's own list, so every toggle changes that list too.
     */
    private List<String> selectedTypes = new ArrayList<>();
    private String alarmDate =  null;


    public RepeatTypeItemAdapter(Context context, List<String> selectedType) {
        String[] selectTypesContentArray = context.getResources().getStringArray(R.array.alarm_repeat_types_content);
        // Arrays.asList gives a fixed-size view of the resource array; rows follow its order, and
        // the positions used in defaultSelectRule index into it.
        repeatTypesContent = Arrays.asList(selectTypesContentArray);
        this.context = context;
        this.selectedTypes = selectedType;
    }

    /**
     * Example: with the option at 8 selected, tapping position 2 first removes the code of option
     * 8, then adds the code of option 2; tapping 2 again removes it.
     */
    public void setSelectPosition(int position) {
        defaultSelectRule(position);
        String typeContent = repeatTypesContent.get(position);
        String repeatType = MemoUtils.getRepeatType(typeContent);
        if (selectedTypes.contains(repeatType)) {
            selectedTypes.remove(repeatType);
        } else {
            selectedTypes.add(repeatType);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions 0 to 6 clear any selected option at 7 to 10. Positions 7 to 11 clear every option
     * at 0 to 10 except the tapped one. The option at index 11 is never cleared here, and
     * positions outside 0 to 11 clear nothing. Any position in 0 to 11 needs at least 11 array
     * entries, or get throws.
     */
    private void defaultSelectRule(int selectPosition) {
        if (selectPosition >= 0 && selectPosition <= 6) {
            for (int i = 7; i < 11; i++) {
                String typeContent = repeatTypesContent.get(i);
                String repeatType = MemoUtils.getRepeatType(typeContent);
                if (selectedTypes.contains(repeatType)) {
                    selectedTypes.remove(repeatType);
                }
            }
        }

        if (selectPosition >= 7 && selectPosition <= 11) {
            for (int i = 0; i < 11; i++) {
                if (selectPosition != i) {
                    String typeContent = repeatTypesContent.get(i);
                    String repeatType = MemoUtils.getRepeatType(typeContent);
                    if (selectedTypes.contains(repeatType)) {
                        selectedTypes.remove(repeatType);
                    }
                }
            }
        }
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }

    /**
     * Returns every option's display text, not only the selected ones.
     */
    public List<String> getSelectedTypesContent() {
        return repeatTypesContent;
    }

    /**
     * Expected as year-month-day, the pattern getView parses; takes effect on the next redraw.
     */
    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }

    @Override
    public int getCount() {
        return repeatTypesContent.size();
    }

    @Override
    public String getItem(int position) {
        return repeatTypesContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String repeatContent = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repeat_type, parent, false);
            holder.tvRepeat = (TextView) convertView.findViewById(R.id.tv_repeat_type);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvRepeat.setText(repeatContent);

        String everyMonth = context.getString(R.string.every_month);
        String everyYear = context.getString(R.string.every_year);

        // The row matches only if the array entry equals the every_month resource string; the
        // template takes the day of month, for example 15 for an alarm date on the 15th.
        if (repeatContent.equals(everyMonth)) {
            if (TextUtils.isEmpty(alarmDate)) {
                Calendar instance = Calendar.getInstance();
                int curDate = instance.get(Calendar.DATE);
                holder.tvRepeat.setText(String.format(everyMonth, curDate));
            } else {
                // An unparseable alarm date prints the stack trace and leaves the unfilled
                // template set above.
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(alarmDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(date.getTime());
                    int curDate = calendar.get(Calendar.DATE);
                    holder.tvRepeat.setText(String.format(everyMonth, curDate));
                }
            }
        } else if (repeatContent.equals(everyYear)) {

            if (TextUtils.isEmpty(alarmDate)) {
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so the +1 makes March come out as 3 rather than 2.
                int curMonth = c.get(Calendar.MONTH) + 1;
                int curDate = c.get(Calendar.DATE);
                holder.tvRepeat.setText(String.format(everyYear, curMonth, curDate));
            } else {
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(alarmDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(date.getTime());
                    int curMonth = calendar.get(Calendar.MONTH) + 1;
                    int curDate = calendar.get(Calendar.DATE);
                    holder.tvRepeat.setText(String.format(everyYear, curMonth, curDate));
                }
            }
        }

        String repeatType = MemoUtils.getRepeatType(repeatContent);
        // INVISIBLE rather than GONE keeps the mark's space, so the row text does not shift when
        // the selection changes.
        if (selectedTypes.contains(repeatType)) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    }
