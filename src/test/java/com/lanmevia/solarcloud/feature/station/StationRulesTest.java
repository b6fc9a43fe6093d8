/*
 * Checks station-screen rules that the scenario tests leave out: how the chart models build line
 * JSON, how chart JSON is escaped into a JavaScript URL, the end of alert paging, the name and
 * coordinate checks, failure handling on the create screen, and the menu of a shared station. The
 * chart model test builds the model classes by reflection and sets their data directly, so no
 * request is made.
 */
package com.lanmevia.solarcloud.feature.station;

import android.view.Menu;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonStationLineData;
import com.lanmevia.solarcloud.feature.station.create.CreateStationActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditStationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.AlertFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.ChartFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.DeviceTest.awaitRows;
import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static com.lanmevia.solarcloud.feature.station.StationRig.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationRulesTest extends StationRig.Case {

    /** The day's first reading may carry no values yet: the legend comes from the first that does, and each value stays under its own time. */
    @Test
    public void chartLegendComesFromTheFirstEntryWithValues() throws Exception {
        // A day of two readings: the first, at 00:00, has no schemas; the second has a power value
        // of 1.5 and an empty energy value.
        String day = "{\"status\":0,\"data\":[{\"date\":\"00:00\",\"schemas\":[]},"
                + "{\"date\":\"00:05\",\"schemas\":[{\"code\":\"Power\",\"name\":\"Power\",\"value\":\"1.5\",\"order\":1},"
                + "{\"code\":\"DayEnergy\",\"name\":\"Energy\",\"value\":\"\",\"order\":2}]}]}";
        // Each model class is found by name, built through its int constructor with
        // getDeclaredConstructor and setAccessible, and given the parsed day in mLineData.
        for (String model : new String[]{"SummaryModel", "ChartModel"}) {
            Class<?> c = Class.forName("com.lanmevia.solarcloud.feature.station.exhibition." + model);
            Constructor<?> make = c.getDeclaredConstructor(int.class);
            make.setAccessible(true);
            Object m = make.newInstance(1);
            Field data = c.getDeclaredField("mLineData");
            data.setAccessible(true);
            data.set(m, GsonUtils.toBean(JsonStationLineData.class, day));
            JsonObject chart = new com.google.gson.JsonParser().parse((String) c.getMethod("getLineChartResponse").invoke(m)).getAsJsonObject();
            assertEquals(model, "Power", chart.getAsJsonArray("legend").get(0).getAsString());
            // The power series has one entry per time: an empty string under 00:00 and 1.5 written
            // with three decimals under 00:05, so no value moves onto an earlier time.
            assertEquals(model, "[\"\",\"1.500\"]", chart.getAsJsonArray("series").get(0).getAsJsonObject().get("data").toString());
        }
    }

    @Test
    public void chartJsonWithQuotesAndPercentReachesThePageIntact() throws Exception {
        StationActivity a = SolarDashboardTest.open(rig.station("Sunny", 1), "Sunny", true);
        ChartFragment chart = fragment(a, ChartFragment.class);
        WebView web = (WebView) chart.getView().findViewById(R.id.webview);
        // The legend holds an apostrophe, a percent sign and escaped double quotes, each of which
        // could break a single-quoted javascript: URL.
        String json = "{\"legends\":[\"Bob's 100% \\\"roof\\\"\"],\"xAxisData\":[],\"series\":[]}";
        chart.drawBarChart(json);
        String url = shadowOf(web).getLastLoadedUrl();
        // jsArg undoes the backslash-u escaping, so the legend must come back equal to the input.
        assertEquals("Bob's 100% \"roof\"", StationRig.jsArg(url).getAsJsonArray("legends").get(0).getAsString());
        String arg = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        // The raw argument must hold no apostrophe, which would end the JavaScript string, and no
        // percent sign, which a javascript: URL would decode.
        assertFalse(url, arg.contains("'") || arg.contains("%"));
    }

    @Test
    public void loadingMoreAlertsAtTheEndSaysNoMoreAndKeepsTheRows() throws Exception {
        String[] sns = new String[10];
        for (int i = 0; i < sns.length; i++)
            rig.srv.addCollector(sns[i] = String.format(Locale.US, "GPRS8%07d", i), 2, 1, "Fault " + i, 1);
        StationActivity a = SolarDashboardTest.open(rig.station("Sunny", 1, sns), "Sunny", true);
        AlertFragment f = fragment(a, AlertFragment.class);
        final ListView list = (ListView) f.getView().findViewById(R.id.alert_list_listview);
        awaitRows(list, 10);
        final RefreshLayout refresh = (RefreshLayout) f.getView().findViewById(R.id.alert_list_swipeRefresh);
        list.layout(0, 0, 480, 100000);
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(11, list.getCount()); // the footer shows while page 2 loads
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the toast and the footer's removal, when the list count drops
                // back to 10.
                return "No more data".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 10;
            }
        });
        // The adapter count leaves out the footer; all ten rows are kept.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void createRefusesAOneLetterName() throws Exception {
        // CreateStationTest.fillIn fills in the form for a new solar station named "Roof", and the
        // name is then overwritten with a single letter.
        CreateStationActivity create = CreateStationTest.fillIn(R.id.new_solar_station, "Roof");
        ((EditText) create.findViewById(R.id.station_name)).setText("R");
        create.findViewById(R.id.create_station_next).performClick();
        assertEquals("The station name needs at least 2 characters", ShadowToast.getTextOfLatestToast());
        android.content.Intent next = shadowOf(create).getNextStartedActivity();
        // No screen may be started; an intent without a component, such as a permission request,
        // is tolerated.
        assertTrue(String.valueOf(next), next == null || next.getComponent() == null);
    }

    @Test
    public void aStepOfTheCreateChainFailingClosesTheWaitingDialog() throws Exception {
        // The first server address is replaced by one where nothing listens, so every request
        // fails; the array is static and shared with later tests, so the finally block restores
        // it.
        String root = com.lanmevia.solarcloud.network.SolarUrl.URLS[0][0];
        com.lanmevia.solarcloud.network.SolarUrl.URLS[0][0] = "127.0.0.1:1"; // no server there
        try {
            CreateStationActivity create = org.robolectric.Robolectric.buildActivity(CreateStationActivity.class).setup().get();
            // Captures the waiting dialog shown when the screen opens, so the test can watch it
            // close after the failure.
            final android.app.Dialog waiting = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !waiting.isShowing();
                }
            });
            // The template spinner stays empty because its lookup failed.
            assertEquals(0, ((android.widget.Spinner) create.findViewById(R.id.spinner_template)).getCount());
        } finally {
            com.lanmevia.solarcloud.network.SolarUrl.URLS[0][0] = root;
        }
    }

    @Test
    public void editStationChecksTheCoordinatesAndIsReadOnlyWhenShared() throws Exception {
        int id = rig.station("Sunny", 1);
        StationActivity own = SolarDashboardTest.open(id, "Sunny", true);
        shadowOf(own).clickMenuItem(R.id.edit_station_infor);
        final EditStationActivity edit = follow(own, EditStationActivity.class);
        // Picks the country, region and city through the area tree and sets capacity and price, so
        // only the coordinates can fail the save.
        StationRig.pickArea(edit, R.id.country_name_layout, "Germany", "Bavaria", "Munich");
        ((EditText) edit.findViewById(R.id.station_capacity)).setText("10");
        ((EditText) edit.findViewById(R.id.station_price)).setText("0.3");
        // Each case holds an input and the toast it should raise: longitude 181 is out of range,
        // latitude -90 is refused as well, and a semicolon instead of a comma gets the format
        // message.
        String[][] cases = {{"181,48", "Longitude must be between -180 and 180"}, {"11,-90", "Latitude must be between -90 and 90"},
                {"11;48", "Longitude,latitude (e.g. 113.94,22.54)"}};
        for (String[] c : cases) {
            ((EditText) edit.findViewById(R.id.station_lon_lat)).setText(c[0]);
            shadowOf(edit).clickMenuItem(R.id.save);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The screen stays open and the server still has the old name, so no invalid save reached
        // the server.
        assertFalse(edit.isFinishing());
        assertEquals("Sunny", rig.call("/common/ajax/station/baseinfo.do", "stationId", "" + id).getAsJsonObject("data").get("name").getAsString());

        StationActivity shared = SolarDashboardTest.open(id, "Sunny", false);
        // idle runs the posted main-thread work so the toolbar menu is in place before it is read.
        StationRig.idle();
        Menu menu = ((android.support.v7.widget.Toolbar) shared.findViewById(R.id.toolbar)).getMenu();
        // The screen for a station the user does not own drops the edit item and shows
        // cancel_collect.
        assertNull(menu.findItem(R.id.edit_station_infor));
        assertTrue(menu.findItem(R.id.cancel_collect).isVisible());
    }
}
