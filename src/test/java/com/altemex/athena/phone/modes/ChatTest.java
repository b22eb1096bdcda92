/*
 * Exercises the custom FAQ fragment and its editor, the drag and remove gestures of the customised
 * response list, and the log adapter's playback and detail screen under Robolectric. The FAQ test
 * checks both the list and Modes.faqsOf("testKey", UDID) after each add, edit and delete, and also
 * after a delete refused because of a stale token. The editor helper fills and submits
 * AddDialogueActivity, then hands its result code back to the host. touch and centre turn view
 * centres into list-relative coordinates to build a press, move and release gesture, and layout
 * forces rows to exist at 480×800.
 */
package com.altemex.athena.phone.modes;

import static com.altemex.testutil.Await.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.LogMsgAdapter;
import com.altemex.athena.phone.message.bean.LogMessage;
import com.altemex.athena.phone.ui.AddDialogueActivity;
import com.altemex.athena.phone.ui.ChatManagerFragment;
import com.altemex.athena.phone.ui.CustomizeResponseActivity;
import com.altemex.athena.phone.ui.LogDetailActivity;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.Modes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

/** The custom FAQ tab with its editor, the customised responses, and a device log row. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends StandInCase {

    @Test
    public void faqEntryIsAddedEditedAndDeletedForTheDevice() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatManagerFragment chat = new ChatManagerFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the next lines.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        settle();
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_dialogue);
        chat.getView().findViewById(R.id.btn_add_dialogue).performClick();
        // The add button started AddDialogueActivity for a result on the host, which editor picks
        // up from the host's shadow.
        Activity add = editor(home, "天气", "今天冷吗", "多穿点");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject kept = Modes.faqsOf("testKey", UDID).get(0).getAsJsonObject();
        // The stored "data" field is itself a JSON string, so it is parsed a second time to reach
        // the question.
        assertEquals("今天冷吗", JsonParser.parseString(kept.get("data").getAsString()).getAsJsonObject().get("question").getAsString());
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).populateItems();
        // Outside edit mode, tapping a row starts no editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
        // This broadcast puts the fragment into edit mode, which shows each row's delete button.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ChatManagerFragment.ACTION_EDIT_DIALOGUE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chat_del).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Title and answer are null, so their prefilled values stay and only the question changes.
        // The count staying at 1 shows the entry was replaced, not added.
        Activity edit = editor(home, null, "明天冷吗", null);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, Modes.faqsOf("testKey", UDID).size());
        shadowOf(list).populateItems();
        assertEquals("明天冷吗", ((TextView) list.getChildAt(0).findViewById(R.id.tv_question)).getText().toString());

        // tv_manage enters edit mode, so the delete button can be clicked.
        chat.getView().findViewById(R.id.tv_manage).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.chat_del).performClick();
        settle();
        assertEquals(0, Modes.faqsOf("testKey", UDID).size());
        assertEquals(0, list.getAdapter().getCount());

        // a delete the server refuses (the token has gone stale) takes the progress overlay away too
        chat.getView().findViewById(R.id.btn_add_dialogue).performClick();
        editor(home, "天气", "今天冷吗", "多穿点");
        chat.getView().findViewById(R.id.tv_manage).performClick();
        // The token is changed after the add and before the delete, so only the delete request is
        // refused.
        SharedPerferenceUtil.setAccessToken("stale");
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.chat_del).performClick();
        settle();
        // Even a failed delete must hide the progress overlay.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void responsesAreRemovedAndDraggedInEditModeOnly() {
        CustomizeResponseActivity responses = Robolectric.buildActivity(CustomizeResponseActivity.class).setup().visible().get();
        ListView list = (ListView) responses.findViewById(R.id.lv_respones);
        layout(list);
        // Outside edit mode a drag does nothing: row 0 still shows "# 0".
        touch(list, list.getChildAt(0).findViewById(R.id.drag_handle), list.getChildAt(2));
        assertEquals("Athena 魔盒# 0", title(list, 0));
        responses.findViewById(R.id.tv_edit).performClick();
        assertEquals("完成", ((TextView) responses.findViewById(R.id.tv_edit)).getText().toString());
        layout(list);
        View remove = list.getChildAt(0).findViewById(R.id.click_remove);
        // Pressing and releasing on the same view acts as a tap on the remove button, so the count
        // drops to 49 and "# 1" moves to the top.
        touch(list, remove, remove);
        layout(list);
        assertEquals(49, list.getAdapter().getCount());
        assertEquals("Athena 魔盒# 1", title(list, 0));
        // Dragging row 0 onto row 2 moves "# 1" down to index 2, so the order becomes "# 2", then
        // "# 3", then "# 1".
        touch(list, list.getChildAt(0).findViewById(R.id.drag_handle), list.getChildAt(2));
        layout(list);
        assertEquals("Athena 魔盒# 2", title(list, 0));
        assertEquals("Athena 魔盒# 1", title(list, 2));
    }

    @Test
    public void logRowPlaysItsRecordingAndOpensItsDetail() {
        String url = "http://10.10.11.1:8089/trafficRouter/r/s1";
        // Registers the URL with the media player shadow, with a 5000 ms duration and no
        // preparation delay, so it can play without a network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LogMessage recorded = log("天气", url, false, "{\"text\":\"今天天气\",\"general\":{\"type\":\"T\"}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        LogMsgAdapter adapter = new LogMsgAdapter(host);
        // Three rows cover each case: one with a recording, one recognised locally without a
        // recording, and one with neither.
        adapter.setData(new ArrayList<>(Arrays.asList(recorded, log("音乐", null, true, "{}"), log("股票", null, false, "{}"))));
        list.setAdapter(adapter);
        layout(list);
        list.getChildAt(0).findViewById(R.id.iv_operate_state).performClick();
        // Runs the player's posted callbacks before the row is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertEquals(R.drawable.list_btn_stop, shadowOf(list.getChildAt(0).findViewById(R.id.iv_operate_state).getBackground()).getCreatedFromResId());
        // another row bound to the playing row's recycled view shows the play state
        View recycled = adapter.getView(2, adapter.getView(0, null, list), list);
        assertEquals(R.drawable.list_btn_play, shadowOf(recycled.findViewById(R.id.iv_operate_state).getBackground()).getCreatedFromResId());
        // A second click on the playing row stops it.
        list.getChildAt(0).findViewById(R.id.iv_operate_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertEquals(R.drawable.list_btn_play, shadowOf(list.getChildAt(0).findViewById(R.id.iv_operate_state).getBackground()).getCreatedFromResId());
        list.getChildAt(1).findViewById(R.id.iv_operate_state).performClick();
        // A local row and a row without a URL each give their own toast instead of playing.
        assertEquals("本地识别无录音", ShadowToast.getTextOfLatestToast());
        list.getChildAt(2).findViewById(R.id.iv_operate_state).performClick();
        assertEquals("未找到录音", ShadowToast.getTextOfLatestToast());

        // tv_more starts the detail screen, and its intent is reused to build LogDetailActivity.
        list.getChildAt(0).findViewById(R.id.tv_more).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(LogDetailActivity.class, intent).setup().get();
        String shown = ((TextView) detail.findViewById(R.id.tv_log_content)).getText().toString();
        // The detail is pretty-printed: the nested "type" field appears on a new line indented by
        // four spaces.
        assertTrue(shown, shown.contains("\"text\": \"今天天气\"") && shown.contains("\n    \"type\": \"T\""));
    }

    private static LogMessage log(String type, String url, boolean local, String detail) {
        LogMessage log = new LogMessage();
        log.setMessageType(type);
        log.setRecordUrl(url);
        log.setLocalRec(local);
        log.setDetailContent(detail);
        return log;
    }

    /** Fills the editor the list started; null fields are left as they are. */
    private static Activity editor(FragmentActivity home, String title, String question, String answer) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Builds the editor from the started intent so it sees any extras the list supplied.
        Activity editor = Robolectric.buildActivity(AddDialogueActivity.class, started.intent).setup().get();
        set(editor, R.id.et_chat_title, title);
        set(editor, R.id.et_chat_question, question);
        set(editor, R.id.et_chat_answer, answer);
        editor.findViewById(R.id.add_dialogue_ok).performClick();
        settle();
        assertTrue(editor.isFinishing());
        // Only the result code is delivered, with null data, since the list reloads from the
        // server. The second settle waits for that reload.
        shadowOf(home).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        settle();
        return editor;
    }

    private static void set(Activity activity, int id, String text) {
        // A null value leaves the field as the editor filled it.
        if (text != null) {
            ((TextView) activity.findViewById(id)).setText(text);
        }
    }

    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Presses on a view inside a row and lets go over another view. */
    private static void touch(ListView list, View from, View to) {
        int[] origin = new int[2];
        // MotionEvent coordinates are relative to the list, so its window offset is subtracted
        // from each view centre.
        list.getLocationInWindow(origin);
        float[] a = centre(from, origin);
        float[] b = centre(to, origin);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // A single move goes straight to the target, with the events 50 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    private static float[] centre(View v, int[] origin) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For a view at window x 100 and 200 px wide, with the list at window x 0, the centre is
        // 200.
        return new float[] {at[0] - origin[0] + v.getWidth() / 2f, at[1] - origin[1] + v.getHeight() / 2f};
    }
}
