/*
 * Tests the main screen's station list and the station search screen. setUp gives the signed-in
 * user two solar stations and one UPS station (systemType 3); the first test also attaches another
 * user's solar station, which makes four rows. The type filter popup and the share toggle narrow
 * the list, and tapping a row must start the station screen with that row's id and share flag.
 */
package com.lanmevia.solarcloud.feature.station;

import android.widget.EditText;
import android.widget.ListView;

import android.widget.PopupWindow;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.station.list.StationListFragment;
import com.lanmevia.solarcloud.feature.station.create.SearchStationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lanmevia.solarcloud.feature.station.DeviceTest.awaitRows;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationListTest extends StationRig.Case {
    /**
     * Kept to check the id passed when the search result is opened.
     */
    private int sunset;

    @Before
    public void setUp() throws Exception {
        rig.station("Sunny", 1);
        rig.station("Cabinets", 3);
        sunset = rig.station("Sunset farm", 1);
    }

    @Test
    public void listShowsOwnAndSharedStationsFiltersThemAndOpensOne() throws Exception {
        int bobs = rig.srv.addStation(rig.newUser("bob"), "Bob's roof", 1);
        rig.srv.share(sunset, bobs, true); // bob's station attached to alice's
        // setup starts the main activity, which holds the station list fragment and sends its
        // first list request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StationListFragment f = StationRig.fragment(main, StationListFragment.class);
        ListView list = (ListView) f.getView().findViewById(R.id.station_list);
        // The user's three own stations plus the attached one.
        awaitRows(list, 4);
        // Each pair holds a popup option's id name and the expected count: three solar (two own
        // and one attached), one UPS, and four in all.
        String[][] filters = {{"linear_solar", "3"}, {"linear_ups", "1"}, {"linear_all", "4"}};
        for (String[] filter : filters) {
            f.getView().findViewById(R.id.choose_type).performClick();
            // Each tap on choose_type opens a new popup, so the latest one is looked up on every
            // round.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.class.getField(filter[0]).getInt(null)).performClick();
            assertEquals(filter[0], Integer.parseInt(filter[1]), list.getAdapter().getCount());
        }
        // The share toggle leaves only the attached station.
        f.getView().findViewById(R.id.choose_share).performClick();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StationActivity station = follow(main, StationActivity.class);
        assertEquals(bobs, station.getIntent().getIntExtra("station_id", -1));
        // The attached station opens with station_share false; the default of true means a missing
        // extra would fail this check.
        assertEquals(false, station.getIntent().getBooleanExtra("station_share", true));
    }

    @Test
    public void searchFindsStationsByNameAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.station_search_button).performClick();
        SearchStationActivity search = follow(main, SearchStationActivity.class);
        ListView list = (ListView) search.findViewById(R.id.search_station_list);
        // All three of the user's own stations are listed before anything is typed.
        awaitRows(list, 3);
        ((EditText) search.findViewById(R.id.editview_search_station)).setText("SUNSET");
        // Uppercase "SUNSET" still finds "Sunset farm" with no button pressed, so the name filter
        // ignores case and applies as the text changes.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StationActivity station = follow(search, StationActivity.class);
        assertEquals(sunset, station.getIntent().getIntExtra("station_id", -1));
        // The user's own station opens with station_share true; the default of false makes a
        // missing extra fail.
        assertTrue(station.getIntent().getBooleanExtra("station_share", false));
        // A station created with systemType 1 is passed on as "Solar".
        assertEquals("Solar", station.getIntent().getStringExtra("station_type_enum"));
    }
}
