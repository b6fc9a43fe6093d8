/*
 * Checks device screens against the rig's server. A solar station's device tab opens
 * DeviceDataActivity, whose real-time, history and alert fragments must match the server's
 * getReal, getLog and alert data. The type edit screen saves a picked category. A UPS dashboard
 * lists its collectors and alerts, and an ECIQ cabinet lists its sub-devices. awaitRows and
 * tapFirstDevice are package-visible for the other station tests.
 */
package com.lanmevia.solarcloud.feature.station;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonDeviceGroup;
import com.lanmevia.solarcloud.data.bean.JsonDeviceIncrease;
import com.lanmevia.solarcloud.feature.station.device.edit.DeviceTypeEditActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.DeviceDataActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.DeviceEciqActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.EciqListFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.history.DeviceHistoryFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.DeviceAlertFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.DeviceRealTimeFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.AlertFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.DeviceListFragment;
import com.lanmevia.solarcloud.feature.station.exhibition.StationUpsActivity;
import com.lanmevia.solarcloud.util.GsonUtils;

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

    /**
     * The count must equal rows exactly. The adapter may be null until data arrives, so null is
     * treated as not yet.
     */
    static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** The device tab of a station screen: waits for its rows, then taps the first. */
    static <T extends Activity> T tapFirstDevice(FragmentActivity station, int rows, Class<T> next) throws Exception {
        // The fragment's view exists only after the fragment has been created, which setup has
        // done.
        ListView list = (ListView) fragment(station, DeviceListFragment.class).getView().findViewById(R.id.device_list_listview);
        awaitRows(list, rows);
        // The row view comes from the adapter rather than from the list's children, so no layout
        // pass is needed; position 0 and id 0 go to the item click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return follow(station, next);
    }

    private StationUpsActivity openUps(int id) {
        // The station id is the rig's; the other extras are fixed values the screen reads.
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
        // The device id is kept as a string for rig.call parameters; -1 means the extra is
        // missing.
        String dev = device.getIntent().getIntExtra("device_id", -1) + "";

        JsonArray real = rig.call("/common/ajax/device/getReal.do", "stationId", "" + id, "deviceId", dev)
                .getAsJsonObject("data").getAsJsonArray("schemas");
        // The real-time list shows one row per schema entry from getReal.
        awaitRows((ListView) fragment(device, DeviceRealTimeFragment.class).getView().findViewById(R.id.device_realtime_listview), real.size());

        final WebView web = (WebView) fragment(device, DeviceHistoryFragment.class).getView().findViewById(R.id.webview);
        // Robolectric loads no pages, so onPageFinished is called by hand with the last loaded
        // URL. The fragment then pushes its chart data as JavaScript.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastEvaluatedJavascript() != null;
            }
        });
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The script is a call with one single-quoted JSON argument, such as
        // f('{"days":[…],"values":[…]}'). The text between the first "('" and the last "')" is
        // parsed as that object.
        JsonObject drawn = new JsonParser().parse(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"))).getAsJsonObject();
        JsonArray log = rig.call("/common/ajax/device/getLog.do", "stationId", "" + id, "deviceId", dev,
                "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).getAsJsonArray("data");
        assertEquals(log.size(), drawn.getAsJsonArray("days").size());
        assertEquals(log.size(), drawn.getAsJsonArray("values").size());

        awaitRows((ListView) fragment(device, DeviceAlertFragment.class).getView().findViewById(R.id.alert_device_listview), 1);
        StationRig.awaitText(device, "Grid overvoltage");
    }

    /** The type screen for devices just added: each row's spinner lists the server's types at the device's own, and Save sends the picked type's id. */
    @Test
    public void typeScreenSavesThePickedType() throws Exception {
        int id = rig.station("Sunny", 1, rig.collector("GPRS", 2, 0, 1));
        // The first top-level device is the collector, and its first sub-device is the one whose
        // type gets edited.
        String top = rig.call("/common/ajax/device/getList.do", "stationId", "" + id).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        String sub = rig.call("/common/ajax/device/getList.do", "stationId", "" + id, "groupCode", "subDevices", "parentId", top)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The screen gets the same bean the add flow returns, with the sub-device at category 20
        // named "String inverter 1".
        JsonDeviceIncrease added = GsonUtils.toBean(JsonDeviceIncrease.class,
                "{\"status\":0,\"data\":[{\"id\":" + sub + ",\"deviceCategoryId\":20,\"deviceName\":\"String inverter 1\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTypeEditActivity.class).putExtra("result", added);
        final DeviceTypeEditActivity edit = Robolectric.buildActivity(DeviceTypeEditActivity.class, intent).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.device_typeedit_listview);
        awaitRows(list, 1);
        Spinner types = (Spinner) list.getAdapter().getView(0, null, list).findViewById(R.id.spinner_device_edittype);
        // The spinner lists the server's nine types, preselected at the device's own category.
        assertEquals(9, types.getCount());
        assertEquals("String inverter", ((JsonDeviceGroup.DeviceGroup.Normal) types.getSelectedItem()).categoryName);
        // The row view is not attached to the list, so its selection listener is called directly
        // rather than through setSelection.
        types.getOnItemSelectedListener().onItemSelected(types, null, 4, 4); // Hybrid inverter
        edit.findViewById(R.id.edit_device_type).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Saving stores the picked type's id, 21, as the device's categoryId.
        assertEquals(21, rig.call("/common/ajax/device/base/info.do", "deviceId", sub).getAsJsonObject("data").get("categoryId").getAsInt());
    }

    @Test
    public void upsDashboardShowsDevicesAndAlerts() throws Exception {
        // With two collectors, the dashboard's device list shows two rows.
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
        // Tapping the ECIQ cabinet opens DeviceEciqActivity instead of DeviceDataActivity.
        DeviceEciqActivity eciq = tapFirstDevice(openUps(id), 1, DeviceEciqActivity.class);
        ListView subs = (ListView) fragment(eciq, EciqListFragment.class).getView().findViewById(R.id.device_list_listview);
        awaitRows(subs, 3);
        // Row 1 is the second sub-device, named "Battery pack 2".
        assertEquals("Battery pack 2", ((TextView) subs.getAdapter().getView(1, null, subs).findViewById(R.id.device_name)).getText().toString());
    }
}
