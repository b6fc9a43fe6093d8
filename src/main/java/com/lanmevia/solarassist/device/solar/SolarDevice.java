/*
 * Polls a Modbus slave over one of four transports (Modbus TCP, RTU over TCP, RTU over BLE, RTU
 * over classic Bluetooth), decodes each reply into signal maps keyed by address, and posts
 * results, raw frames and a health state to a main-thread Handler. A poll Timer walks
 * modbusMessageContextList every POLL_INTERVAL ms, while a second Timer derives the state from the
 * last-data timestamps. One-off writes (sendCommand, sendBatchCommand) and reads
 * (readDataFromSlave) run on their own threads. All three paths take the same ReentrantLock before
 * touching the shared connection and transaction; the command and read paths stop polling while
 * they hold it and restart it afterwards. cancel bumps a ticket so replies of in-flight commands
 * and reads are dropped.
 */
package com.lanmevia.solarassist.device.solar;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.lanmevia.solarassist.device.interfaces.ISolarHandle;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.model.SolarSignalDigital;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.io.ModbusRTUBLETransaction;
import net.wimpi.modbus.io.ModbusRTUBluetoothTransaction;
import net.wimpi.modbus.io.ModbusRTUTCPTransaction;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.io.ModbusTransaction;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadCoilsRequest;
import net.wimpi.modbus.msg.ReadCoilsResponse;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteMultipleRegistersRequest;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.net.RTUBLEMasterConnection;
import net.wimpi.modbus.net.RTUBluetoothMasterConnection;
import net.wimpi.modbus.net.RTUTCPMasterConnection;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleInputRegister;

/**
 * 光伏逆变器
 */
public final class SolarDevice implements Handler.Callback, ISolarHandle {

	/**
	 * Passed as the third constructor argument of RTUTCPMasterConnection and
	 * RTUBluetoothMasterConnection; being static, it affects the next connection any instance
	 * creates.
	 */
	public static boolean mWifiHack = false;

	/**
	 * Poll period in ms; the poll timer first fires 200 ms after start().
	 */
	public static final int POLL_INTERVAL = 4000;// 默认轮询时间间隔

	public String name;
	public String desc;
	public String vendor;
	public String capacity;

	/**
	 * Unit ID that modbusExecute stamps on every request, polled or commanded.
	 */
	public int slaveId = 1;// 默认为1
	/**
	 * Selects which connection field, transaction type and run loop are used; changed only through
	 * setIO, which stops a running device first.
	 */
	private int mChanel = CHANEL_MODBUS_TCP;// 默认tcpip
	/**
	 * Last state pushed by the state timer thread; getState returns it.
	 */
	private int state = STATE_UN_INIT;
	/**
	 * Set by sendBatchCommand so the RTU-over-TCP and Bluetooth poll loops return after their
	 * current request and free the lock sooner; cleared when the command thread gives up on the
	 * lock or releases it.
	 */
	private boolean mIsInterruptPoll = false;// 轮询时命令到，是否打断轮询
	/**
	 * True between start and stop; each poll loop checks it before every request, so stop ends a
	 * poll that is under way at its next frame.
	 */
	private boolean mIsRunning = false;

	/**
	 * Host for both TCP channels, read from a system property at construction and replaced by
	 * setIO(chanel, ip, port, wifiName).
	 */
	private String mIp = System.getProperty("solarassist.host", "192.168.162.76");// 设置见 README
	private int mPort = 502;
	/**
	 * Passed to setTimeout of the TCP and RTU-over-TCP connections when they are created.
	 */
	private int mTimeoutConnection = 3000;
	private int mTimeoutWrite = 3000;
	private int mTimeoutRead = 4000;
	private String mWiFiName;
	private String mBLEName;
	private String mBLEAddress;
	private BluetoothDevice mDevice;

	/**
	 * Serialises the poll timer, command threads and read threads so only one of them drives the
	 * connection and trans at a time.
	 */
	private final Lock lock = new ReentrantLock();
	/**
	 * One connection field per transport; connect and disconnect touch only the one matching
	 * mChanel.
	 */
	private TCPMasterConnection con = null;// tcpip
	private RTUTCPMasterConnection conRT = null;// modbus rtu tcp
	private RTUBLEMasterConnection mConBLE = null;
	private RTUBluetoothMasterConnection mBluetoothCon = null;
	private Timer mTimer;
	public final Map<String, Map<String, String>> models = new HashMap<String, Map<String, String>>();
	/**
	 * Created lazily against the current connection and set to null by disconnect, so each new
	 * connection gets a new transaction.
	 */
	private ModbusTransaction trans = null;
	private OnSolarRefreshListener onSolarRefreshListener;
	private OnLogListener onLogListener;
	private OnDeviceStateNotifyListener onDeviceStateNotifyListener;

	/**
	 * 模型与轮询命令
	 */
	private final Context mContext;
	/**
	 * Poll requests, each a function code, start address and count, sent in list order on every
	 * poll.
	 */
	public final List<ModbusMessageContext> modbusMessageContextList;
	/**
	 * Signals keyed by start address, decoded from function 04 replies; fSignal03, 02 and 01 hold
	 * the 03, 02 and 01 replies the same way, so each decode looks a signal up by its Modbus
	 * address.
	 */
	public final Map<Integer, SolarSignalAnalog> fSignal04;
	public final Map<Integer, SolarSignalAnalog> fSignal03;
	public final Map<Integer, SolarSignalDigital> fSignal02;
	public final Map<Integer, SolarSignalDigital> fSignal01;
	public SparseArray<SparseArray<SolarTextKVItem>> dataDicts;
	/**
	 * Recomputed after each poll that finishes without an exception.
	 */
	private int mAlertCount;// 当前告警码个数
	/**
	 * 设备状态管理 0.未开始轮询 1.开始轮询，尚无数据 2.无数据 3.正常 4.局部数据异常
	 **/
	private long mLastDataTime = 0;// 最后更新数据的时间
	/**
	 * Refreshed when a whole poll returns normally, whereas mLastDataTime is refreshed after each
	 * successful request; the gap between them yields STATE_IN_DATA_NOT_ALL.
	 */
	private long mLastAllDataTime = 0;
	/**
	 * Set by start; the state timer reports STATE_BEGIN until getDataCheckTime() ms have passed
	 * after it with no data.
	 */
	private long mBeginTime = 0;
	/**
	 * Fires every NOTIFY_STATE_INTERVAL ms; cancelled by stop and close.
	 */
	private Timer mStateTimer;// startStateTimer 创建（此处创建的线程从不结束）
	private static final String TAG = SolarDevice.class.getSimpleName();

