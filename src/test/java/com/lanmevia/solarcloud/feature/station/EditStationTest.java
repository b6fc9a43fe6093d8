/*
 * Each test starts from a solar station with one WIFI collector, shown on its dashboard through
 * SolarDashboardTest.open, and drives the dashboard's menu. It edits the station and hands the
 * result back so the title updates, renames or deletes the collector through EditDeviceActivity,
 * and deletes the station. Every outcome is read back from the rig's server.
 */
package com.lanmevia.solarcloud.feature.station;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.station.edit.EditDeviceActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditDeviceInforActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditStationActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.StationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.awaitFinish;
import static com.lanmevia.solarcloud.feature.station.StationRig.confirm;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditStationTest extends StationRig.Case {
    /**
     * setUp makes a new station for each test, and this holds its id.
     */
    private int id;
    private StationActivity station;

    @Before
    public void setUp() throws Exception {
        id = rig.station("Sunny", 1, rig.collector("WIFI", 1, 0, 2));
        station = SolarDashboardTest.open(id, "Sunny", true);
    }

    private JsonObject base() throws Exception {
        return rig.call("/common/ajax/station/baseinfo.do", "stationId", "" + id).getAsJsonObject("data");
    }

    @Test
    public void editStationSavesAndRenamesTheDashboard() throws Exception {
        shadowOf(station).clickMenuItem(R.id.edit_station_infor);
        final EditStationActivity edit = follow(station, EditStationActivity.class);
        final Spinner zones = (Spinner) edit.findViewById(R.id.spinner_timezone);
        // Edits are typed only after the screen has loaded the zone list and the station's current
        // name.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return zones.getCount() > 97 && ((EditText) edit.findViewById(R.id.station_name)).getText().length() > 0;
            }
        });
        ((EditText) edit.findViewById(R.id.station_name)).setText("Sunny roof");
        ((EditText) edit.findViewById(R.id.station_lon_lat)).setText("11.58,48.13");
        StationRig.pickArea(edit, R.id.country_name_layout, "United States", "New York", "New York City");
        ((EditText) edit.findViewById(R.id.station_capacity)).setText("10");
        ((EditText) edit.findViewById(R.id.station_price)).setText("0.42");
        shadowOf(edit).clickMenuItem(R.id.save);
        awaitFinish(edit);
        JsonObject base = base();
        assertEquals("Sunny roof", base.get("name").getAsString());
        assertEquals("11.58", base.get("longitude").getAsString());
        // 321 is the area id the server stores for the New York City pick.
        assertEquals("321", base.get("areaId").getAsString());
        assertEquals("¥", base.getAsJsonArray("schemas").get(1).getAsJsonObject().get("value").getAsString()); // the symbol, as create keeps it
        // Schema index 2 holds the price.
        assertEquals("0.42", base.getAsJsonArray("schemas").get(2).getAsJsonObject().get("value").getAsString());
        // The edit screen's result is handed back through the for-result intent that opened it,
        // and the dashboard then retitles itself.
        shadowOf(station).receiveResult(shadowOf(station).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Sunny roof", station.getSupportActionBar().getTitle().toString());
    }

    /**
     * The list shows one group per top-level device, so one group means the single collector has
     * loaded.
     */
    private ExpandableListView editDevices() throws Exception {
        shadowOf(station).clickMenuItem(R.id.edit_device);
        EditDeviceActivity edit = follow(station, EditDeviceActivity.class);
        final ExpandableListView list = (ExpandableListView) edit.findViewById(R.id.device_editlist_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        return list;
    }

    @Test
    public void editADevicesName() throws Exception {
        ExpandableListView list = editDevices();
        // The adapter builds the group view whose edit icon is clicked.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.icon_edit).performClick();
        // The list's context is the EditDeviceActivity, which started the info screen.
        final EditDeviceInforActivity infor = follow((android.app.Activity) list.getContext(), EditDeviceInforActivity.class);
        // The existing name "WiFi collector" must be showing before it is replaced.
        StationRig.awaitText(infor, "WiFi collector");
        ((EditText) infor.findViewById(R.id.device_name)).setText("Roof logger");
        shadowOf(infor).clickMenuItem(R.id.save);
        awaitFinish(infor);
        JsonArray devices = rig.call("/common/ajax/device/getList.do", "stationId", "" + id).getAsJsonArray("data");
        assertEquals("Roof logger", devices.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void deleteADevice() throws Exception {
        final ExpandableListView list = editDevices();
        // Delete asks first; confirm() accepts the dialog.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.icon_delete).performClick();
        confirm();
        // The delete finishes asynchronously, so the server's list is polled until it is empty.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rig.call("/common/ajax/device/getList.do", "stationId", "" + id).getAsJsonArray("data").size() == 0;
            }
        });
    }

    @Test
    public void deleteTheStation() throws Exception {
        shadowOf(station).clickMenuItem(R.id.delete_station);
        confirm();
        // After the delete, the dashboard closes itself and the rig user owns no stations.
        awaitFinish(station);
        assertTrue(rig.srv.stationNamesOf(rig.user).isEmpty());
    }
}
