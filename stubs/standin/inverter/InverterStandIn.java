/*
 * Stand-in for the inverter (a device): a plain stand-in, a Modbus slave on 127.0.0.1 holding one
 * device family's registers in memory (loaded from registers/<family>.txt). It speaks RTU frames
 * with CRC over TCP (as the Wi-Fi module's transparent port passes them on) on one listener and
 * Modbus TCP (MBAP) on a second one. FC03/FC04 read what is held, FC06/FC16 change it, FC01/FC02
 * read the [bits] lines; an address it does not hold gets the exception reply "illegal data
 * address".
 */
package standin.inverter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.wimpi.modbus.util.ModbusUtil;

public class InverterStandIn {

    /** Folder of the register files; the project's root is the working directory of runs. */
    public static final String REGISTERS = "stubs/standin/inverter/registers";

    private static final int ILLEGAL_FUNCTION = 1;
    private static final int ILLEGAL_ADDRESS = 2;
    private static final int ILLEGAL_VALUE = 3;

    /** Registers FC03 and FC04 both read; [03] and [04] lines hold those only one of them reads. */
    private final Map<Integer, Integer> mShared = new HashMap<>();
    private final Map<Integer, Integer> mHolding = new HashMap<>();
    private final Map<Integer, Integer> mInput = new HashMap<>();
    /** discrete inputs and coils (FC02, FC01) */
    private final Map<Integer, Integer> mBits = new HashMap<>();
    private final ServerSocket mRtuServer;
    private final ServerSocket mTcpServer;
    private final List<Socket> mClients = new CopyOnWriteArrayList<>();

    private InverterStandIn(String family, int port, int tcpPort) throws IOException {
        load(new File(REGISTERS, family + ".txt"));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mRtuServer = new ServerSocket(port, 8, loopback);
        mTcpServer = new ServerSocket(tcpPort, 8, loopback);
        accept(mRtuServer, false);
        accept(mTcpServer, true);
    }

    /** RTU over TCP on port (0: a free one), Modbus TCP on a free port (getTcpPort). */
    public static InverterStandIn start(int port, String family) throws IOException {
        return start(port, family, 0);
    }

    public static InverterStandIn start(int port, String family, int tcpPort) throws IOException {
        return new InverterStandIn(family, port, tcpPort);
    }

