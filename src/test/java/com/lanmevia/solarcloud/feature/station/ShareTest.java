/*
 * Exercises station sharing between the signed-in user and a second user through the share
 * screens, running the real activities under Robolectric and checking the result on the server.
 * setUp gives the signed-in user one solar station and the second user another, then makes the two
 * users friends, so each test starts from two stations and one friendship. The tests reach the
 * share list through the station screen's menu, tap rows and confirm dialogs. Replies arrive
 * asynchronously, so each test polls the server until its state matches.
 */
package com.lanmevia.solarcloud.feature.station;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.station.exhibition.ShareFriendsActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.ShareStationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.DeviceTest.awaitRows;
import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.awaitFinish;
import static com.lanmevia.solarcloud.feature.station.StationRig.confirm;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends StationRig.Case {
    /**
     * Station ids returned by the server: the signed-in user's own station and the second user's
     * station.
     */
    private int sunny, bobs;
    /**
     * Generated name of the second user; newUser appends a running counter, so the name differs in
     * each test.
     */
    private String bob;

    @Before
    public void setUp() throws Exception {
        sunny = rig.station("Sunny", 1);
        // The assignment inside the call keeps the generated name for the befriend call on the
        // next line.
        bobs = rig.srv.addStation(bob = rig.newUser("bob"), "Bob's roof", 1);
        rig.srv.befriend(rig.user, bob);
    }

    /**
     * Opens the user's own station (share flag true) and taps its share menu item; follow asserts
     * that the share list was the next activity started, and then starts it.
     */
    private ShareStationActivity shares() {
        StationActivity station = SolarDashboardTest.open(sunny, "Sunny", true);
        shadowOf(station).clickMenuItem(R.id.share_station);
        return follow(station, ShareStationActivity.class);
    }

    /**
     * Builds a poll condition for await that compares the server's share state for the two
     * stations with the expected text. String.valueOf turns null on either side into "null", so
     * shareIs(null) holds once the server reports no share at all.
     */
    private Callable<Boolean> shareIs(final String state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(state).equals(String.valueOf(rig.srv.shareState(bobs, sunny)));
            }
        };
    }

    @Test
    public void shareWithAFriend() throws Exception {
        ShareStationActivity shares = shares();
        shadowOf(shares).clickMenuItem(R.id.share);
        ShareFriendsActivity friends = follow(shares, ShareFriendsActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.share_friend_listview);
        // The friends list fills from an asynchronous reply, so the test waits for its single
        // friend row before tapping it.
        awaitRows(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap asks for confirmation, and confirm presses the dialog's positive button.
        confirm();
        await(shareIs("Processing"));
    }

    @Test
    public void cancelAShare() throws Exception {
        // Creates the share directly on the server, so the share list opens with one row to
        // cancel.
        rig.srv.share(bobs, sunny, true);
        ShareStationActivity shares = shares();
        ListView list = (ListView) shares.findViewById(R.id.share_station_listview);
        awaitRows(list, 1);
        // The cancel button sits inside the row view, so the test builds row 0 from the adapter
        // and clicks that button rather than clicking the list item.
        list.getAdapter().getView(0, null, list).findViewById(R.id.share_cancel).performClick();
        confirm();
        // Holds once the server no longer reports any share state for the pair.
        await(shareIs(null));
    }

    @Test
    public void leaveASharedStation() throws Exception {
        rig.srv.share(sunny, bobs, true); // bob's station attached to alice's: alice sees it, not her own
        // The filter list for system type 1 holds both the user's own station and the attached
        // one, hence the count of 2.
        JsonArray before = rig.call("/common/ajax/station/filter/list.do", "systemType", "1").getAsJsonArray("data");
        assertEquals(2, before.size());
        // Opening with the share flag false shows the screen as for a station the user does not
        // own, which offers the cancel_collect menu item.
        StationActivity shared = SolarDashboardTest.open(bobs, "Bob's roof", false);
        shadowOf(shared).clickMenuItem(R.id.cancel_collect);
        confirm();
        // The screen finishes after the request is answered, so waiting for isFinishing ensures
        // the server has acted before the list is fetched again.
        awaitFinish(shared);
        assertEquals(1, rig.call("/common/ajax/station/filter/list.do", "systemType", "1").getAsJsonArray("data").size());
    }
}
