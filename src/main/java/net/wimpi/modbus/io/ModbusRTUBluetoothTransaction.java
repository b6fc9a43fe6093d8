package net.wimpi.modbus.io;

import net.wimpi.modbus.net.RTUBluetoothMasterConnection;

/**
 * A Modbus RTU transaction on an RFCOMM socket (RTUBluetoothMasterConnection); the framing is in
 * ModbusRTUStreamTransaction.
 */
public class ModbusRTUBluetoothTransaction extends ModbusRTUStreamTransaction {

    public ModbusRTUBluetoothTransaction(RTUBluetoothMasterConnection connection) {
        super(connection);
    }
}