    /** args: port family [modbus-tcp-port] */
    public static void main(String[] args) throws Exception {
        InverterStandIn standIn = start(Integer.parseInt(args[0]), args[1],
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("inverter stand-in " + args[1] + ": RTU over TCP on 127.0.0.1:"
                + standIn.getPort() + ", Modbus TCP on 127.0.0.1:" + standIn.getTcpPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return mRtuServer.getLocalPort();
    }

    public int getTcpPort() {
        return mTcpServer.getLocalPort();
    }

    public void close() {
        try {
            mRtuServer.close();
            mTcpServer.close();
        } catch (IOException ignored) {
        }
        for (Socket s : mClients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** What FC04 reads at address (0..65535), or -1 when it holds none there. */
    public synchronized int getInputRegister(int address) {
        Map<Integer, Integer> t = table(4, address);
        return t == null ? -1 : t.get(address);
    }

    /**
     * The value held at address (0..65535): what FC03 reads and FC06/FC16 write, else what FC04
     * reads; -1 when the address is not held.
     */
    public synchronized int getRegister(int address) {
        Map<Integer, Integer> t = table(3, address);
        t = t != null ? t : table(4, address);
        return t == null ? -1 : t.get(address);
    }

    /** Sets (and from then on holds) the register at address. */
    public synchronized void setRegister(int address, int value) {
        address &= 0xFFFF;
        Map<Integer, Integer> t = table(3, address);
        t = t != null ? t : table(4, address);
        (t != null ? t : mShared).put(address, value & 0xFFFF);
    }

    /** The table that holds address for function code fc (3 or 4), or null. */
    private Map<Integer, Integer> table(int fc, int address) {
        Map<Integer, Integer> own = fc == 4 ? mInput : mHolding;
        return own.containsKey(address) ? own : mShared.containsKey(address) ? mShared : null;
    }

    // lines "<address>=<v1>[,<v2>...]" for consecutive addresses, decimal or 0x hex, # comments;
    // after a line [03], [04] or [bits] they hold registers only FC03 or FC04 reads, or bits
    private void load(File file) throws IOException {
        Map<Integer, Integer> section = mShared;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int hash = line.indexOf('#');
                line = (hash < 0 ? line : line.substring(0, hash)).trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("[")) {
                    section = line.equals("[03]") ? mHolding : line.equals("[04]") ? mInput
                            : line.equals("[bits]") ? mBits : mShared;
                    continue;
                }
                int eq = line.indexOf('=');
                int address = number(line.substring(0, eq));
                for (String v : line.substring(eq + 1).split(",")) {
                    section.put(address++, number(v) & 0xFFFF);
                }
            }
        }
    }

    private static int number(String s) {
        s = s.trim();
        boolean minus = s.startsWith("-");
        String digits = minus ? s.substring(1) : s;
        int v = digits.toLowerCase().startsWith("0x") ? Integer.parseInt(digits.substring(2), 16)
                : Integer.parseInt(digits);
        return minus ? -v : v;
    }

    private void accept(final ServerSocket server, final boolean mbap) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        mClients.add(s);
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s, mbap);
                            }
                        }, "inverter-standin-client");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "inverter-standin");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean mbap) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] reply = mbap ? answerMbap(in) : answerRtu(readRtuRequest(in));
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the master closed the link
        } finally {
            mClients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One request frame off the stream: its length follows from the function code. */
    private static byte[] readRtuRequest(DataInputStream in) throws IOException {
        byte[] head = new byte[7];
        in.readFully(head, 0, 2);
        int fc = head[1] & 0xFF;
        int length;
        if (fc == 15 || fc == 16) {
            in.readFully(head, 2, 5);
            length = 7 + (head[6] & 0xFF) + 2;
        } else if (fc >= 1 && fc <= 6) {
            length = 8;
        } else {
            // unknown function: take what has come, the reply says illegal function
            length = 2 + in.available();
        }
        byte[] frame = Arrays.copyOf(head, length);
        int have = Math.min(length, fc == 15 || fc == 16 ? 7 : 2);
        in.readFully(frame, have, length - have);
        return frame;
    }

    /**
     * An RTU request frame (unit id, PDU, CRC) in, the reply frame with its CRC out; null when the
     * CRC is wrong (a slave then stays silent).
     */
    public byte[] answerRtu(byte[] frame) {
        int n = frame.length;
        if (n < 4) {
            return null;
        }
        int[] crc = ModbusUtil.calculateCRC(frame, 0, n - 2);
        if (crc[0] != (frame[n - 2] & 0xFF) || crc[1] != (frame[n - 1] & 0xFF)) {
            return null;
        }
        byte[] pdu = answer(Arrays.copyOfRange(frame, 1, n - 2));
        byte[] reply = new byte[pdu.length + 3];
        reply[0] = frame[0];
        System.arraycopy(pdu, 0, reply, 1, pdu.length);
        crc = ModbusUtil.calculateCRC(reply, 0, reply.length - 2);
        reply[reply.length - 2] = (byte) crc[0];
        reply[reply.length - 1] = (byte) crc[1];
        return reply;
    }

    /** MBAP: transaction id, protocol 0, length, unit id, then the PDU; the reply echoes them. */
    private byte[] answerMbap(DataInputStream in) throws IOException {
        int transaction = in.readUnsignedShort();
        int protocol = in.readUnsignedShort();
        int length = in.readUnsignedShort();
        int unit = in.readUnsignedByte();
        byte[] pdu = new byte[length - 1];
        in.readFully(pdu);
        byte[] answer = answer(pdu);
        byte[] reply = new byte[7 + answer.length];
        reply[0] = (byte) (transaction >> 8);
        reply[1] = (byte) transaction;
        reply[2] = (byte) (protocol >> 8);
        reply[3] = (byte) protocol;
        reply[4] = (byte) ((answer.length + 1) >> 8);
        reply[5] = (byte) (answer.length + 1);
        reply[6] = (byte) unit;
        System.arraycopy(answer, 0, reply, 7, answer.length);
        return reply;
    }

    /** A request PDU (function code and data) in, the reply PDU out. */
    private synchronized byte[] answer(byte[] pdu) {
        int fc = pdu[0] & 0xFF;
        if (pdu.length < 5) {
            boolean known = fc <= 4 || fc == 6 || fc == 16;
            return exception(fc, known ? ILLEGAL_VALUE : ILLEGAL_FUNCTION);
        }
        int address = word(pdu, 1);
        int second = word(pdu, 3);
        switch (fc) {
            case 1:
            case 2: {
                if (second < 1 || second > 2000) {
                    return exception(fc, ILLEGAL_VALUE);
                }
                byte[] reply = new byte[2 + (second + 7) / 8];
                reply[0] = (byte) fc;
                reply[1] = (byte) (reply.length - 2);
                for (int i = 0; i < second; i++) {
                    Integer v = mBits.get(address + i);
                    if (v == null) {
                        return exception(fc, ILLEGAL_ADDRESS);
                    }
                    if (v != 0) {
                        reply[2 + i / 8] |= 1 << (i % 8);
                    }
                }
                return reply;
            }
            case 3:
            case 4: {
                if (second < 1 || second > 125) {
                    return exception(fc, ILLEGAL_VALUE);
                }
                byte[] reply = new byte[2 + 2 * second];
                reply[0] = (byte) fc;
                reply[1] = (byte) (2 * second);
                for (int i = 0; i < second; i++) {
                    Map<Integer, Integer> t = table(fc, address + i);
                    if (t == null) {
                        return exception(fc, ILLEGAL_ADDRESS);
                    }
                    int v = t.get(address + i);
                    reply[2 + 2 * i] = (byte) (v >> 8);
                    reply[3 + 2 * i] = (byte) v;
                }
                return reply;
            }
            case 6:
                if (!writable(address, 1)) {
                    return exception(fc, ILLEGAL_ADDRESS);
                }
                write(address, second);
                return Arrays.copyOf(pdu, 5);
            case 16: {
                if (pdu.length < 6 + 2 * second || (pdu[5] & 0xFF) != 2 * second) {
                    return exception(fc, ILLEGAL_VALUE);
                }
                if (!writable(address, second)) {
                    return exception(fc, ILLEGAL_ADDRESS);
                }
                // a write of zero registers (sent ahead of a batch) is acknowledged and changes nothing
                for (int i = 0; i < second; i++) {
                    write(address + i, word(pdu, 6 + 2 * i));
                }
                return Arrays.copyOf(pdu, 5);
            }
            default:
                return exception(fc, ILLEGAL_FUNCTION);
        }
    }

    /** Registers FC03 reads, and the unlock registers 500..508, take writes. */
    private boolean writable(int address, int count) {
        for (int a = address; a < address + count; a++) {
            if (table(3, a) == null && (a < 500 || a > 508)) {
                return false;
            }
        }
        return true;
    }

    private void write(int address, int value) {
        Map<Integer, Integer> t = table(3, address);
        (t != null ? t : mHolding).put(address, value);
    }

    private static int word(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static byte[] exception(int fc, int code) {
        return new byte[]{(byte) (fc | 0x80), (byte) code};
    }
}
