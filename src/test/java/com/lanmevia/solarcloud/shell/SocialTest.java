/*
 * Drives the person tab's social screens against the server held by Cloud. Each test logs one user
 * in through main and seeds other users, friendships, stations, shares or devices directly on
 * server before the first click. It then taps through the app's activities and checks the result
 * either on the server or in list rows. Results that follow a tap are checked inside until rather
 * than asserted at once.
 */
package com.lanmevia.solarcloud.shell;

import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.person.exhibition.MyGroupActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.MyGroupInfoActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.NewFriendsActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.ShareRequestActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.SocialInfoActivity;
import com.lanmevia.solarcloud.feature.person.modification.info.UserAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialTest extends Cloud {

    @Test
    public void friendsAreAskedForAgreedAndDeleted() throws Exception {
        MainActivity main = main("lee");
        server.addUser("max", "secret1");
        server.addUser("ned", "secret1");
        server.addUser("oz", "secret1");
        server.befriend("lee", "ned");
        server.callAs("max", "/common/ajax/user/attached/askfor.do", "friendName", "lee");
        click(main, R.id.person_friends);
        SocialInfoActivity social = next(main, SocialInfoActivity.class);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable of new_friends. Its appearance is what the test waits for once max's pending
        // request to lee is on the server.
        until(() -> ((TextView) social.findViewById(R.id.new_friends)).getCompoundDrawables()[2] != null);

        shadowOf(social).clickMenuItem(R.id.add_friends);
        dialogType("oz");
        // button1 is the dialog's positive button. The check that follows looks on oz's side for
        // lee among oz's requests, so the add must go out as a request and not as a direct
        // friendship.
        dialogClick(android.R.id.button1);
        until(() -> server.callAs("oz", "/common/ajax/user/attached/requests.do").contains("lee"));

        click(social, R.id.new_friends);
        NewFriendsActivity requests = next(social, NewFriendsActivity.class);
        // Row 0 is max's request, the only one addressed to lee. performClick returns true only
        // when a click listener is set, so the assertion also proves that agree_add is wired.
        assertTrue(row(requests, R.id.request_listview, 0).findViewById(R.id.agree_add).performClick());
        until(() -> server.friendsOf("lee").contains("max"));

        // The friends list is read from the social screen beneath the requests screen. ned is
        // expected in row 0 even after max has been agreed.
        View ned = row(social, R.id.friends_listview, 0);
        assertEquals("ned", ((TextView) ned.findViewById(R.id.main_friend)).getText().toString());
        ned.findViewById(R.id.delete_friend).performClick();
        dialogClick(android.R.id.button1);
        until(() -> !server.friendsOf("lee").contains("ned"));
    }

    @Test
    public void groupsAreAddedRenamedAndOpened() throws Exception {
        MainActivity main = main("pat");
        click(main, R.id.person_group);
        MyGroupActivity groups = next(main, MyGroupActivity.class);
        until(() -> groups.findViewById(R.id.friendlist_empty) == null);
        shadowOf(groups).clickMenuItem(R.id.add_friends);
        // dialogPick(1) chooses the second entry of the first dialog, and dialogType names the
        // group. The row then shows that name with the group_type_ups label, which ties entry 1 to
        // that type.
        dialogPick(1);
        dialogType("Roof");
        dialogClick(android.R.id.button1);
        View roof = row(groups, R.id.group_listview, 0);
        assertEquals("Roof", ((TextView) roof.findViewById(R.id.main_friend)).getText().toString());
        assertEquals(groups.getString(R.string.group_type_ups), ((TextView) roof.findViewById(R.id.group_type)).getText().toString());

        // refuse_add on a group row starts a rename. The new name is looked for among pat's
        // station names on the server, so a group here is kept as a station.
        roof.findViewById(R.id.refuse_add).performClick();
        dialogType("Roof two");
        dialogClick(android.R.id.button1);
        until(() -> server.stationNamesOf("pat").contains("Roof two"));

        rowClick(groups, R.id.group_listview, 0);
        MyGroupInfoActivity info = next(groups, MyGroupInfoActivity.class);
        until(() -> info.findViewById(R.id.friendlist_empty) == null);
    }

    @Test
    public void shareRequestsAreAcceptedAndRefused() throws Exception {
        MainActivity main = main("quin");
        server.addUser("rob", "secret1");
        int mine = server.addStation("quin", "Home", 1);
        int first = server.addStation("rob", "Barn", 1);
        int second = server.addStation("rob", "Shed", 1);
        server.share(mine, first, false);
        server.share(mine, second, false);
        click(main, R.id.person_share_request);
        ShareRequestActivity requests = next(main, ShareRequestActivity.class);
        // Row 1 is the request for the second station, as the accept check on (mine, second)
        // shows. Once accepted, it leaves the list, which then holds one row, so the request for
        // first moves to row 0.
        row(requests, R.id.request_listview, 1).findViewById(R.id.text_confirm).performClick();
        until(() -> "Accepted".equals(server.shareState(mine, second)));
        until(() -> rows(requests, R.id.request_listview) == 1);
        row(requests, R.id.request_listview, 0).findViewById(R.id.text_refuse).performClick();
        // Refusing removes the share outright, so shareState gives null rather than any refused
        // state.
        until(() -> server.shareState(mine, first) == null);
    }

    @Test
    public void userAlarmsOpenFromThePersonTab() throws Exception {
        MainActivity main = main("sam");
        int home = server.addStation("sam", "Home", 1);
        // Attaches a device to sam's station through the server as sam, and the first row of the
        // alarm list is then expected to read Grid overvoltage.
        server.callAs("sam", "/common/ajax/device/add.do", "stationId", "" + home, "deviceSn", "GPRS00000003");
        click(main, R.id.person_alarm);
        UserAlarmActivity alarms = next(main, UserAlarmActivity.class);
        View alarm = row(alarms, R.id.alarm_listview, 0);
        assertEquals("Grid overvoltage", ((TextView) alarm.findViewById(R.id.alarm_name)).getText().toString());
    }
}
