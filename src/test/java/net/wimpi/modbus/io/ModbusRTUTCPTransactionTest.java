/*
 * Tests ModbusRTUTCPTransaction over RTUTCPMasterConnection on loopback. It runs first against
 * InverterStandIn loaded with an inverter profile, then against a bare ServerSocket peer that
 * sends back fixed bytes. The profile tests cover register reads and writes, and a slave exception
 * followed by a further request. The raw-peer tests check that a correct frame decodes, and that a
 * frame with a bad CRC or cut short ends in ModbusIOException. Each test opens its connection
 * through connect, and tearDown closes whatever that test set up.
 */
package net.wimpi.modbus.io;

import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteMultipleRegistersRequest;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.net.RTUTCPMasterConnection;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleRegister;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The RTU rules of the RTU-over-TCP transport, against the inverter stand-in and a raw peer. */
public class ModbusRTUTCPTransactionTest {

    /**
     * Each of these stays null unless the test uses it. tearDown closes the non-null ones after
     * every test, so sockets and ports do not carry over to the next test.
     */
    private InverterStandIn standIn;
    private ServerSocket peer;
    private RTUTCPMasterConnection con;

    @After
    public void tearDown() throws Exception {
        if (con != null) con.close();
        if (standIn != null) standIn.close();
        if (peer != null) peer.close();
    }

    private ModbusRTUTCPTransaction connect(int port) throws Exception {
        con = new RTUTCPMasterConnection(InetAddress.getByName("127.0.0.1"), port, true);
        con.setTimeout(400);
        con.connect();
        return new ModbusRTUTCPTransaction(con);
    }

    @Test
    public void readsAndWritesTheSlavesRegisters() throws Exception {
        standIn = InverterStandIn.start(0, "ea20_40ktlsi");
        ModbusRTUTCPTransaction trans = connect(standIn.getPort());
        // Reads input registers 39 and 40 and checks the two reply values against the profile's
        // own copy of those registers.
        trans.setRequest(new ReadInputRegistersRequest(39, 2));
        trans.execute();
        ReadInputRegistersResponse in = (ReadInputRegistersResponse) trans.getResponse();
        assertEquals(standIn.getInputRegister(39), in.getRegisterValue(0));
        assertEquals(standIn.getInputRegister(40), in.getRegisterValue(1));

        // 0x6021 is written singly and checked directly on InverterStandIn at the end. Registers
        // 20 and 21 are written together and read back over the link, so both write functions are
        // covered.
        trans.setRequest(new WriteSingleRegisterRequest(0x6021, new SimpleRegister(0xEAFF)));
        trans.execute();
        trans.setRequest(new WriteMultipleRegistersRequest(20, new Register[]{new SimpleRegister(10), new SimpleRegister(0)}));
        trans.execute();
        trans.setRequest(new ReadMultipleRegistersRequest(20, 2));
        trans.execute();
        ReadMultipleRegistersResponse res = (ReadMultipleRegistersResponse) trans.getResponse();
        assertEquals(10, res.getRegisterValue(0));
        assertEquals(0, res.getRegisterValue(1));
        assertEquals(0xEAFF, standIn.getRegister(0x6021));
    }

    @Test
    public void exceptionReplyIsRaised() throws Exception {
        standIn = InverterStandIn.start(0, "ea5khd");
        ModbusRTUTCPTransaction trans = connect(standIn.getPort());
        trans.setRequest(new ReadMultipleRegistersRequest(0x7000, 1));
        try {
            trans.execute();
            fail();
        } catch (ModbusSlaveException e) {
            // Exception code 2 is Modbus's illegal data address, the answer expected for register
            // 0x7000 under this profile.
            assertEquals(2, e.getType());
        }
        // the link stays in step: the next request gets its own reply (3 data bytes, 8 in all)
        trans.setRequest(new ReadInputDiscretesRequest(32, 24));
        trans.execute();
        ReadInputDiscretesResponse bits = (ReadInputDiscretesResponse) trans.getResponse();
        assertEquals(true, bits.getDiscreteStatus(5));
        assertEquals(false, bits.getDiscreteStatus(6));
    }

    /** A peer that answers every request with reply, cut or changed. */
    private void rawPeer(final byte[] reply) throws Exception {
        // Port 0 takes a free port, read back with getLocalPort. The backlog of 1 fits the single
        // connection each test makes.
        peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            public void run() {
                // try-with-resources closes the accepted socket. Closing peer in tearDown makes
                // accept or read throw, and the empty catch then ends the thread quietly.
                try (Socket s = peer.accept()) {
                    InputStream in = s.getInputStream();
                    // An RTU read request is 8 bytes: address, function, two-byte start, two-byte
                    // count and two-byte CRC. Each read that returns data triggers one write of
                    // reply, and end of stream ends the loop.
                    byte[] req = new byte[8];
                    while (in.read(req) > 0) {
                        s.getOutputStream().write(reply);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    private void assertRefused(byte[] reply) throws Exception {
        rawPeer(reply);
        ModbusRTUTCPTransaction trans = connect(peer.getLocalPort());
        // With retries set to 1, any further attempt gets the same faulty reply, so execute can
        // only end in ModbusIOException.
        trans.setRetries(1);
        trans.setRequest(new ReadMultipleRegistersRequest(0, 1));
        try {
            trans.execute();
            fail();
        } catch (ModbusIOException expected) {
        }
    }

    // 01 03 02 00 2A + CRC 39 9B
    private static final byte[] GOOD = {1, 3, 2, 0, 0x2A, 0x39, (byte) 0x9B};

    @Test
    public void goodReplyFromRawPeerIsRead() throws Exception {
        rawPeer(GOOD);
        ModbusRTUTCPTransaction trans = connect(peer.getLocalPort());
        trans.setRequest(new ReadMultipleRegistersRequest(0, 1));
        trans.execute();
        // The data bytes 0x00 0x2A decode to the register value 42.
        assertEquals(42, ((ReadMultipleRegistersResponse) trans.getResponse()).getRegisterValue(0));
    }

    @Test
    public void badCrcReplyIsRefused() throws Exception {
        byte[] bad = GOOD.clone();
        // Flipping the low bit turns the last CRC byte 0x9B into 0x9A, so the frame no longer
        // matches its checksum.
        bad[6] ^= 1;
        assertRefused(bad);
    }

    @Test
    public void shortReplyIsRefused() throws Exception {
        // Keeps address, function, count and both data bytes. The two CRC bytes never arrive.
        assertRefused(Arrays.copyOf(GOOD, 5));
    }
}