	public static final int CHANEL_MODBUS_RTU = 2;
	/**
	 * Channel codes; onPoll runs a loop only for 1 (TCP), 3 (RTU over TCP), 4 (BLE) and 6
	 * (Bluetooth).
	 */
	public static final int CHANEL_MODBUS_TCP = 1;
	public static final int CHANEL_MODBUS_RTU_UDP = 5;
	public static final int CHANEL_MODBUS_RTU_TCP = 3;
	public static final int CHANEL_MODBUS_RTU_BLE = 4;
	public static final int CHANEL_MODBUS_RTU_BLUETOOTH = 6;

	private static final int STATE_UN_INIT = 0;
	/**
	 * State codes pushed by the state timer, see startStateTimer for how each is chosen.
	 */
	public static final int STATE_BEGIN = 1;
	public static final int STATE_NO_DATA = 2;
	public static final int STATE_IN_DATA = 3;
	public static final int STATE_IN_DATA_NOT_ALL = 4;
	private static final int NOTIFY_STATE_INTERVAL = 5000;

	/**
	 * Sent as arg1 of log messages: FLAG_WRITE with the request hex, FLAG_READ with the response
	 * hex.
	 */
	private static final int FLAG_WRITE = 0;
	private static final int FLAG_READ = 1;

	/**
	 * Reset before each command batch, set by doCommand when an attempt fails, and delivered to
	 * the command listener.
	 */
	private String mErrorMsgCommand = "";

	/**
	 * The Handler runs on the main looper, so every listener callback arrives on the main thread;
	 * the signal maps start empty and are filled by the caller.
	 */
	public SolarDevice(Context context) {
		this.mContext = context;
		this.mHandler = new Handler(this.mContext.getMainLooper(), this);
		this.modbusMessageContextList = new ArrayList<ModbusMessageContext>();
		this.fSignal04 = new TreeMap<Integer, SolarSignalAnalog>(new SolarSignalsComparator());
		this.fSignal03 = new TreeMap<Integer, SolarSignalAnalog>(new SolarSignalsComparator());
		this.fSignal02 = new TreeMap<Integer, SolarSignalDigital>(new SolarSignalsComparator());
		this.fSignal01 = new TreeMap<Integer, SolarSignalDigital>(new SolarSignalsComparator());
		this.dataDicts = new SparseArray<SparseArray<SolarTextKVItem>>();
	}

	private static final int MSG_LOG = 0;
	private static final int MSG_READ_DATA = 2;
	private static final int MSG_DEVICE_STATE_NOTIFY = 101;
	/**
	 * callbackCommand posts command results under MSG_FUNCTION_CODE_06; handleMessage treats 16
	 * the same way.
	 */
	private static final int MSG_FUNCTION_CODE_06 = 6;
	private static final int MSG_FUNCTION_CODE_16 = 16;
	private static final int MSG_DATA_RECEIVE = 1;
	private static final String KEY_RESULT_MSG = "key_result_msg";
	private static final String KEY_RESULT_RESPONSE = "key_result_response";
	private final Handler mHandler;
	private static final String KEY_M2_RESULT = "key_m2_result";
	private static final String KEY_M2_MSG_CODE = "key_m2_msg_code";
	private static final String KEY_M2_DATA = "key_m2_data";

	/**
	 * Unpacks each message kind posted by the callback* methods and hands it to the matching
	 * listener; returning false lets Handler fall through to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOG: {
			// obj is the hex frame string from callbackLog and arg1 its FLAG_WRITE or FLAG_READ.
			onLog(msg.arg1, msg.obj.toString());
		}
			break;
		case MSG_DATA_RECEIVE:
			onSolarRefresh();
			break;
		case MSG_DEVICE_STATE_NOTIFY:
			onDeviceStateNotify(msg.arg1);
			break;
		case MSG_FUNCTION_CODE_16:
		case MSG_FUNCTION_CODE_06: {
			Bundle data = msg.getData();
			String resultMsg = data.getString(KEY_RESULT_MSG, "");
			boolean resultResponse = data.getBoolean(KEY_RESULT_RESPONSE, false);
			// The listener rides in msg.obj; cancel removes queued messages of this code, so a
			// cancelled reply never reaches here.
			OnSolarCommandResponseListener listener = (OnSolarCommandResponseListener) msg.obj;
			listener.onResponse(resultResponse, resultMsg);
		}
			break;
		case MSG_READ_DATA: {
			Bundle data = msg.getData();
			// On failure the result is false, the code is the fixed failure value and the byte
			// array is null.
			boolean onDataRecieve = data.getBoolean(KEY_M2_RESULT);
			int what = data.getInt(KEY_M2_MSG_CODE);
			byte[] res = data.getByteArray(KEY_M2_DATA);
			OnReadDataFromSlaveListener readDataFromSlaveListener = (OnReadDataFromSlaveListener) msg.obj;
			readDataFromSlaveListener.onDataRecieve(onDataRecieve, what, res);

		}
			break;
		}
		return false;
	}

	/**
	 * 解析 04功能码 返回的信号
	 * 
	 * @param cmdCxt
	 *            请求的
	 * @param res
	 *            返回的
	 */
	private void decode(ModbusMessageContext cmdCxt, ReadInputRegistersResponse res) {
		// Walks addresses offset to offset+count-1, decodes the signal at each address from its
		// register index relative to offset, then jumps i to the last register the signal covers
		// (length is in bytes, so length/2 registers). Example: offset 100, count 6, a signal at
		// 100 with length 4 covers 100-101, i becomes 101 and the loop moves on to 102. If an
		// address in range has no signal, get returns null and the catch stops decoding the rest
		// of that frame.
		int length = cmdCxt.offset + cmdCxt.count;
		int i = 0;
		try {
			for (i = cmdCxt.offset; i < length; i++) {
				SolarSignalAnalog sig = fSignal04.get(i);
				sig.decode(res.getRegisters(), sig.address - cmdCxt.offset);
				i = sig.address + sig.length / 2 - 1;// n个寄存器占n个地址
			}
		} catch (Exception e) {
			Log.e(TAG, "信号解析异常，信号地址 ：" + i, e.getCause());
		}
	}

