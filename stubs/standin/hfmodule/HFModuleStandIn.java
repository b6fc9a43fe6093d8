/*
 * A device: a plain stand-in for the HF Wi-Fi serial module in front of an inverter, so that the
 * app's local code (HFWifiModule, MyATCommand, UdpBroadcast, the RTU transports) runs on this
 * machine. It listens on 127.0.0.1 only:
 * - TCP: the module's "wifi" text frames (throughput, Who are you?, ssid=, psd=, protocol?/=,
 *   serial?/=, reboot, update and the firmware frames, the module restarting once the image's
 *   tail frame is in); any other bytes are Modbus RTU frames and
 *   go on to the inverter behind the module (its RTU answer goes back unchanged);
 * - UDP: discovery ("HF-A11ASSISTHREAD" -> "IP,MAC,MID") and the AT commands.
 * The module's settings are held in memory: what is written is read back. Port 0 = a free port.
 * The same frame handling (Session) serves a Bluetooth serial adapter's byte stream in tests.
 */
package standin.hfmodule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.inverter.InverterStandIn;

/**
 * Each accepted TCP connection gets its own daemon thread and Session, which joins leftover bytes
 * with the new ones and cuts whole frames by frameLength. A frame starting with the "wifi" head
 * carries a two-byte length and goes to command. Any other frame is a Modbus RTU frame, sized by
 * its function code, and goes to the Rtu. The UDP loop answers discovery and AT requests on its
 * own thread. The settings, firmware buffer and reboot count are shared by every link and guarded
 * by the object lock, so the getters show what any link wrote. After "update", every frame except
 * update or reboot is taken as a firmware frame until the tail frame or a reboot ends update mode.
 */
public class HFModuleStandIn {

    /** The inverter behind the module: an RTU request with CRC in, the reply with CRC out. */
    public interface Rtu {
        byte[] answerRtu(byte[] frame);
    }

    private static final String HOST = "127.0.0.1";
    private static final byte[] HEAD = {'w', 'i', 'f', 'i'};

    private final Rtu mRtu;
    private final ServerSocket mServer;
    private final DatagramSocket mUdp;
    private volatile boolean mClosed;

    // settings held by the module
    private String mSsid = "HF-LPB100";
    private String mPassword = "";
    private String mProtocol = "1,1,1,1,1";
    private String mSerial = "1,9600,8,0,1";
    private String mWorkMode = "AP";
    private String mStaSsid = "";
    private String mStaKey = "";
    private int mReboots;
    private boolean mUpdating;
    private int mNextFrame = 1;
    private final ByteArrayOutputStream mFirmware = new ByteArrayOutputStream();
    private final List<String> mNetworks = new ArrayList<>();

