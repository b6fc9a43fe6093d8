package net.wimpi.modbus.io;

import net.wimpi.modbus.net.RTUBLEMasterConnection;

/**
 * A Modbus RTU transaction over BLE writes and notifications (RTUBLEMasterConnection); the
 * framing is in ModbusRTUStreamTransaction.
 */
public class ModbusRTUBLETransaction extends ModbusRTUStreamTransaction {

    public ModbusRTUBLETransaction(RTUBLEMasterConnection connection) {
        super(connection);
    }
}