	/**
	 * 解析 03功能码 返回的信号
	 * 
	 * @param cxt
	 *            请求的
	 * @param res
	 *            返回的
	 */
	private void decode(ModbusMessageContext cxt, ReadMultipleRegistersResponse res) {
		// Same walk as the 04 decoder, against fSignal03.
		int length = cxt.offset + cxt.count;
		int i = 0;
		try {
			for (i = cxt.offset; i < length; i++) {
				SolarSignalAnalog sig = fSignal03.get(i);
				sig.decode(res.getRegisters(), sig.address - cxt.offset);
				i = sig.address + sig.length / 2 - 1;// n个寄存器占n个地址
			}

		} catch (Exception e) {
			Log.e(TAG, "decode: 03 找不到该信号量 ：" + i);
		}
	}

	/**
	 * 解析 02功能码 返回的信号
	 */
	private void decode(ModbusMessageContext cxt, ReadInputDiscretesResponse res) {
		// One bit per address: bit i of the reply goes to the signal at offset+i, for the count
		// that was requested.
		int length = cxt.count;
		int i = 0;
		try {
			for (i = 0; i < length; i++) {
				SolarSignalDigital sig = fSignal02.get(cxt.offset + i);
				sig.decode(res.getDiscretes().getBit(i) ? 1 : 0);
			}
		} catch (Exception e) {
			Log.e(TAG, "decode: 02 找不到该帧信号量段 ：" + cxt.offset + " - " + (cxt.offset + cxt.count));
		}
	}

	/**
	 * 解析 01功能码 返回的信号
	 */
	private void decode(ModbusMessageContext ctx, ReadCoilsResponse res) {
		// Like the 02 decoder, but the loop length is the bit count the coil reply reports.
		int length = res.getBitCount();
		int i = 0;
		try {
			for (i = 0; i < length; i++) {
				SolarSignalDigital sig = fSignal01.get(ctx.offset + i);
				sig.decode(res.getCoils().getBit(i) ? 1 : 0);
			}
		} catch (Exception e) {
			Log.e(TAG, "decode: 01 找不到该帧信号量段 ：" + ctx.offset + " - " + (ctx.offset + res.getBitCount()));
		}
	}

	/**
	 * 统计所有信号中，当前告警信号数量
	 */
	private void calculateAlertCount() {
		// count alert count
		mAlertCount = 0;

		// Counts non-reserve alert signals in the 02 and 01 maps whose real value differs from
		// their init value; getCurrentAlertSignals applies the same filter.
		if (fSignal02 != null) {
			for (SolarSignalDigital sig : fSignal02.values()) {
				if (sig.isReserve) {
					continue;
				}
				if (sig.isAlert) {
					if (sig.realValue != sig.initValue) {
						mAlertCount++;
					}
				}
			}
		}

		if (fSignal01 != null) {
			for (SolarSignalDigital sig : fSignal01.values()) {
				if (sig.isReserve) {
					continue;
				}
				if (sig.isAlert) {
					if (sig.realValue != sig.initValue) {
						mAlertCount++;
					}
				}
			}
		}
	}

	/**
	 * For the TCP channels; the host is resolved again on every connect, and getPortName reports
	 * wifiName for these channels.
	 */
	public void setIO(int chanel, String ip, int port, String wifiName) {
		setIO(chanel);
		this.mIp = ip;
		this.mPort = port;
		this.mWiFiName = wifiName;
	}

