/*
 * Walks the new-station flow from MainActivity and checks what the rig's server stored. fillIn
 * holds the shared steps: open AddStationActivity from the main screen, pick a kind, then on
 * CreateStationActivity wait for the time zone and area lists and fill in name, area and address.
 * The solar case goes on through StationTemplateActivity (currency symbol, capacity, price). The
 * UPS case sets the address through the map page's JavaScript interface, overrides the time zone,
 * creates the station and lands on ChooseDeviceActivity.
 */
package com.lanmevia.solarcloud.feature.station;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.map.google.GoogleMapActivity;
import com.lanmevia.solarcloud.feature.station.create.AddStationActivity;
import com.lanmevia.solarcloud.feature.station.create.CreateStationActivity;
import com.lanmevia.solarcloud.feature.station.create.StationTemplateActivity;
import com.lanmevia.solarcloud.feature.station.device.increase.ChooseDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateStationTest extends StationRig.Case {

    /** From the main screen's "new station": the kind, then name, area (Germany, Bavaria, Munich) and address. */
    static CreateStationActivity fillIn(int kind, String name) throws Exception {
        // A fresh main screen is built on each call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.station_add_button).performClick();
        AddStationActivity add = follow(main, AddStationActivity.class);
        // kind is the id of a view on AddStationActivity, such as R.id.new_solar_station or
        // R.id.new_ups_station.
        add.findViewById(kind).performClick();
        final CreateStationActivity create = follow(add, CreateStationActivity.class);
        final Spinner zones = (Spinner) create.findViewById(R.id.spinner_timezone);
        // Both lists load asynchronously, so picking the area and checking the zone wait until
        // more than 97 zones and at least one area row are present.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return zones.getCount() > 97 && StationRig.treeList(create).getAdapter().getCount() > 0;
            }
        });
        ((EditText) create.findViewById(R.id.station_name)).setText(name);
        StationRig.pickArea(create, R.id.linear_area, "Germany", "Bavaria", "Munich");
        // Choosing the last level (the city) closes the area popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The zone is not set by hand: picking Munich moves the zone spinner to Europe/Berlin.
        assertEquals("Europe/Berlin", ((com.lanmevia.solarcloud.data.bean.JsonDictionaryList.Dictionary) zones.getSelectedItem()).value);
        ((EditText) create.findViewById(R.id.station_address)).setText("Marienplatz 1");
        return create;
    }

    private JsonObject base(int id) throws Exception {
        return rig.call("/common/ajax/station/baseinfo.do", "stationId", "" + id).getAsJsonObject("data");
    }

    @Test
    public void solarStationThroughItsTemplate() throws Exception {
        CreateStationActivity create = fillIn(R.id.new_solar_station, "Roof");
        create.findViewById(R.id.create_station_next).performClick();
        final StationTemplateActivity template = follow(create, StationTemplateActivity.class);
        final Spinner symbols = (Spinner) template.findViewById(R.id.spinner_symbol);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return symbols.getCount() > 2;
            }
        });
        // Index 2 of the symbol list is stored as "€", as the schema check below shows.
        symbols.setSelection(2);
        ((EditText) template.findViewById(R.id.station_capacity)).setText("12.5");
        ((EditText) template.findViewById(R.id.station_price)).setText("0.31");
        template.findViewById(R.id.edit_station_template_next).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The flow returns no id, so the test polls the solar list (systemType 1) and
                // takes its first entry; the rig user must own only this solar station.
                return rig.call("/common/ajax/station/filter/list.do", "systemType", "1").getAsJsonArray("data").size() > 0;
            }
        });
        int id = rig.call("/common/ajax/station/filter/list.do", "systemType", "1").getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("base").get("stationId").getAsInt();
        JsonObject base = base(id);
        assertEquals("Roof", base.get("name").getAsString());
        assertEquals("Europe/Berlin", base.get("timeZone").getAsString());
        assertEquals("Marienplatz 1", base.get("address").getAsString());
        // 211 is the area id the server stores for the Munich pick.
        assertEquals("211", base.get("areaId").getAsString());
        StringBuilder values = new StringBuilder();
        // The schema values are joined in stored order (capacity, symbol, price), each followed by
        // a space, giving "12.5 € 0.31 ".
        for (JsonElement e : base.getAsJsonArray("schemas"))
            values.append(e.getAsJsonObject().get("value").getAsString()).append(' ');
        assertEquals("12.5 € 0.31 ", values.toString());
    }

    @Test
    public void upsStationWithAreaTimeZoneAndThenItsDevices() throws Exception {
        final CreateStationActivity create = fillIn(R.id.new_ups_station, "Cabinet room");
        // the map picker beside the address: its page hands the typed position to jsInterface
        create.findViewById(R.id.address_map).performClick();
        // The map button starts GoogleMapActivity for a result.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, pick).setup().get();
        Object js = shadowOf((WebView) map.findViewById(R.id.webView_map)).getJavascriptInterface("jsInterface");
        for (java.lang.reflect.Method m : js.getClass().getDeclaredMethods()) { // as the page calls them
            // Methods are matched by name alone and made accessible so they can be invoked
            // reflectively; any other method is left alone.
            m.setAccessible(true);
            if (m.getName().equals("setAddress"))
                m.invoke(js, "Leopoldstr. 2");
            else if (m.getName().equals("setLongitude"))
                m.invoke(js, 11.58);
        }
        // This runs what those calls posted to the main looper, so submit sees the address.
        StationRig.idle();
        map.findViewById(R.id.address_submit).performClick();
        // The map's result is handed back with the original pick intent, the same route a real
        // return takes.
        shadowOf(create).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        StationRig.idle(); // ButterKnife takes the next click only after this
        assertEquals("Leopoldstr. 2", ((EditText) create.findViewById(R.id.station_address)).getText().toString());
        Spinner zones = (Spinner) create.findViewById(R.id.spinner_timezone);
        // Index 0 replaces the zone that Munich chose, and the server then stores Pacific/Midway.
        zones.setSelection(0);
        // A UPS station is created straight from this screen, with no template step.
        create.findViewById(R.id.create_station).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        });
        // After creating, the screen finishes and opens ChooseDeviceActivity with
        // create_station_id set to the new station's id.
        ChooseDeviceActivity choose = follow(create, ChooseDeviceActivity.class);
        // systemType 3 lists UPS stations; the first is taken as the one just made.
        JsonArray ups = rig.call("/common/ajax/station/filter/list.do", "systemType", "3").getAsJsonArray("data");
        JsonObject base = base(ups.get(0).getAsJsonObject().getAsJsonObject("base").get("stationId").getAsInt());
        assertEquals("Cabinet room", base.get("name").getAsString());
        assertEquals("Pacific/Midway", base.get("timeZone").getAsString());
        assertEquals("Leopoldstr. 2", base.get("address").getAsString());
        assertEquals(base.get("id").getAsInt(), choose.getIntent().getIntExtra("create_station_id", -1));
    }
}
