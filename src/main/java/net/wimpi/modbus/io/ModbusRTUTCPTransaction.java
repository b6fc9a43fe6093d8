package net.wimpi.modbus.io;

import net.wimpi.modbus.net.RTUTCPMasterConnection;

/**
 * A Modbus RTU transaction on a TCP socket (RTUTCPMasterConnection); the framing is in
 * ModbusRTUStreamTransaction.
 */
public class ModbusRTUTCPTransaction extends ModbusRTUStreamTransaction {

    public ModbusRTUTCPTransaction(RTUTCPMasterConnection connection) {
        super(connection);
    }
}