	/**
	 * Only the BLE channel is accepted; any other code throws, after setIO(chanel) has already
	 * stored it.
	 */
	public void setIO(int chanel, String address, String name) {
		setIO(chanel);
		if (chanel == CHANEL_MODBUS_RTU_BLE) {
			this.mBLEAddress = address;
			this.mBLEName = name;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Selects classic Bluetooth RTU; the connection is built from this device on the next connect.
	 */
	public void setIO(BluetoothDevice device) {
		setIO(CHANEL_MODBUS_RTU_BLUETOOTH);
		this.mDevice = device;

	}

	/**
	 * Stops before switching, so hackStop disconnects using the old channel and no timer keeps
	 * using the old connection.
	 */
	private void setIO(int chanel) {
		if (mIsRunning) {
			stop();
		}
		this.mChanel = chanel;

	}

	/**
	 * Returns the label of whatever transport is selected; channels without one give "N/A".
	 */
	public String getPortName() {
		if (mChanel == CHANEL_MODBUS_RTU_BLE) {
			return mBLEName;
		} else if (mChanel == CHANEL_MODBUS_RTU_TCP || mChanel == CHANEL_MODBUS_TCP) {
			return mWiFiName;
		} else if (mChanel == CHANEL_MODBUS_RTU_BLUETOOTH) {
			return mDevice.getName();
		} else {
			return "N/A";
		}
	}

	/**
	 * A second call while running is ignored; mBeginTime is set before the timers so the state
	 * timer's first check measures from this start.
	 */
	public void start() {
		if (mIsRunning) {
			return;
		}
		mBeginTime = System.currentTimeMillis();
		startPollTimer();
		startStateTimer();
		mIsRunning = true;
	}

	/**
	 * Cancels both timers and ends a running poll at its next check of mIsRunning; hackStop closes
	 * the link only for RTU-over-TCP and Bluetooth, so TCP and BLE connections stay open for the
	 * next start.
	 */
	public void stop() {
		stopPollTimer();
		stopStateTimer();
		hackStop();
		mIsRunning = false;
	}

	private void hackStop() {
		if (this.mChanel == CHANEL_MODBUS_RTU_TCP) {
			Log.d(TAG, "hackStop mChanel: " + CHANEL_MODBUS_RTU_TCP);
			disconnect();
		} else if (this.mChanel == CHANEL_MODBUS_RTU_BLE) {
			Log.d(TAG, "hackStop mChanel: " + CHANEL_MODBUS_RTU_BLE);
		} else if (this.mChanel == CHANEL_MODBUS_TCP) {
			Log.d(TAG, "hackStop mChanel: " + CHANEL_MODBUS_TCP);
		} else if (this.mChanel == CHANEL_MODBUS_RTU_BLUETOOTH) {
			Log.d(TAG, "hackStop mChanel: " + CHANEL_MODBUS_RTU_BLUETOOTH);
			disconnect();
		}
	}

	/**
	 * Full teardown; for BLE, disconnect only calls disConnect, so the connection object is also
	 * closed and dropped here.
	 */
	public void close() {
		stopPollTimer();
		stopStateTimer();
		disconnect();
		mIsRunning = false;
		if (mChanel == CHANEL_MODBUS_RTU_BLE) {
			if (mConBLE != null) {
				mConBLE.close();
				mConBLE = null;
			}
			if (trans != null) {
				trans = null;
			}
		}
	}

	/**
	 * Each tick waits at most 100 ms for the lock and skips the poll if a command or read holds
	 * it; catching every exception keeps the Timer thread alive, since an uncaught exception in a
	 * TimerTask ends it.
	 */
	private void startPollTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				Log.d(TAG, "轮询开始");
				if (modbusMessageContextList == null) {
					Log.d(TAG, "轮询结束--无命令");
					return;
				}

				boolean isLock = false;
				try {
					Log.d(TAG, "轮询定时器-请求锁");

					isLock = lock.tryLock(100, TimeUnit.MILLISECONDS);
					if (isLock) {
						Log.d(TAG, "轮询定时器-获得锁");
						// onPollFinish runs only when onPoll returns without throwing, so a failed
						// poll leaves the alert count and mLastAllDataTime as they were.
						onPollStart();

						onPoll();

						onPollFinish();
					} else {
						Log.d(TAG, "轮询结束--获得锁失败");
						return;
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				} finally {

					if (isLock) {
						lock.unlock();
					}
				}
				Log.d(TAG, "轮询结束-全");
			}
		}, 200, POLL_INTERVAL);
	}

	/**
	 * Dispatches on mChanel; a channel code with no loop here makes the poll a no-op.
	 */
	private void onPoll() throws Exception {
		if (mChanel == CHANEL_MODBUS_TCP) {
			runModbusTcp();

		} else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
			runTcpRTU();
		} else if (mChanel == CHANEL_MODBUS_RTU_BLE) {
			runBLE();
		} else if (mChanel == CHANEL_MODBUS_RTU_BLUETOOTH) {
			runBluetoothRTU();
		}
	}

	private void onPollStart() {
		Log.d(TAG, "轮询-回调-执行开始");
	}

	private void onPollFinish() {
		Log.d(TAG, "轮询-回调-执行完毕");
		calculateAlertCount();

		refreshLastAllDataTime();
	}

	/**
	 * Written on poll and worker threads and read by the state timer thread.
	 */
	private synchronized void refreshLastDataTime() {
		mLastDataTime = System.currentTimeMillis();
	}

	private synchronized void refreshLastAllDataTime() {
		mLastAllDataTime = System.currentTimeMillis();
	}

	/**
	 * A connect failure is only logged; any failing request closes the connection and rethrows,
	 * ending this poll so the next tick reconnects from scratch.
	 */
	private void runTcpRTU() throws Exception {
		try {

			connect();

		} catch (Exception e) {
			Log.d(TAG, "连接失败");
			if (mChanel == CHANEL_MODBUS_RTU_BLE) {
				throw e;
			}

			e.printStackTrace();
		}

		int index = 0;
		// should own trans
		if (trans == null) {
			// Bound to conRT; since disconnect clears trans whenever conRT is dropped, each new
			// connection gets its own transaction.
			trans = new ModbusRTUTCPTransaction(conRT);
		}
		for (ModbusMessageContext cmdCxt : modbusMessageContextList) {

			if (!mIsRunning) {
				return;
			}

			try {
				if (index != 0) {
					// Pauses one second between requests but not before the first, so a list of 5
					// requests takes at least 4 s per poll, close to POLL_INTERVAL.
					Thread.sleep(1000);// hack sleep
				}

				index++;
				long startIime = System.currentTimeMillis();
				sendMessage(cmdCxt);
				long endTime = System.currentTimeMillis();

				refreshLastDataTime();
				// Posted after every frame, so the listener sees the maps update per request
				// rather than once per poll.
				callbackData(cmdCxt.functionCode);
				if (mIsInterruptPoll) {
					Log.d(TAG, "轮询命令被设置指令打断，跳转至设置指令 ");

					return;
				}

			} catch (ModbusException e) {

				disconnect();
				throw e;
			} catch (Exception e) {

				disconnect();
				throw e;
			} finally {

			}
		}

	}

	/**
	 * A connect failure ends the poll. A failing request is remembered and the loop goes on, so
	 * one bad frame does not block the rest; the last failure is thrown after the loop, which
	 * skips onPollFinish. The connection stays open across polls.
	 */
	private void runModbusTcp() throws Exception {

		connect();

		if (trans == null) {
			trans = new ModbusTCPTransaction(con);
		}
		Exception failure = null;

		for (ModbusMessageContext cmdCxt : this.modbusMessageContextList) {

			if (!mIsRunning) {

				return;
			}

			try {
				Thread.sleep(50);

				sendMessage(cmdCxt);

				refreshLastDataTime();
				callbackData(cmdCxt.functionCode);

			} catch (ModbusException e) {
				e.printStackTrace();
				failure = e;

			} catch (Exception e) {

				e.printStackTrace();
				failure = e;
			} finally {

			}
		}
		if (failure != null) {
			throw failure;
		}

	}

	/**
	 * Checks the characteristic on every poll after (re)connecting. A ModbusException is
	 * remembered and rethrown after the loop like the TCP loop; any other exception ends the poll
	 * at once. The connection is never closed here.
	 */
	private void runBLE() throws Exception {
		if (mConBLE == null) {
			mConBLE = new RTUBLEMasterConnection(mContext, mBLEAddress);
		}
		if (!mConBLE.isConnected()) {
			mConBLE.connect();
		}
		mConBLE.checkCharacteristic();

		if (trans == null) {
			trans = new ModbusRTUBLETransaction(mConBLE);
		}
		int index = 0;
		Exception failure = null;

		for (ModbusMessageContext cmdCxt : this.modbusMessageContextList) {

			if (!mIsRunning) {
				return;
			}

			try {
				if (index != 0) {
					Thread.sleep(1000);// hack sleep
				}

				index++;
				sendMessage(cmdCxt);

				refreshLastDataTime();
				callbackData(cmdCxt.functionCode);
			} catch (ModbusException e) {
				e.printStackTrace();
				failure = e;

			} catch (Exception e) {
				throw e;
			} finally {

			}
		}
		if (failure != null) {
			throw failure;
		}

	}

	/**
	 * Same per-request pattern as runTcpRTU, but a connect failure ends the poll and setTrans
	 * builds the Bluetooth transaction.
	 */
	private void runBluetoothRTU() throws Exception {
		connect();

		setTrans();

		int index = 0;

		for (ModbusMessageContext cmdCxt : modbusMessageContextList) {

			if (!mIsRunning) {
				return;
			}

			try {
				if (index != 0) {
					Thread.sleep(1000);// hack sleep
				}

				index++;
				long startIime = System.currentTimeMillis();
				sendMessage(cmdCxt);
				long endTime = System.currentTimeMillis();

				refreshLastDataTime();
				callbackData(cmdCxt.functionCode);
				if (mIsInterruptPoll) {
					Log.d(TAG, "轮询命令被设置指令打断，跳转至设置指令 ");

					return;
				}

			} catch (ModbusException e) {

				disconnect();
				throw e;
			} catch (Exception e) {

				disconnect();
				throw e;
			} finally {

			}
		}

	}

	/**
	 * Builds the read request for function codes 1-4, executes it and decodes into the matching
	 * map; any other code sends nothing.
	 */
	private void sendMessage(ModbusMessageContext cmdCxt) throws ModbusException {
		if (cmdCxt.functionCode == 1) {

			ReadCoilsResponse res = (ReadCoilsResponse) modbusExecute(new ReadCoilsRequest(cmdCxt.offset, cmdCxt.count),
					trans);
			decode(cmdCxt, res);
		} else if (cmdCxt.functionCode == 2) {
			ReadInputDiscretesResponse res = (ReadInputDiscretesResponse) modbusExecute(
					new ReadInputDiscretesRequest(cmdCxt.offset, cmdCxt.count), trans);
			decode(cmdCxt, res);

		} else if (cmdCxt.functionCode == 3) {
			ReadMultipleRegistersResponse res = (ReadMultipleRegistersResponse) modbusExecute(
					new ReadMultipleRegistersRequest(cmdCxt.offset, cmdCxt.count), trans);
			decode(cmdCxt, res);

		} else if (cmdCxt.functionCode == 4) {
			ReadInputRegistersResponse res = (ReadInputRegistersResponse) modbusExecute(
					new ReadInputRegistersRequest(cmdCxt.offset, cmdCxt.count), trans);
			decode(cmdCxt, res);
		}

	}

	/**
	 * The request hex is logged in finally so it is reported even when execute throws; the
	 * response is logged only when execute succeeds.
	 */
	private ModbusResponse modbusExecute(ModbusRequest req, ModbusTransaction trans) throws ModbusException {
		req.setUnitID(slaveId);
		trans.setRequest(req);
		try {
			trans.execute();

		} finally {
			callbackLog(FLAG_WRITE, req.getHexMessage());
			Log.d(TAG, "Request =" + req.getHexMessage());
		}
		ModbusResponse response = trans.getResponse();
		callbackLog(FLAG_READ, response.getHexMessage());
		Log.d(TAG, "Response =" + response.getHexMessage());
		return response;
	}

	/**
	 * cancel does not stop a run that is under way; that run sees mIsRunning false and returns at
	 * its next request.
	 */
	private void stopPollTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * No-op when a transaction exists, so it must follow connect, and a disconnect in between is
	 * what forces a new one for the new connection.
	 */
	private void setTrans() {
		if (trans == null) {

			if (mChanel == CHANEL_MODBUS_TCP) {
				trans = new ModbusTCPTransaction(con);
			} else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
				trans = new ModbusRTUTCPTransaction(conRT);
			} else if (mChanel == CHANEL_MODBUS_RTU_BLE) {
				trans = new ModbusRTUBLETransaction(mConBLE);
			} else if (mChanel == CHANEL_MODBUS_RTU_BLUETOOTH) {
				trans = new ModbusRTUBluetoothTransaction(mBluetoothCon);
			}
		}
	}

	/**
	 * Creates the current channel's connection on first use and reconnects it when it has dropped;
	 * for TCP a new connection is connected inside the creation block, so the isConnected check
	 * then passes.
	 */
	public void connect() throws Exception {

		if (mChanel == CHANEL_MODBUS_TCP) {
			InetAddress addr = InetAddress.getByName(mIp);
			int port = mPort;
			if (con == null) {

				con = new TCPMasterConnection(addr);
				con.setPort(port);
				con.setTimeout(mTimeoutConnection);
				con.connect();
			}

			if (!con.isConnected()) {

				con.connect();
			}
		} else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
			InetAddress addr = InetAddress.getByName(mIp);
			int port = mPort;
			if (conRT == null) {

				conRT = new RTUTCPMasterConnection(addr, port, mWifiHack);
				conRT.setTimeout(mTimeoutConnection);
				conRT.connect();
			}

			if (!conRT.isConnected()) {

				conRT.connect();
			}

		} else if (mChanel == CHANEL_MODBUS_RTU_BLE) {

			if (mConBLE == null) {
				mConBLE = new RTUBLEMasterConnection(mContext, mBLEAddress);
			}
			if (!mConBLE.isConnected()) {
				mConBLE.connect();

			}

		} else if (mChanel == CHANEL_MODBUS_RTU_BLUETOOTH) {
			if (mBluetoothCon == null) {
				mBluetoothCon = new RTUBluetoothMasterConnection(mContext, mDevice, mWifiHack);
			}
			if (!mBluetoothCon.isConnected()) {

				mBluetoothCon.connect();
			}

		}
	}

	/**
	 * Closes only the current channel's connection; for BLE the object is kept and connect
	 * reconnects it. trans is always cleared.
	 */
	public void disconnect() {
		if (mChanel == CHANEL_MODBUS_TCP) {
			if (con != null) {
				con.close();
				con = null;
			}

		} else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
			if (conRT != null) {
				conRT.close();
				conRT = null;
			}

		} else if (mChanel == CHANEL_MODBUS_RTU_BLE) {

			if (mConBLE != null) {
				mConBLE.disConnect();

			}
		} else if (mChanel == CHANEL_MODBUS_RTU_BLUETOOTH) {
			if (mBluetoothCon != null) {
				mBluetoothCon.close();
				mBluetoothCon = null;
			}
		}

		this.trans = null;
	}

	private static final int STATE_TIMER_DELAY = 100;

	/**
	 * Each tick picks, in order: not running gives UN_INIT; still inside the check window after
	 * start with no recent data gives BEGIN; no request succeeded within the window gives NO_DATA;
	 * requests succeeded but no poll completed gives IN_DATA_NOT_ALL; otherwise IN_DATA. Example
	 * with a 30 s window: 20 s after start with no data gives BEGIN, and at 40 s still with no
	 * data gives NO_DATA.
	 */
	private void startStateTimer() {
		mStateTimer = new Timer("state-timer");
		mStateTimer.schedule(new TimerTask() {
			public void run() {
				if (!mIsRunning) {
					Log.d(TAG, "轮询未开始");
					callbackDeviceStateNotify(STATE_UN_INIT);
					return;
				}
				int checkTime = getDataCheckTime();
				if (System.currentTimeMillis() - mBeginTime < checkTime && System.currentTimeMillis()
						- mLastDataTime > checkTime) {
					callbackDeviceStateNotify(STATE_BEGIN);
				} else if (System.currentTimeMillis() - mLastDataTime > checkTime) {
					// 轮询已超过检测时间，仍然无数据时
					callbackDeviceStateNotify(STATE_NO_DATA);
				} else if (System.currentTimeMillis() - mLastAllDataTime > checkTime) {
					callbackDeviceStateNotify(STATE_IN_DATA_NOT_ALL);
				} else {
					callbackDeviceStateNotify(STATE_IN_DATA);
				}
			}
		}, STATE_TIMER_DELAY, NOTIFY_STATE_INTERVAL);
	}

	private void stopStateTimer() {
		if (mStateTimer != null) {
			mStateTimer.cancel();
			mStateTimer = null;
		}
	}

	/**
	 * Allows 3 s per poll request with a floor of 30 s: 12 requests give 36000 ms, while 5 give
	 * 15000, which is raised to 30000.
	 */
	private int getDataCheckTime() {
		int ret = 0;
		if (modbusMessageContextList != null) {
			ret = modbusMessageContextList.size() * 3 * 1000;
		}
		if (ret < 30 * 1000) {
			return 30 * 1000;
		} else {
			return ret;
		}
	}

	private void setPollIsInterrupt(boolean isInterrupt) {
		this.mIsInterruptPoll = isInterrupt;
	}

	public void sendCommand(Solar0x solar0x, OnSolarCommandResponseListener listener) {
		List<Solar0x> batch = new ArrayList<Solar0x>();
		batch.add(solar0x);
		sendBatchCommand(batch, listener);
	}

	/**
	 * Raises the interrupt flag first so a running RTU poll yields the lock, then allows one retry
	 * 1200 ms later.
	 */
	public void sendBatchCommand(List<Solar0x> batch, OnSolarCommandResponseListener listener) {
		setPollIsInterrupt(true);

		sendBatchCommand(batch, 1, 1200, listener);
	}

	/**
	 * The ticket is taken at call time; cancel increments mCancelTicket, so a mismatch suppresses
	 * the callback. The thread waits up to 60 s for the lock, stops polling while it holds it, and
	 * restarts polling only after releasing the lock so the first tick can take it.
	 */
	private void sendBatchCommand(final List<Solar0x> batch, final int retryTime, final int retryInterval,
			final OnSolarCommandResponseListener listener) {
		final int ticket = mCancelTicket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "命令函数开始");
				boolean isLock = false;
				boolean isRunning = false;
				try {
					Log.d(TAG, "命令-请求锁");

					isLock = lock.tryLock(60, TimeUnit.SECONDS);
					if (!isLock) {
						setPollIsInterrupt(false);
						if (ticket == mCancelTicket) {
							callbackCommand(listener, false, "  lock timeout");
						}
						return;
					}
					Log.d(TAG, "命令-获得锁");

					isRunning = mIsRunning;
					if (isRunning) {
						stop();
					}

					Thread.sleep(1000);// disconnect hack sleep
					int retryCount = retryTime;
					int retryWaiteTime = retryInterval;
					boolean result;
					mErrorMsgCommand = "";
					// Runs doCommand up to retryTime+1 times. With retryTime 1: a failed first
					// attempt sleeps 1200 ms, the check 1-- > 0 passes and leaves 0; a failed
					// second attempt skips the sleep, and 0-- > 0 ends the loop after two
					// attempts.
					do {

						result = doCommand(batch);
						if (!result) {
							if (retryCount > 0) {
								Thread.sleep(retryWaiteTime);
							}
						} else {
							break;
						}
					} while (retryCount-- > 0);

					if (ticket == mCancelTicket) {
						callbackCommand(listener, result, mErrorMsgCommand);
					}

					// A failed batch drops the connection so the next poll or command reconnects.
					if (!result) {
						disconnect();
					}

					Log.d(TAG, "命令执行完毕");
				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (isLock) {
						setPollIsInterrupt(false);
						lock.unlock();
					}
				}
				Log.d(TAG, "命令函数结束");
				if (isRunning) {
					start();
				}

			}

		}).start();
	}

	/**
	 * Returns false with mErrorMsgCommand set on a connect failure or any request failure,
	 * stopping at the first failing write; after each write it pauses 1 s on RTU-over-TCP and 100
	 * ms on other channels.
	 */
	private boolean doCommand(List<Solar0x> batch) {
		try {
			try {
				connect();
			} catch (Exception connectEx) {
				disconnect();
				Log.w(TAG, "run: Exception ex" + connectEx.toString());
				mErrorMsgCommand = "  Connect Exception : " + connectEx.toString();
				return false;
			}

			setTrans();

			for (Solar0x solar0x : batch) {
				modbusExecute(createModbusRequest(solar0x), trans);
				// Transport errors already throw from modbusExecute; this catches a reply that
				// produced no response object.
				if (trans.getResponse() == null) {
					mErrorMsgCommand = "   res == null";
					return false;
				}

				if (mChanel == CHANEL_MODBUS_RTU_TCP) {
					Thread.sleep(1000);// hack sleep
				} else {
					Thread.sleep(100);// hack sleep
				}
			}
			return true;
		} catch (Exception ex) {
			Log.w(TAG, "run: Exception ex" + ex.toString());
			mErrorMsgCommand = "  doCommand Exception : " + ex.toString();
			return false;
		}
	}

	/**
	 * A Solar0x06 becomes one single-register write of its data. A Solar0x10 has its data split
	 * into 2-byte registers written from getAddress on, so 6 bytes become 3 registers and an odd
	 * trailing byte is left out by the integer division. Any other type gives null.
	 */
	private ModbusRequest createModbusRequest(Solar0x solar0x) {
		ModbusRequest modbusRequest = null;
		if (solar0x instanceof Solar0x06) {
			Register register = new SimpleInputRegister();
			register.setValue(solar0x.getData());
			modbusRequest = new WriteSingleRegisterRequest(solar0x.getAddress(), register);
		} else if (solar0x instanceof Solar0x10) {
			SimpleInputRegister[] simpleInputRegisters = new SimpleInputRegister[solar0x.getData().length / 2];
			for (int i = 0; i < solar0x.getData().length / 2; i++) {
				byte[] data = new byte[2];
				System.arraycopy(solar0x.getData(), i * 2, data, 0, 2);
				SimpleInputRegister simpleInputRegister = new SimpleInputRegister();
				simpleInputRegister.setValue(data);
				simpleInputRegisters[i] = simpleInputRegister;
			}
			modbusRequest = new WriteMultipleRegistersRequest(solar0x.getAddress(), simpleInputRegisters);
		}
		return modbusRequest;
	}

	/**
	 * One-off raw read with function 3 or 4: waits up to 10 s for the lock, stops polling
	 * meanwhile and resumes it afterwards. A failure drops the connection and reports false with
	 * the fixed failure code and null data; the ticket check drops a reply after cancel.
	 */
	public void readDataFromSlave(final int functionCode, final int offset, final int count,
			final OnReadDataFromSlaveListener listener) {
		final int ticket = mCancelTicket;
		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean isLock = false;
				boolean isRunning = false;
				ModbusRequest req;
				try {
					Log.d(TAG, "主动读-请求锁");

					isLock = lock.tryLock(10, TimeUnit.SECONDS);
					if (!isLock) {
						if (ticket == mCancelTicket) {
							callbackReadData(listener, false, 0x9c41, null);
						}
						return;
					}
					Log.d(TAG, "主动读-获得锁");

					isRunning = mIsRunning;
					if (isRunning) {
						stop();
					}

					connect();

					setTrans();

					req = null;
					if (functionCode == 3) {
						req = new ReadMultipleRegistersRequest(offset, count);
					} else if (functionCode == 4) {
						req = new ReadInputRegistersRequest(offset, count);
					}

					modbusExecute(req, trans);

					ModbusResponse res;
					byte[] resData;
					if (functionCode == 3) {
						// 03
						res = trans.getResponse();
						ReadMultipleRegistersResponse mul = (ReadMultipleRegistersResponse) res;
						// Flattens registers to bytes, two per register in toBytes order, so 2
						// registers give 4 bytes.
						resData = new byte[mul.getRegisters().length * 2];
						for (int i = 0; i < mul.getRegisters().length; i++) {
							byte[] data = mul.getRegister(i).toBytes();
							resData[i * 2] = data[0];
							resData[(i * 2) + 1] = data[1];
						}
						if (ticket == mCancelTicket) {
							callbackReadData(listener, true, 0, resData);
						}
					} else if (functionCode == 4) {
						res = trans.getResponse();
						ReadInputRegistersResponse read4Res = (ReadInputRegistersResponse) res;
						resData = new byte[read4Res.getRegisters().length * 2];
						for (int i = 0; i < read4Res.getRegisters().length; i++) {
							byte[] data = read4Res.getRegister(i).toBytes();
							resData[i * 2] = data[0];
							resData[(i * 2) + 1] = data[1];
						}
						if (ticket == mCancelTicket) {
							callbackReadData(listener, true, 0, resData);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
					disconnect();
					if (ticket == mCancelTicket) {
						callbackReadData(listener, false, 0x9c41, null);
					}
				} finally {
					if (isLock) {
						lock.unlock();

					}
				}
				Log.d(TAG, "主动读-函数执行完毕");
				if (isRunning) {
					start();
				}

			}

		}).start();

	}

	/**
	 * Last state pushed by the state timer, which writes it from its own thread.
	 */
	public int getState() {
		return state;

	}

	/**
	 * Value from the last poll that finished without an exception.
	 */
	public int getAlertCount() {
		return mAlertCount;
	}

	/**
	 * Same filter as calculateAlertCount but evaluated now, listing 02 signals before 01 signals,
	 * each in map order.
	 */
	public List<SolarSignalDigital> getCurrentAlertSignals() {
		List<SolarSignalDigital> set = new ArrayList<SolarSignalDigital>();
		if (fSignal02 != null) {
			for (SolarSignalDigital sig : fSignal02.values()) {
				if (sig.isReserve) {
					continue;
				}
				if (sig.isAlert) {
					if (sig.initValue != sig.realValue) {
						set.add(sig);
					}
				}
			}
		}
		if (fSignal01 != null) {
			for (SolarSignalDigital sig : fSignal01.values()) {
				if (sig.isReserve) {
					continue;
				}
				if (sig.isAlert) {
					if (sig.initValue != sig.realValue) {
						set.add(sig);
					}
				}
			}
		}

		return set;
	}

	/**
	 * Stores the state before posting, so getState matches the latest notification.
	 */
	private void callbackDeviceStateNotify(int state) {
		this.state = state;
		Message message = mHandler.obtainMessage();
		message.arg1 = state;
		message.what = MSG_DEVICE_STATE_NOTIFY;
		mHandler.sendMessage(message);
	}

	/**
	 * Posts under MSG_FUNCTION_CODE_06, which is the code cancel removes from the queue.
	 */
	private void callbackCommand(OnSolarCommandResponseListener listener, boolean resultResponse, String msg) {
		Message message = mHandler.obtainMessage();
		message.what = MSG_FUNCTION_CODE_06;
		message.obj = listener;
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_RESULT_RESPONSE, resultResponse);
		bundle.putString(KEY_RESULT_MSG, msg);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	private void callbackLog(int flag, String msg) {
		Message message = mHandler.obtainMessage();
		message.arg1 = flag;
		message.what = MSG_LOG;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	/**
	 * Posted once per decoded frame from the poll thread.
	 */
	private void callbackData(int functionCode) {
		Message message = mHandler.obtainMessage();
		message.what = MSG_DATA_RECEIVE;
		message.arg1 = functionCode;
		mHandler.sendMessage(message);
	}

	/**
	 * Posts under MSG_READ_DATA, which cancel also removes from the queue.
	 */
	private void callbackReadData(OnReadDataFromSlaveListener listener, boolean b, int i, byte[] resData) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_READ_DATA;
		msg.obj = listener;
		Bundle tmp = new Bundle();
		tmp.putBoolean(KEY_M2_RESULT, b);
		tmp.putInt(KEY_M2_MSG_CODE, i);
		tmp.putByteArray(KEY_M2_DATA, resData);
		msg.setData(tmp);
		mHandler.sendMessage(msg);
	}


    /**
     * 获取回应
     */
    public interface OnSolarCommandResponseListener {
        /**
         * Called on the main thread; errorMsg holds the text of the most recent failed attempt, if
         * any, including one that a later retry recovered from.
         */
        void onResponse(boolean success, String errorMsg);
    }

	public interface OnReadDataFromSlaveListener {
		/**
		 * success true gives what 0 and the register bytes; false gives the fixed failure code and
		 * null.
		 */
		void onDataRecieve(boolean success, int what, byte[] res);
	}

	private interface OnSolarRefreshListener {
		/**
		 * Receives the live signal maps themselves, which the poll thread keeps decoding into.
		 */
		void onSolarRefresh(int alertCount, Map<Integer, SolarSignalAnalog> signals04,
				Map<Integer, SolarSignalAnalog> signals03, Map<Integer, SolarSignalDigital> signals02,
				Map<Integer, SolarSignalDigital> signals01);
	}

	private interface OnLogListener {
		void onLog(int flag, String msg);
	}

	public interface OnDeviceStateNotifyListener {
		void onDeviceStateNotify(int state);

	}

	/**
	 * Each add* method fills a single slot, replacing any earlier listener.
	 */
	public void addOnSolarRefreshListener(OnSolarRefreshListener onSolarRefreshListener) {
		this.onSolarRefreshListener = onSolarRefreshListener;
	}

	public void addOnLogListener(OnLogListener onLogListener) {
		this.onLogListener = onLogListener;
	}

	public void addOnDeviceStateNotifyListener(OnDeviceStateNotifyListener onDeviceStateNotifyListener) {
		this.onDeviceStateNotifyListener = onDeviceStateNotifyListener;
	}

	public void clearOnDeviceStateNotifyListener() {
		this.onDeviceStateNotifyListener = null;
	}

	/**
	 * Runs on the main thread via handleMessage; a missing listener drops the event.
	 */
	private void onSolarRefresh() {

		if (onSolarRefreshListener != null) {
			onSolarRefreshListener.onSolarRefresh(this.mAlertCount, this.fSignal04, this.fSignal03, this.fSignal02,
					this.fSignal01);
		}
	}

	private void onLog(int flag, String msg) {

		if (onLogListener != null) {
			onLogListener.onLog(flag, msg);
		}
	}

	private void onDeviceStateNotify(int state) {

		if (onDeviceStateNotifyListener != null) {
			onDeviceStateNotifyListener.onDeviceStateNotify(state);
		}
	}

	/**
	 * Drops the reply of every command or read already under way: its callback is not delivered.
	 */
	@Override
	public void cancel() {
		// Replies not yet posted see a stale ticket and are skipped, while removeMessages drops
		// those already queued; the worker thread still finishes its writes or read.
		mCancelTicket++;
		mHandler.removeMessages(MSG_FUNCTION_CODE_06);
		mHandler.removeMessages(MSG_READ_DATA);
	}

	/**
	 * Volatile so worker threads see the increment made by cancel.
	 */
	private volatile int mCancelTicket = 0;
}
