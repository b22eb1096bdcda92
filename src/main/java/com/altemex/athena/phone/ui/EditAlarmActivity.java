/*
 * Fills an AlarmReminder from a time picker, a date dialog, a label field and a
 * RepeatTypeItemAdapter. onCreate either takes the alarm from the intent or builds a new one with
 * defaults, then shows its values. save copies the widgets back into the alarm, and done returns
 * it with RESULT_OK. mIsNew decides whether save first sends an "add" command to the server. Time
 * is kept as "HH:mm" text and date as "yyyy-MM-dd" text, and both are parsed back from those
 * forms.
 */
package com.altemex.athena.phone.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.RepeatTypeItemAdapter;
import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Adds or edits one alarm: time, date, label and repeat days. An alarm passed in under
 * AlarmReminderActivity.ALARM_REMINDER_INFO is edited and handed back for the caller to send; a
 * new alarm is sent to the server here and handed back once it is kept there. Going back returns
 * no data.
 */
public class EditAlarmActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TimePicker mTimePicker;
    private TextView mTvDate;
    private EditText mEtLabel;
    private RepeatTypeItemAdapter mRepeatAdapter;
    /**
     * The alarm being edited; save writes into this same object before it is returned.
     */
    private AlarmReminder mAlarm;
    /**
     * True when no alarm came in; it is fixed in onCreate.
     */
    private boolean mIsNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarm);
        mAlarm = (AlarmReminder) getIntent().getSerializableExtra(AlarmReminderActivity.ALARM_REMINDER_INFO);
        mIsNew = mAlarm == null;
        if (mIsNew) {
            mAlarm = new AlarmReminder();
            // A random UUID gives the new alarm its id before the server has seen it.
            mAlarm.setAlarmId(UUID.randomUUID().toString());
            mAlarm.setOpen(true);
            Calendar c = Calendar.getInstance();
            // Zero-padded 24-hour text, so 9:05 becomes "09:05", which is the form split(":")
            // reads below.
            mAlarm.setTime(String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            // Calendar.MONTH counts from 0, so 1 is added: January (0) is written "01".
            mAlarm.setDate(String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
            // "OFF" becomes the only entry in the repeat list built below.
            mAlarm.setRepeatDate("OFF");
        }
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        // Expects "HH:mm"; an alarm passed in must use that form.
        String[] time = mAlarm.getTime().split(":");
        mTimePicker.setCurrentHour(Integer.valueOf(time[0]));
        mTimePicker.setCurrentMinute(Integer.valueOf(time[1]));
        mTvDate = (TextView) findViewById(R.id.tv_alarm_date);
        mTvDate.setText(mAlarm.getDate());
        mEtLabel = (EditText) findViewById(R.id.et_alarm_label);
        mEtLabel.setText(mAlarm.getLabel());
        List<String> types = new ArrayList<>();
        // Repeat days are one comma-joined string; a null or empty string gives an empty list.
        if (!TextUtils.isEmpty(mAlarm.getRepeatDate())) {
            types.addAll(Arrays.asList(mAlarm.getRepeatDate().split(",")));
        }
        mRepeatAdapter = new RepeatTypeItemAdapter(this, types);
        // The adapter is given the date too; onDateSet updates it whenever the date changes.
        mRepeatAdapter.setAlarmDate(mAlarm.getDate());
        ListView lvRepeat = (ListView) findViewById(R.id.lv_repeat_type);
        lvRepeat.setAdapter(mRepeatAdapter);
        lvRepeat.setOnItemClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.rl_alarm_date).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter keeps the selection, and save reads it back through getSelectedTypes.
        mRepeatAdapter.setSelectPosition(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_alarm_date:
                // The dialog opens on the date currently shown, parsed from the "yyyy-MM-dd" text.
                String[] date = mTvDate.getText().toString().split("-");
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePickerDialog months also count from 0: month 2 is written "03".
                        String picked = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                        mTvDate.setText(picked);
                        mRepeatAdapter.setAlarmDate(picked);
                        mRepeatAdapter.notifyDataSetChanged();
                    }
                }, Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2])).show();
                break;
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        mAlarm.setTime(String.format(Locale.US, "%02d:%02d", mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute()));
        mAlarm.setDate(mTvDate.getText().toString());
        String label = mEtLabel.getText().toString().trim();
        // A label that is blank after trimming is stored as null rather than "".
        mAlarm.setLabel(TextUtils.isEmpty(label) ? null : label);
        // Joined back into the comma-separated form onCreate splits; with nothing selected the
        // result is "".
        mAlarm.setRepeatDate(TextUtils.join(",", mRepeatAdapter.getSelectedTypes()));
        // An edited alarm goes back without a server call.
        if (!mIsNew) {
            done();
            return;
        }
        // A new alarm is returned only after the server accepts it. On failure a toast shows and
        // the screen stays open for another try.
        UserRequestClient.getInstance(this).memoControlCommand(this, "add", mAlarm, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                done();
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                Toast.makeText(EditAlarmActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void done() {
        // The caller finds the alarm under the same key that is used to pass one in.
        setResult(RESULT_OK, new Intent().putExtra(AlarmReminderActivity.ALARM_REMINDER_INFO, mAlarm));
        finish();
    }
}