    private HFModuleStandIn(int tcpPort, int udpPort, Rtu rtu) throws IOException {
        mRtu = rtu;
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(HOST, tcpPort));
        mUdp = new DatagramSocket(new InetSocketAddress(HOST, udpPort));
        addNetwork("Office", "AA:BB:CC:00:00:01", "WPA2PSK/AES", 80);
        addNetwork("Workshop", "AA:BB:CC:00:00:02", "WPAPSK/TKIP", 45);
    }

    /** args: [tcp-port [udp-port [family]]], defaults 8899, 48899, ea1_5ktlsi; the inverter behind it */
    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : 48899;
        final InverterStandIn inverter = InverterStandIn.start(0, args.length > 2 ? args[2] : "ea1_5ktlsi");
        HFModuleStandIn module = start(tcp, udp, new Rtu() {
            public byte[] answerRtu(byte[] frame) {
                return inverter.answerRtu(frame);
            }
        });
        System.out.println("HF Wi-Fi module stand-in on 127.0.0.1: TCP " + module.getTcpPort() + ", UDP "
                + module.getUdpPort() + "; run the app with -Dsolarassist.host=127.0.0.1 -Dsolarassist.port.8899="
                + module.getTcpPort() + " -Dsolarassist.port.48899=" + module.getUdpPort());
        Thread.currentThread().join();
    }

    public static HFModuleStandIn start(int tcpPort, int udpPort, Rtu rtu) throws IOException {
        final HFModuleStandIn module = new HFModuleStandIn(tcpPort, udpPort, rtu);
        daemon(new Runnable() {
            public void run() {
                module.acceptLoop();
            }
        });
        daemon(new Runnable() {
            public void run() {
                module.udpLoop();
            }
        });
        return module;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "hf-module-standin");
        t.setDaemon(true);
        t.start();
    }

    public int getTcpPort() {
        return mServer.getLocalPort();
    }

    public int getUdpPort() {
        return mUdp.getLocalPort();
    }

    public void close() {
        mClosed = true;
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        mUdp.close();
    }

    public synchronized void addNetwork(String ssid, String bssid, String security, int indicator) {
        mNetworks.add("6," + ssid + "," + bssid + "," + security + "," + indicator);
    }

    public synchronized String getSsid() {
        return mSsid;
    }

    public synchronized String getPassword() {
        return mPassword;
    }

    public synchronized String getProtocol() {
        return mProtocol;
    }

    public synchronized String getSerial() {
        return mSerial;
    }

    /** STA settings as "mode,ssid,key" */
    public synchronized String getStation() {
        return mWorkMode + "," + mStaSsid + "," + mStaKey;
    }

    public synchronized int getReboots() {
        return mReboots;
    }

    public synchronized byte[] getFirmware() {
        return mFirmware.toByteArray();
    }

    // ---------------------------------------------------------------- TCP

    private void acceptLoop() {
        while (!mClosed) {
            final Socket socket;
            try {
                socket = mServer.accept();
            } catch (IOException e) {
                return;
            }
            daemon(new Runnable() {
                public void run() {
                    try {
                        serve(socket.getInputStream(), socket.getOutputStream());
                    } catch (IOException ignored) {
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
        }
    }

    /** Serves one connection (or one Bluetooth link) until its stream ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        Session session = new Session();
        byte[] buffer = new byte[2048];
        int n;
        while ((n = in.read(buffer)) > 0) {
            byte[] reply = session.feed(Arrays.copyOf(buffer, n));
            if (reply.length > 0) {
                out.write(reply);
                out.flush();
            }
        }
    }

    /** The frames of one link: bytes may come split or joined. */
    public class Session {
        private byte[] mPending = new byte[0];
        private boolean mThroughput;

        /** Takes the bytes received, answers every whole frame among them. */
        public byte[] feed(byte[] data) {
            byte[] all = Arrays.copyOf(mPending, mPending.length + data.length);
            System.arraycopy(data, 0, all, mPending.length, data.length);
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            int pos = 0;
            while (pos < all.length) {
                int length = frameLength(all, pos);
                if (length < 0 || pos + length > all.length) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(all, pos, pos + length);
                byte[] reply = isHf(frame, 0) ? answerHf(frame) : mRtu.answerRtu(frame);
                if (reply != null) {
                    replies.write(reply, 0, reply.length);
                }
                pos += length;
            }
            mPending = Arrays.copyOfRange(all, pos, all.length);
            return replies.toByteArray();
        }

        private byte[] answerHf(byte[] frame) {
            byte[] content = Arrays.copyOfRange(frame, 9, frame.length);
            String text = new String(content, StandardCharsets.ISO_8859_1);
            if (text.equals("throughput")) {
                // 透传指令只应答一次（应用一次写两条）
                if (mThroughput) {
                    return null;
                }
                mThroughput = true;
                return hfReply(frame[4], "ok");
            }
            return hfReply(frame[4], command(text, content));
        }
    }

    private static boolean isHf(byte[] data, int pos) {
        for (int i = 0; i < HEAD.length; i++) {
            if (pos + i >= data.length) {
                return i > 0;
            }
            if (data[pos + i] != HEAD[i]) {
                return false;
            }
        }
        return true;
    }

    /** Length of the frame at pos, or -1 while its header is not complete. */
    private static int frameLength(byte[] data, int pos) {
        int left = data.length - pos;
        if (isHf(data, pos)) {
            return left < 9 ? -1 : 9 + ((data[pos + 7] & 0xFF) << 8 | (data[pos + 8] & 0xFF));
        }
        if (left < 2) {
            return -1;
        }
        int fc = data[pos + 1] & 0xFF;
        if (fc == 15 || fc == 16) {
            return left < 7 ? -1 : 9 + (data[pos + 6] & 0xFF);
        }
        // FC 1~6: slave, fc, address, count/value, CRC
        return fc >= 1 && fc <= 6 ? 8 : left;
    }

    private static byte[] hfReply(byte ip, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[9 + body.length];
        System.arraycopy(HEAD, 0, reply, 0, 4);
        reply[4] = ip;
        reply[5] = 1;
        reply[7] = (byte) (body.length >> 8);
        reply[8] = (byte) body.length;
        System.arraycopy(body, 0, reply, 9, body.length);
        return reply;
    }

    private synchronized String command(String text, byte[] content) {
        if (mUpdating && !text.equals("update") && !text.equals("reboot")) {
            return firmwareFrame(content);
        }
        if (text.equals("Who are you?")) {
            return "EAST-WIFI-001";
        } else if (text.equals("protocol?")) {
            return "protocol=" + mProtocol + "\n";
        } else if (text.equals("serial?")) {
            return "serial=" + mSerial + "\n";
        } else if (text.startsWith("ssid=") && text.length() > 5) {
            mSsid = text.substring(5);
        } else if (text.startsWith("psd=")) {
            mPassword = text.substring(4);
        } else if (text.startsWith("protocol=") && fields(text.substring(9)) == 5) {
            mProtocol = text.substring(9).trim();
        } else if (text.startsWith("serial=") && fields(text.substring(7)) == 5) {
            mSerial = text.substring(7).trim();
        } else if (text.equals("reboot")) {
            // The reboot frame only counts a reboot and leaves update mode here. Settings, sockets
            // and open links all stay as they are, whereas a real module restarts.
            mReboots++;
            mUpdating = false;
        } else if (text.equals("update")) {
            mUpdating = true;
            mNextFrame = 1;
            mFirmware.reset();
        } else {
            return "error";
        }
        return "ok";
    }

    private static int fields(String list) {
        return list.trim().split(",", -1).length;
    }

    /** [frame number 2B][CRC-16/Modbus of the data, high byte first][data] */
    private String firmwareFrame(byte[] content) {
        if (content.length < 4) {
            return "error";
        }
        int number = (content[0] & 0xFF) << 8 | (content[1] & 0xFF);
        int crc = (content[2] & 0xFF) << 8 | (content[3] & 0xFF);
        byte[] data = Arrays.copyOfRange(content, 4, content.length);
        if (crc != crc16(data)) {
            return "crc error";
        }
        if (number == mNextFrame) {
            mFirmware.write(data, 0, data.length);
            mNextFrame++;
            // After the 144-byte first frame, a frame of less than 1024 bytes is the image's tail:
            // the module restarts by itself, out of update mode.
            if (number > 1 && data.length < 1024) {
                mUpdating = false;
                mReboots++;
            }
        } else if (number != mNextFrame - 1) {
            return "frame error";
        }
        return "ok";
    }

    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    // ---------------------------------------------------------------- UDP

    private void udpLoop() {
        byte[] buffer = new byte[512];
        while (!mClosed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mUdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                String reply = answerUdp(request);
                if (reply != null) {
                    byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
                    mUdp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized String answerUdp(String request) {
        if (request.equals("HF-A11ASSISTHREAD")) {
            // The MAC here is a fixed ACCF23 prefix followed by the TCP port in six hex digits, so
            // instances on different ports report different MACs; a real module reports its own
            // hardware MAC.
            String mac = String.format("ACCF23%06X", getTcpPort());
            return HOST + "," + mac + "," + mSsid;
        }
        if (request.equals("+ok")) {
            return null;
        }
        String ok = "+ok\r\n\r\n";
        if (request.equals("AT+WMODE\r")) {
            return "+ok=" + mWorkMode + "\r\n\r\n";
        } else if (request.equals("AT+WSCAN\r")) {
            // The scan list here holds only what addNetwork was given, each entry on channel 6,
            // not networks found by the radio as on a real module.
            StringBuilder list = new StringBuilder("+ok=\r\nCh,SSID,BSSID,Security,Indicator\r\n");
            for (String network : mNetworks) {
                list.append(network).append("\r\n");
            }
            return list.append("\r\n").toString();
        } else if (request.startsWith("AT+WSSSID=") && request.endsWith("\r")) {
            mStaSsid = request.substring(10, request.length() - 1);
            return ok;
        } else if (request.startsWith("AT+WSKEY=") && request.endsWith("\r")) {
            mStaKey = request.substring(9, request.length() - 1);
            return ok;
        } else if (request.startsWith("AT+WMODE=") && request.endsWith("\r")) {
            mWorkMode = request.substring(9, request.length() - 1);
            return ok;
        } else if (request.equals("AT+Z\r")) {
            // AT+Z only counts a reboot here: the work mode, STA settings and sockets stay as they
            // are, whereas a real module restarts.
            mReboots++;
            return null;
        }
        return "+ERR=-2\r\n\r\n";
    }
}
