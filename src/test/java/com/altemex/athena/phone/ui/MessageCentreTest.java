/*
 * Checks that the message centre lists stored Msg rows newest first. In manage mode a row tap only
 * marks the row chosen; outside manage mode a tap opens the cookbook or push-navigation screen
 * with the stored content. Every opened message ends up marked read.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.Msg;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Saves one message through LitePal. The receiver time is milliseconds since the epoch and
     * sets the list order.
     */
    private static void store(String type, String title, String content, long time) {
        Msg msg = new Msg();
        msg.setMsgType(type);
        msg.setMsgTitle(title);
        msg.setMsgContent(content);
        msg.setReceiverTime(time);
        msg.save();
    }

    @Test
    public void storedMessagesListNewestFirstAndOpenTheirRecipeOrNavigation() {
        store("cookbook", "今日菜谱：红烧肉", "http://img.example.com/cookbook/hsr.jpg", 1700000000000L);
        // This message is 600000 ms later than the recipe, so it is row 0 and the recipe is row 1.
        store("pushNavi", "去机场", "[{\"name\":\"首都机场\",\"lat\":\"40.08\",\"lon\":\"116.58\"}]", 1700000600000L);
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.lv_messages);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("去机场", ((TextView) first.findViewById(R.id.tv_msg_title)).getText().toString());
        // The unread marker shows on a message that has not been opened yet.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_read).getVisibility());

        TextView manage = centre.findViewById(R.id.tv_manage);
        // The manage button toggles its own label between the cancel and manage texts.
        manage.performClick();
        assertEquals("取消", manage.getText().toString());
        // In manage mode a row click ticks the row's choose mark and starts no screen.
        shadowOf(list).performItemClick(1);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_choose).getVisibility());
        assertEquals(null, shadowOf(centre).getNextStartedActivity());
        manage.performClick();
        assertEquals("管理", manage.getText().toString());

        // Back outside manage mode, the same click opens the message.
        shadowOf(list).performItemClick(1);
        Intent recipe = shadowOf(centre).getNextStartedActivity();
        assertEquals(".ui.CookBookActivity", recipe.getComponent().getShortClassName());
        // A recipe's content string is passed on unchanged as extra_url.
        assertEquals("http://img.example.com/cookbook/hsr.jpg", recipe.getStringExtra("extra_url"));
        shadowOf(list).performItemClick(0);
        Intent navi = shadowOf(centre).getNextStartedActivity();
        assertEquals(".ui.PushNaviActivity", navi.getComponent().getShortClassName());
        // The navigation content JSON comes back parsed into PoiServerBean entries inside a
        // serialized PushMessage. The cast is unchecked.
        PushMessage<List<PoiServerBean>> places =
                (PushMessage<List<PoiServerBean>>) navi.getSerializableExtra("com.altemex.athena.EXTRA_NAVI_DATAS");
        assertEquals("首都机场", places.getInfo().get(0).getName());
        // Both rows were opened above, so each stored message now has isRead set to 1.
        for (Msg msg : DataSupport.findAll(Msg.class)) {
            assertEquals(1, msg.getIsRead());
        }
    }
}
