/*
 * Drives the station dashboard and its summary, chart, device and alert tabs, and compares what
 * each screen shows with the server's own replies fetched through rig.call as the same user.
 * Station contents come from collectors that the rig creates, and their state decides how each one
 * is counted and filtered. The chart checks read the JSON that the app passes to the chart page's
 * JavaScript functions through pageJson, so they test the data handed over rather than the
 * drawing. Other test classes also use the static open helper to start the station screen directly
 * from an intent.
 */
package com.lanmevia.solarcloud.feature.station;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.station.exhibition.AlertFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.ChartFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.DeviceListFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.SummaryFragment;
import com.lanmevia.solarcloud.util.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.fragment;
import static com.lanmevia.solarcloud.feature.station.StationRig.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SolarDashboardTest extends StationRig.Case {

    /**
     * Builds the intent extras the station screen reads, with own placed in station_share, which
     * decides whether the screen acts as the owner's view. The code and type extras are fixed.
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first requests have been sent when it returns.
     */
    static StationActivity open(int id, String name, boolean own) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationActivity.class)
                .putExtra("station_id", id).putExtra("station_name", name).putExtra("station_share", own)
                .putExtra("station_code", "230001").putExtra("station_type", 1).putExtra("station_type_enum", "Solar");
        return Robolectric.buildActivity(StationActivity.class, intent).setup().get();
    }

    /**
     * Flattens a JSON array of primitives into strings, so the shown chart values can be searched
     * with contains.
     */
    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a)
            l.add(e.getAsString());
        return l;
    }

    @Test
    public void summaryShowsTheStationsRealDataAndTodaysCurves() throws Exception {
        // A WiFi collector in state 0 (normal) with two devices behind it gives the station real
        // data and day lines to show.
        int id = rig.station("Sunny", 1, rig.collector("WIFI", 1, 0, 2));
        JsonArray real = rig.call("/common/ajax/station/getReal.do", "stationId", "" + id).getAsJsonArray("data");
        final StationActivity a = open(id, "Sunny", true);
        // Waits until the second tile's label appears, which shows that the real-data reply has
        // been rendered.
        StationRig.awaitText(a, real.get(1).getAsJsonObject().get("name").getAsString());
        JsonObject tile = real.get(1).getAsJsonObject();
        // The tile text is the value followed by its unit in parentheses; for example, value 3.2
        // and unit kW would read "3.2(kW)".
        assertEquals(tile.get("value").getAsString() + "(" + tile.get("unit").getAsString() + ")",
                ((TextView) a.findViewById(R.id.value2)).getText().toString());
        android.text.Spanned value = (android.text.Spanned) ((TextView) a.findViewById(R.id.value2)).getText();
        // The spans come back in text order: the first covers the value and the second covers the
        // unit.
        android.text.style.AbsoluteSizeSpan[] sizes = value.getSpans(0, value.length(), android.text.style.AbsoluteSizeSpan.class);
        assertEquals(50, sizes[0].getSize()); // the value, then its unit smaller
        assertEquals(40, sizes[1].getSize());
        android.view.View info = a.findViewById(R.id.linear_plant_infor); // closed at the start, its button labelled
        assertEquals(android.view.View.INVISIBLE, info.getVisibility());
        a.findViewById(R.id.station_infor_button).performClick();
        assertEquals(android.view.View.VISIBLE, info.getVisibility());

        // The summary tab draws its day curve in a web page; with load true, pageJson first
        // reports that the page finished loading, which lets the app push its data.
        WebView web = (WebView) fragment(a, SummaryFragment.class).getView().findViewById(R.id.webview);
        JsonObject lines = pageJson(web, true, "drawPowerLines");
        JsonArray day = rig.call("/common/ajax/station/getLines.do", "stationId", "" + id,
                "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).getAsJsonArray("data");
        // The chart has one x-axis point per reading and one series per schema of the first
        // reading.
        assertEquals(day.size(), lines.getAsJsonArray("xAxisData").size());
        assertEquals(day.get(0).getAsJsonObject().getAsJsonArray("schemas").size(), lines.getAsJsonArray("series").size());
    }

    @Test
    public void chartShowsTheDayMonthYearAndTotalSeriesOfTheServer() throws Exception {
        int id = rig.station("Sunny", 1, rig.collector("WIFI", 1, 0, 2));
        StationActivity a = open(id, "Sunny", true);
        a.findViewById(R.id.tab_chart).performClick();
        ChartFragment chart = fragment(a, ChartFragment.class);
        WebView web = (WebView) chart.getView().findViewById(R.id.webview);
        Date now = new Date();
        // The day view is the one shown when the chart tab opens, so its data comes without
        // tapping a radio button.
        JsonObject day = pageJson(web, true, "drawPowerLines");
        JsonArray lines = rig.call("/common/ajax/station/getLines.do", "stationId", "" + id,
                "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)).getAsJsonArray("data");
        assertEquals(lines.size(), day.getAsJsonArray("xAxisData").size());

        // Each row holds the radio button's id name, the server path for that period and the date
        // pattern to send; null marks the all-time view, which sends an empty date.
        String[][] units = {{"radio_month", "/ajax/energy/daily/plant.do", "yyyy-MM"},
                {"radio_year", "/ajax/energy/monthly/plant.do", "yyyy"}, {"radio_all", "/ajax/energy/annually/station.do", null}};
        for (String[] u : units) {
            // Looks up the radio button's id by its field name in R.id through reflection, so the
            // table can hold plain names.
            chart.getView().findViewById(R.id.class.getField(u[0]).getInt(null)).performClick();
            // With load false, pageJson waits only for a fillMonthData call whose URL differs from
            // the last one loaded, because the page is already loaded.
            JsonObject bars = pageJson(web, false, "fillMonthData");
            JsonArray server = rig.call(u[1], "stationId", "" + id, "date",
                    u[2] == null ? "" : new SimpleDateFormat(u[2], Locale.US).format(now)).getAsJsonObject("data").getAsJsonArray("lists");
            List<String> shown = strings(bars.getAsJsonArray("series").get(0).getAsJsonObject().getAsJsonArray("data"));
            // For example, a server list of 3 values gives 5 shown entries.
            assertEquals(u[0], server.size() + 2, shown.size()); // "-" at both ends
            for (int i = 0; i < server.size(); i++)
                assertTrue(u[0], shown.contains(server.get(i).getAsJsonObject().get("value").getAsString()));
            // Makes sure the loop above had something to check, since an empty server list would
            // let it pass without checking anything.
            assertTrue(server.size() > 0);
        }
    }

    @Test
    public void devicesTabFiltersByStateAndSearches() throws Exception {
        // A GPRS collector in state 1 (alarm) with one device; its SN is kept to compare with the
        // row under the alarm filter.
        String alarm = rig.collector("GPRS", 2, 1, 1);
        // Three collectors, one normal, one in alarm and one offline, give one row each.
        int id = rig.station("Sunny", 1, rig.collector("WIFI", 1, 0, 2), alarm, rig.collector("WIFI", 1, 2, 1));
        final StationActivity a = open(id, "Sunny", true);
        a.findViewById(R.id.tab_device).performClick();
        DeviceListFragment f = fragment(a, DeviceListFragment.class);
        final ListView list = (ListView) f.getView().findViewById(R.id.device_list_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        Spinner filter = (Spinner) f.getView().findViewById(R.id.spinner_state_filter);
        int[] expected = {1, 1, 1, 3}; // normal, alarm, offline, all
        for (int i = 0; i < 4; i++) {
            filter.setSelection(i);
            // idle runs the main-thread work posted by the selection before the rows are counted.
            StationRig.idle();
            assertEquals(expected[i], list.getAdapter().getCount());
        }
        filter.setSelection(1);
        StationRig.idle();
        // The only row under the alarm filter must be the alarm collector.
        assertEquals(alarm, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_sn)).getText().toString());

        ((EditText) f.getView().findViewById(R.id.editview_search)).setText("wifi0");
        // Both WiFi SNs start with "WIFI" followed by a zero-padded counter, so the lowercase
        // query "wifi0" finds two rows only if the search ignores case.
        f.getView().findViewById(R.id.image_search).performClick();
        // The rows are counted straight after the click, with no wait, so the search must apply at
        // once.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void alertsTabPagesTenAtATime() throws Exception {
        String[] sns = new String[12];
        for (int i = 0; i < sns.length; i++) {
            // Twelve collectors, numbered in a format unlike the rig's own SNs, each with its own
            // fault text, are more than a single page of alerts.
            sns[i] = String.format(Locale.US, "GPRS9%07d", i);
            rig.srv.addCollector(sns[i], 2, 1, "Fault " + i, 1);
        }
        int id = rig.station("Sunny", 1, sns);
        StationActivity a = open(id, "Sunny", true);
        a.findViewById(R.id.tab_alert).performClick();
        AlertFragment f = fragment(a, AlertFragment.class);
        final ListView list = (ListView) f.getView().findViewById(R.id.alert_list_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can be null until the first reply arrives.
                return list.getAdapter() != null && list.getAdapter().getCount() == 10;
            }
        });
        RefreshLayout refresh = (RefreshLayout) f.getView().findViewById(R.id.alert_list_swipeRefresh);
        list.layout(0, 0, 480, 100000); // every row on screen: the list stands at its end
        // Reporting that the scroll has come to rest at the end of the list makes the refresh
        // layout ask for the next page.
        refresh.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The first page of 10 plus the remaining 2 gives 12.
                return list.getAdapter().getCount() == 12;
            }
        });
    }
}
