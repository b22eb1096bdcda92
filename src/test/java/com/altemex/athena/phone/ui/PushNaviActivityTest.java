/*
 * Runs PushNaviActivity under Robolectric with a pushed list of two places. It checks that each
 * row shows its index, name, address and a distance from a simulated location fix, and that
 * tapping a row sends a navigation broadcast. The one test runs in a fixed order: it taps before
 * any fix, delivers a fix, taps again and reads the broadcast extras, takes the activity through
 * stop and restart with a new fix, and then presses back. lastSent reads the most recent broadcast
 * the application has sent.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;
import com.altemex.athena.phone.push.tool.LocationMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNaviActivityTest {

    @Test
    public void listsPushedPlacesWithDistancesAndHandsOneToNavigation() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, because the test later feeds it
        // a GPS fix through the shadow LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // LocationMgr.info is static and lives as long as the test process, so it is cleared to
        // keep an earlier fix out; the first tap below then happens with no known position.
        LocationMgr.info = null;

        // Gson parses the quoted lat and lon strings into the beans, and the anonymous TypeToken
        // subclass carries the ArrayList<PoiServerBean> element type that plain erasure would
        // lose.
        List<PoiServerBean> pois = new Gson().fromJson("[{\"lat\":\"31.2397\",\"lon\":\"121.4998\",\"name\":\"东方明珠\","
                + "\"address\":\"世纪大道1号\"},{\"lat\":\"31.1443\",\"lon\":\"121.8083\",\"name\":\"浦东机场\",\"address\":\"启航路900号\"}]",
                new TypeToken<ArrayList<PoiServerBean>>() {
                }.getType());
        PushMessage<List<PoiServerBean>> message = new PushMessage<>();
        message.setMessageType("pushNavi");
        message.setInfo(pois);
        Intent intent = new Intent(app, PushNaviActivity.class)
                .putExtra("com.altemex.athena.EXTRA_NAVI_DATAS", message);
        ActivityController<PushNaviActivity> controller = Robolectric.buildActivity(PushNaviActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.lvPushDatasShow);
        // A tap before any fix still broadcasts, and it carries the tapped row's place name.
        shadowOf(list).performItemClick(1);
        assertEquals("浦东机场", lastSent(app).getStringExtra("EXTRA_DNAME"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to registered listeners, and idling the main looper then
        // runs any work they posted, so the list reflects the fix before it is read.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.tvIndex)).getText().toString());
        assertEquals("浦东机场", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("启航路900号", ((TextView) row.findViewById(R.id.txtDetail)).getText().toString());
        int metres = Integer.parseInt(((TextView) row.findViewById(R.id.txtDistance)).getText().toString());
        // From (31.2304, 121.4737) to (31.1443, 121.8083) the latitude gap of 0.0861° is about 9.6
        // km. The longitude gap of 0.3346° at about 31.2° is about 31.8 km, so the distance is
        // about 33.3 km, inside the 33000–36000 window.
        assertTrue("distance " + metres, metres > 33000 && metres < 36000);

        shadowOf(list).performItemClick(0);
        Intent navi = lastSent(app);
        assertEquals(PushNaviActivity.AUTONAVI_STANDARD_BROADCAST_RECV, navi.getAction());
        // Flags are compared exactly, so the broadcast may carry FLAG_INCLUDE_STOPPED_PACKAGES and
        // nothing else.
        assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, navi.getFlags());
        assertEquals(10032, navi.getIntExtra("KEY_TYPE", 0));
        assertEquals(31.2304, navi.getDoubleExtra("EXTRA_SLAT", 0), 1e-9);
        assertEquals(121.4737, navi.getDoubleExtra("EXTRA_SLON", 0), 1e-9);
        assertEquals(31.2397, navi.getDoubleExtra("EXTRA_DLAT", 0), 1e-9);
        assertEquals(121.4998, navi.getDoubleExtra("ENTRY_LON", 0), 1e-9);
        assertEquals("东方明珠", navi.getStringExtra("EXTRA_DNAME"));
        assertEquals(1, navi.getIntExtra("EXTRA_M", -1));

        // After a full pause-to-resume cycle, the next fix must still reach the activity, since
        // the following broadcast has to carry the new start latitude.
        controller.pause().stop().restart().start().resume();
        fix.setLatitude(31.1443);
        fix.setLongitude(121.8083);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        assertEquals(31.1443, lastSent(app).getDoubleExtra("EXTRA_SLAT", 0), 1e-9);

        controller.get().findViewById(R.id.imgBack).performClick();
        assertTrue(controller.get().isFinishing());
    }

    private static Intent lastSent(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // This throws IndexOutOfBoundsException if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }
}
