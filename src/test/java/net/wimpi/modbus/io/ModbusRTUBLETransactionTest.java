/*
 * Runs one Modbus RTU read over RTUBLEMasterConnection, with Robolectric's Bluetooth shadows
 * instead of a radio. The connection interceptor puts a service with one write/notify
 * characteristic on the shadow GATT. A background thread plays the peripheral: it waits for the
 * request bytes and has InverterStandIn answer them. It then feeds the reply back through the GATT
 * callback in pieces, so the transaction must join them before decoding.
 */
package net.wimpi.modbus.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.net.RTUBLEMasterConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;

/** RTU over BLE: the request written to the serial characteristic, the reply in 20-byte notifications. */
@RunWith(RobolectricTestRunner.class)
public class ModbusRTUBLETransactionTest {

    @Test
    public void replySpreadOverNotificationsIsRead() throws Exception {
        final InverterStandIn standIn = InverterStandIn.start(0, "ea50ktlsi");
        final String address = "00:11:22:33:44:66";
        final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
        final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, which a client
        // writes to turn notifications on.
        serial.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(serial);
        final ShadowBluetoothGatt[] gatt = new ShadowBluetoothGatt[1];
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(g -> {
            gatt[0] = Shadow.extract(g);
            gatt[0].addDiscoverableService(service);
            gatt[0].notifyConnection(address);
        });
        RTUBLEMasterConnection con = new RTUBLEMasterConnection(RuntimeEnvironment.getApplication(), address);
        con.connect();
        // the module: each request written is answered by the stand-in, 20 bytes a notification
        final byte[] enabled = gatt[0].getLatestWrittenBytes();
        Thread module = new Thread(() -> {
            // Whatever connect wrote last is the baseline. The loop compares array references, so
            // any new write ends the wait, even if its bytes equal the old ones.
            while (gatt[0].getLatestWrittenBytes() == enabled) {
                Thread.yield();
            }
            byte[] reply = standIn.answerRtu(gatt[0].getLatestWrittenBytes());
            // For 50 registers the RTU reply is 1 address + 1 function + 1 count + 100 data + 2
            // CRC = 105 bytes. That makes five 20-byte notifications and one of 5.
            for (int i = 0; i < reply.length; i += 20) {
                serial.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
                gatt[0].getGattCallback().onCharacteristicChanged(null, serial);
            }
        });
        // A daemon thread cannot keep the JVM alive if no request is ever written.
        module.setDaemon(true);
        module.start();
        ModbusRTUBLETransaction trans = new ModbusRTUBLETransaction(con);
        trans.setRequest(new ReadInputRegistersRequest(0, 50));
        trans.execute();
        ReadInputRegistersResponse res = (ReadInputRegistersResponse) trans.getResponse();
        assertEquals(standIn.getInputRegister(3), res.getRegisterValue(3));
        // Register 49 is the last one, carried in the final short notification, so this checks
        // that the tail was joined.
        assertEquals(standIn.getInputRegister(49), res.getRegisterValue(49));
        con.close();
        standIn.close();
    }
}
