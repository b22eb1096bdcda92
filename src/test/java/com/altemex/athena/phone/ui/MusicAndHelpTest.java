package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.standin.HomeDevices;
import com.altemex.testutil.Await;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicAndHelpTest {

    @After
    public void tearDown() {
        HomeSession.end();
    }

    @Test
    public void collectionListsTheAccountsSongsThatHaveIdTitleAndAddress() throws Exception {
        HomeSession session = HomeSession.signIn(true);
        HomeDevices.collect(session.account, song("s1", "稻香", "http://music.example/s1.mp3", true));
        // s2 has a null address, so it is left out. s3 is kept although it is not marked
        // collected, which gives 2 rows.
        HomeDevices.collect(session.account, song("s2", "晴天", null, true));
        HomeDevices.collect(session.account, song("s3", "七里香", "http://music.example/s3.mp3", false));

        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.lv_collect);
        Await.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("七里香", ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString());
        // The author cell shows the song's album, built here as "专辑" followed by the id.
        assertEquals("专辑s3", ((TextView) row.findViewById(R.id.tv_song_author)).getText().toString());
        // Row 1 (s3) still shows the favourite icon even though its isCollected is false.
        assertEquals(R.drawable.icon_fav,
                shadowOf(((ImageView) row.findViewById(R.id.iv_fav)).getDrawable()).getCreatedFromResId());
    }

    /**
     * addProperty with a null url stores a JSON null, which the screen treats as a missing
     * address.
     */
    private static JsonObject song(String id, String title, String url, boolean collected) {
        JsonObject song = new JsonObject();
        song.addProperty("id", id);
        song.addProperty("title", title);
        song.addProperty("url", url);
        song.addProperty("album", "专辑" + id);
        song.addProperty("imgUrl", "http://music.example/" + id + ".jpg");
        song.addProperty("isCollected", collected);
        return song;
    }

    @Test
    public void helpOpensOneAnswerAtATimeAndTheSameHeaderClosesIt() {
        // The help screen needs no session; its answers are all local views.
        CommonHelpActivity help = Robolectric.buildActivity(CommonHelpActivity.class).setup().get();
        View one = help.findViewById(R.id.ll_explain_one);
        View three = help.findViewById(R.id.ll_explain_three);
        help.findViewById(R.id.rl_layout_one).performClick();
        assertEquals(View.VISIBLE, one.getVisibility());
        // Opening answer three collapses answer one and turns header three's title text_blue.
        help.findViewById(R.id.rl_layout_three).performClick();
        assertEquals(View.GONE, one.getVisibility());
        assertEquals(View.VISIBLE, three.getVisibility());
        assertEquals(help.getResources().getColor(R.color.text_blue),
                ((TextView) help.findViewById(R.id.tv_title_three)).getCurrentTextColor());
        // Tapping the open header again collapses its answer.
        help.findViewById(R.id.rl_layout_three).performClick();
        assertEquals(View.GONE, three.getVisibility());
    }
}
