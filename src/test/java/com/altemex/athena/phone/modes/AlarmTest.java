/*
 * Drives the alarm reminder screens under Robolectric and checks both the rows on screen and the
 * alarms that Modes.alarmsOf records for UDID. The first test follows a saved alarm through the
 * list: it is switched off, a second alarm is added, updated and deleted by pushed messages, and
 * the first is then deleted through a swipe menu. The second test checks the editor's result
 * intent and that the editor stores nothing itself. The third calls the repeat-selection adapter
 * and the MemoUtils conversions directly. The private helpers wait for the list's first load,
 * deliver a push through the session handler, and force a layout so that rows exist.
 */
package com.altemex.athena.phone.modes;

import static com.altemex.testutil.Await.settle;
import static com.altemex.testutil.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.RepeatTypeItemAdapter;
import com.altemex.athena.phone.message.bean.Accelerate;
import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.sessionlayer.SessionRegister;
import com.altemex.athena.phone.ui.AlarmReminderActivity;
import com.altemex.athena.phone.ui.EditAlarmActivity;
import com.altemex.athena.phone.util.MemoUtils;
import com.altemex.standin.Modes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Alarm reminders: added through the editor, switched, swiped away, and pushed by the robot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends StandInCase {

    @Test
    public void alarmIsAddedSwitchedPushedAndSwipedAway() {
        AlarmReminderActivity list = Robolectric.buildActivity(AlarmReminderActivity.class).setup().visible().get();
        ListView rows = (ListView) list.findViewById(R.id.swipe_menu_list);
        // The list must finish its own initial request before the editor saves, or the two
        // requests could overlap.
        loaded();
        list.findViewById(R.id.iv_add).performClick();
        // The same request intent both builds the editor and later carries its result back to the
        // list.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        EditAlarmActivity edit = Robolectric.buildActivity(EditAlarmActivity.class, add.intent).setup().get();
        TimePicker picker = (TimePicker) edit.findViewById(R.id.time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        ((TextView) edit.findViewById(R.id.et_alarm_label)).setText("起床");
        ListView repeat = (ListView) edit.findViewById(R.id.lv_repeat_type);
        // Positions 0 and 2 toggle the first and third weekdays, which are stored in click order
        // as "D1,D3".
        repeat.performItemClick(null, 0, 0);
        repeat.performItemClick(null, 2, 2);
        edit.findViewById(R.id.tv_save).performClick();
        // settle lets the save request reach Modes before the stored alarm is read back.
        settle();
        assertTrue(edit.isFinishing());
        JsonObject kept = Modes.alarmsOf(UDID).get(0).getAsJsonObject();
        assertEquals("07:30", kept.get("time").getAsString());
        assertEquals("D1,D3", kept.get("repeatDate").getAsString());
        // Saving alone does not refresh the list; the row only appears once the editor's result
        // intent is delivered here.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(rows, 0);
        assertEquals("起床", ((TextView) row.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("星期一,星期三", ((TextView) row.findViewById(R.id.tv_repeat)).getText().toString());

        // The switch change reaches Modes asynchronously, so until polls for isOpen to turn false
        // instead of asserting once.
        row.findViewById(R.id.iv_change).performClick();
        until(() -> !Modes.alarmsOf(UDID).get(0).getAsJsonObject().get("isOpen").getAsBoolean());

        JsonObject pushed = JsonParser.parseString("{\"alarmId\":\"robot-1\",\"time\":\"21:00\","
                + "\"date\":\"2026-12-24\",\"repeatDate\":\"MONTH\",\"isOpen\":true}").getAsJsonObject();
        // The pushed alarm is shown at row 0, ahead of the saved one, and its MONTH repeat takes
        // the day of month from its date, giving "(24日)".
        push("add", pushed);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("每月(24日)", ((TextView) row(rows, 0).findViewById(R.id.tv_repeat)).getText().toString());
        // The same object is reused so that update and delete carry the alarmId "robot-1" the list
        // already holds.
        pushed.addProperty("time", "21:30");
        push("update", pushed);
        assertEquals("21:30", ((TextView) row(rows, 0).findViewById(R.id.tv_time)).getText().toString());
        push("delete", pushed);
        assertEquals(1, rows.getAdapter().getCount());

        ViewGroup swiped = (ViewGroup) row(rows, 0);
        // The gesture runs through the vertical middle of the row and moves left from x 400 to
        // 100, 300 px in all.
        float y = swiped.getTop() + swiped.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
        // The row is expected to be a ViewGroup with the menu as child 0 and the content as child
        // 1.
        ViewGroup menu = (ViewGroup) swiped.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Once open, the content sits shifted left by exactly the width of the menu's first
        // button.
        assertEquals(-menu.getChildAt(0).getWidth(), (int) swiped.getChildAt(1).getTranslationX());
        // The swipe only reveals the menu, so the alarm stays stored until the button is clicked.
        assertEquals(1, Modes.alarmsOf(UDID).size());
        menu.getChildAt(0).performClick();
        until(() -> Modes.alarmsOf(UDID).size() == 0);
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void editedAlarmGoesBackForTheListToSendAndCancelReturnsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAlarmActivity.class);
        EditAlarmActivity cancel = Robolectric.buildActivity(EditAlarmActivity.class, intent).setup().get();
        cancel.findViewById(R.id.iv_back).performClick();
        // Leaving through back sets no result, so the list would get nothing to send.
        assertNull(shadowOf(cancel).getResultIntent());

        AlarmReminder alarm = new AlarmReminder();
        alarm.setAlarmId("a1");
        alarm.setTime("06:00");
        alarm.setDate("2026-03-15");
        alarm.setRepeatDate("DAY");
        // Passing an existing alarm as the extra puts the editor in edit mode, with its date
        // feeding the monthly and yearly labels.
        EditAlarmActivity edit = Robolectric.buildActivity(EditAlarmActivity.class,
                new Intent(intent).putExtra(AlarmReminderActivity.ALARM_REMINDER_INFO, alarm)).setup().get();
        ListView repeat = (ListView) edit.findViewById(R.id.lv_repeat_type);
        // populateItems creates row views so children 9 and 10 can be read; they show day 15 and
        // month 3 from the date 2026-03-15.
        shadowOf(repeat).populateItems();
        assertEquals("每月(15日)", ((TextView) repeat.getChildAt(9).findViewById(R.id.tv_repeat_type)).getText().toString());
        assertEquals("每年(3月15日)", ((TextView) repeat.getChildAt(10).findViewById(R.id.tv_repeat_type)).getText().toString());
        // Position 4 is D5, and it replaces the earlier DAY, so the result holds "D5" alone.
        repeat.performItemClick(null, 4, 4);
        edit.findViewById(R.id.tv_save).performClick();
        settle();
        AlarmReminder back = (AlarmReminder)
                shadowOf(edit).getResultIntent().getSerializableExtra(AlarmReminderActivity.ALARM_REMINDER_INFO);
        assertEquals("a1", back.getAlarmId());
        assertEquals("D5", back.getRepeatDate());
        // The edited alarm only goes back in the intent; sending it is left to the list.
        assertEquals(0, Modes.alarmsOf(UDID).size());
    }

    @Test
    public void repeatDaysExcludeTheOneOffModesAndReadBack() {
        // The list must be mutable, because the adapter rewrites this same list in place.
        List<String> selected = new ArrayList<>(Arrays.asList("OFF"));
        RepeatTypeItemAdapter adapter = new RepeatTypeItemAdapter(RuntimeEnvironment.getApplication(), selected);
        // Position 0 gives D1 and drops OFF. The first click on 6 adds D7 and the second removes
        // it. Position 8 replaces everything with DAY, and 9 replaces it with MONTH.
        adapter.setSelectPosition(0);
        adapter.setSelectPosition(6);
        assertEquals(Arrays.asList("D1", "D7"), selected);
        adapter.setSelectPosition(6);
        assertEquals(Arrays.asList("D1"), selected);
        adapter.setSelectPosition(8);
        assertEquals(Arrays.asList("DAY"), selected);
        adapter.setSelectPosition(9);
        assertEquals(Arrays.asList("MONTH"), selected);
        // With a null first argument, "D1,D7" still becomes two weekday names and an empty string
        // gives null.
        assertEquals("星期一,星期日", MemoUtils.getRepeatDaysContentString(null, "D1,D7"));
        assertNull(MemoUtils.getRepeatDaysContentString(null, ""));
        // The yearly label's format string maps back to the type "YEAR".
        assertEquals("YEAR", MemoUtils.getRepeatType("每年(%1$d月%2$d日)"));
    }

    /** The list asks for all alarms from a thread of its own: gives it time to send, then settles. */
    private static void loaded() {
        try {
            // A fixed sleep, because the request runs on another thread that settle alone may not
            // wait for. An interruption fails the test rather than being ignored.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    private static void push(String operate, JsonObject alarm) {
        // Builds the message the list receives: the operation ("add", "update" or "delete") goes
        // in the Accelerate value and the alarm JSON becomes the parameter.
        DstServiceProfile<JsonObject> profile = new DstServiceProfile<>();
        Accelerate accelerate = new Accelerate();
        accelerate.setValuse(operate);
        profile.setAccelerate(accelerate);
        profile.setParameter(alarm);
        // Posts to the handler registered under "memoryManager" with what 2. Idling the main
        // looper runs it at once, so callers can assert right after push returns.
        Message.obtain(SessionRegister.getSessionHandler("memoryManager"), 2, profile).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A detached ListView has no child views until it is measured and laid out, here at
        // 480×800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Children are indexed from the first visible position, so the adapter position is offset
        // by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
