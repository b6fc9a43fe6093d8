/*
 * Adds devices to a fresh rig station through ChooseDeviceActivity, using a collector serial
 * number that is typed or returned by the scanner, then checks the server's device lists.
 * submitAndSave chains the common steps: tap submit, wait for the for-result start, follow into
 * DeviceBySnActivity, wait for its looked-up devices, tap save, wait for it to finish and check
 * its result code. An unknown serial stops at a toast, and nothing is added.
 */
package com.lanmevia.solarcloud.feature.station;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.station.device.increase.ChooseDeviceActivity;
import com.lanmevia.solarcloud.feature.station.device.increase.DeviceBySnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.lanmevia.solarcloud.feature.station.StationRig.await;
import static com.lanmevia.solarcloud.feature.station.StationRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends StationRig.Case {
    /**
     * The rig's station id is passed to the screen and to every device list query.
     */
    private int id;
    private ChooseDeviceActivity choose;

    @Before
    public void setUp() throws Exception {
        // The station has no collectors, so its device list starts empty, as the unknown-serial
        // test asserts.
        id = rig.station("Sunny", 1);
        // as the station's menu "new device" opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDeviceActivity.class)
                .putExtra("create_station_id", id).putExtra("station_type_enum", "Solar");
        choose = Robolectric.buildActivity(ChooseDeviceActivity.class, intent).setup().get();
    }

    private JsonArray devices() throws Exception {
        // Each call asks the server afresh for the station's top-level devices.
        return rig.call("/common/ajax/device/getList.do", "stationId", "" + id).getAsJsonArray("data");
    }

    private void submitAndSave() throws Exception {
        choose.findViewById(R.id.increase_device_submit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the recorded start in place for follow to use.
                return shadowOf(choose).peekNextStartedActivityForResult() != null;
            }
        });
        final DeviceBySnActivity bySn = follow(choose, DeviceBySnActivity.class);
        // Saving waits until the looked-up devices are shown.
        StationRig.awaitText(bySn, "String inverter");
        shadowOf(bySn).clickMenuItem(R.id.save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bySn.isFinishing();
            }
        });
        // The result code tells the caller to refresh its device list.
        assertEquals(Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE, shadowOf(bySn).getResultCode());
    }

    @Test
    public void typedCollectorSnAddsItsDevices() throws Exception {
        ((EditText) choose.findViewById(R.id.collector_sn)).setText(" WIFI00000001 ");
        submitAndSave();
        assertEquals(1, devices().size());
        assertEquals("WIFI00000001", devices().get(0).getAsJsonObject().get("sn").getAsString());
        // The collector's sub-devices are listed by parentId under the subDevices group, and there
        // are two of them.
        assertEquals(2, rig.call("/common/ajax/device/getList.do", "stationId", "" + id, "groupCode", "subDevices",
                "parentId", devices().get(0).getAsJsonObject().get("id").getAsString()).getAsJsonArray("data").size());
    }

    @Test
    public void scannedCollectorSnAddsItsDevices() throws Exception {
        choose.findViewById(R.id.image_scan).performClick();
        // Tapping the scan image starts the capture screen for a result.
        Intent scan = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals("com.dtr.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
        // The result arrives with request code 1221 and the serial in the sn extra, just as the
        // capture screen would return it.
        shadowOf(choose).receiveResult(scan, 1221, new Intent().putExtra("sn", "WIFI00000002"));
        StationRig.idle(); // ButterKnife takes the next click only after this
        assertEquals("WIFI00000002", ((EditText) choose.findViewById(R.id.collector_sn)).getText().toString());
        submitAndSave();
        assertEquals("WIFI00000002", devices().get(0).getAsJsonObject().get("sn").getAsString());
    }

    @Test
    public void unknownCollectorSnIsRefused() throws Exception {
        ((EditText) choose.findViewById(R.id.collector_sn)).setText("NOPE0001");
        choose.findViewById(R.id.increase_device_submit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The refusal shows only as a toast: no screen opens and the station keeps zero devices.
        assertEquals("Unknown collector serial number: NOPE0001", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertEquals(0, devices().size());
    }
}
