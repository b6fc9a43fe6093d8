package com.lanmevia.solarcloud.feature.station;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.station.device.exhibition.DeviceDataActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.DeviceEciqActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.EciqListFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.history.DeviceHistoryFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.DeviceAlertFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.DeviceRealTimeFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.AlertFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.DeviceListFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.StationUpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static com.lanmevia.solarcloud.feature.station.StationRig.fragment;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends StationRig.Case {

    static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** The device tab of a station screen: waits for its rows, then taps the first. */
    static <T extends Activity> T tapFirstDevice(FragmentActivity station, int rows, Class<T> next) throws Exception {
        ListView list = (ListView) fragment(station, DeviceListFragment.class).getView().findViewById(R.id.device_list_listview);
        awaitRows(list, rows);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return follow(station, next);
    }

    private StationUpsActivity openUps(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationUpsActivity.class)
                .putExtra("station_id", id).putExtra("station_name", "Cabinets").putExtra("station_share", true)
                .putExtra("station_code", "230002").putExtra("station_type", 2).putExtra("station_type_enum", "PE");
        return Robolectric.buildActivity(StationUpsActivity.class, intent).setup().get();
    }

    @Test
    public void deviceShowsRealTimeValuesHistoryAndAlarms() throws Exception {
        int id = rig.station("Sunny", 1, rig.collector("GPRS", 2, 1, 1));
        FragmentActivity station = SolarDashboardTest.open(id, "Sunny", true);
        station.findViewById(R.id.tab_device).performClick();
        DeviceDataActivity device = tapFirstDevice(station, 1, DeviceDataActivity.class);
        String dev = device.getIntent().getIntExtra("device_id", -1) + "";

        JsonArray real = rig.call("/common/ajax/device/getReal.do", "stationId", "" + id, "deviceId", dev)
                .getAsJsonObject("data").getAsJsonArray("schemas");
        awaitRows((ListView) fragment(device, DeviceRealTimeFragment.class).getView().findViewById(R.id.device_realtime_listview), real.size());

        final WebView web = (WebView) fragment(device, DeviceHistoryFragment.class).getView().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastEvaluatedJavascript() != null;
            }
        });
        String script = shadowOf(web).getLastEvaluatedJavascript();
        JsonObject drawn = new JsonParser().parse(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"))).getAsJsonObject();
        JsonArray log = rig.call("/common/ajax/device/getLog.do", "stationId", "" + id, "deviceId", dev,
                "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).getAsJsonArray("data");
        assertEquals(log.size(), drawn.getAsJsonArray("days").size());
        assertEquals(log.size(), drawn.getAsJsonArray("values").size());

        awaitRows((ListView) fragment(device, DeviceAlertFragment.class).getView().findViewById(R.id.alert_device_listview), 1);
        StationRig.awaitText(device, "Grid overvoltage");
    }

    @Test
    public void upsDashboardShowsDevicesAndAlerts() throws Exception {
        int id = rig.station("Cabinets", 3, rig.collector("ECIQ", 2, 0, 3), rig.collector("GPRS", 2, 1, 1));
        StationUpsActivity ups = openUps(id);
        awaitRows((ListView) fragment(ups, DeviceListFragment.class).getView().findViewById(R.id.device_list_listview), 2);
        ups.findViewById(R.id.tab_alert).performClick();
        awaitRows((ListView) fragment(ups, AlertFragment.class).getView().findViewById(R.id.alert_list_listview), 1);
        StationRig.awaitText(ups, "Grid overvoltage");
    }

    @Test
    public void eciqCabinetListsItsSubDevices() throws Exception {
        int id = rig.station("Cabinets", 3, rig.collector("ECIQ", 2, 0, 3));
        DeviceEciqActivity eciq = tapFirstDevice(openUps(id), 1, DeviceEciqActivity.class);
        ListView subs = (ListView) fragment(eciq, EciqListFragment.class).getView().findViewById(R.id.device_list_listview);
        awaitRows(subs, 3);
        assertEquals("Battery pack 2", ((TextView) subs.getAdapter().getView(1, null, subs).findViewById(R.id.device_name)).getText().toString());
    }
}
