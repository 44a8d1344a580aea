/*
 * Process-wide client for the measuring service MMeasureService, reached through Android
 * Messengers. init binds the service with the application context, and onServiceConnected stores
 * the service Messenger. After that, each command method sends a Message whose what is the
 * operation, arg1 the device type set by open(int) and arg2 the command code, with replies
 * addressed to a Messenger over handler. handler turns service replies into DEVICE_DETECTED,
 * UPDATE_STATUS or MEASURE_RESULT messages and passes them to every registered ICommandCallback.
 * Commands issued before the connection completes, or after unInit, are dropped without error.
 */
package com.obmevo.palmhealth.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.MMeasureService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureHelper {

	/**
	 * Device type values sent in arg1. The handler also checks types 105 and 3, which have no
	 * constant here.
	 */
	public static final int BLOOD_PRESSURE = 1;
	public static final int BLOOD_SUGAR = 4;

	/**
	 * what codes of messages given to listeners. Of these, this class only produces
	 * DEVICE_DETECTED, UPDATE_STATUS and MEASURE_RESULT.
	 */
	public static final int SHOW_DEVICE_LIST = 256;
	public static final int UPDATE_DEVICE_LIST = 257;
	public static final int HIDE_DEVICE_LIST = 258;
	public static final int UPDATE_STATUS = 512;
	public static final int DEVICE_DETECTED = 513;
	public static final int MEASURE_RESULT = 514;

	/**
	 * Application context set by init. bind and unbind both use it, so init must run first.
	 */
	private static Context mContext;
	private static MeasureHelper instance;
	/**
	 * Device type of the current session, set by open(int). It is sent with every command, and
	 * replies for a different type are not forwarded as status or results.
	 */
	private int mType;
	private Messenger mSeverMessenger;

	/**
	 * Guards adding and removing listeners.
	 */
	public static final Object lock = new Object();

	private Messenger mClientMessenger;

	private static String tag = MeasureHelper.class.getSimpleName();
	/**
	 * Kept index-aligned with mRssiLists. The handler always adds an address and its signal
	 * strength together, and open(int) clears both.
	 */
	private ArrayList<String> mDeviceLists = new ArrayList<String>();
	private ArrayList<Integer> mRssiLists = new ArrayList<Integer>();
	private String mDevAddress;
	private Integer mRssi;
	protected static final String TAG = "MeausreHelper";
	private List<ICommandCallback> listeners = new ArrayList<MeasureHelper.ICommandCallback>();

	private MeasureHelper() {

	}

	/**
	 * Synchronized so concurrent first callers still share one instance. Creating the instance
	 * also creates the handler field, which binds to the calling thread's Looper, so the first
	 * call must come from a thread with a Looper.
	 */
	public synchronized static MeasureHelper getInstance() {
		if (instance == null) {
			instance = new MeasureHelper();
		}
		return instance;
	}

	/**
	 * Must be called before any command.
	 */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
		getInstance().bind();
	}

	public static void unInit() {
		getInstance().unbind();
	}

	private void bind() {

		// Binding is skipped while a service Messenger is held. conn is set where it is declared,
		// so the inline connection below is built only after unbind has cleared conn.
		if (mSeverMessenger == null) {
			if (conn == null) {
				conn = new ServiceConnection() {

					@Override
					public void onServiceDisconnected(ComponentName name) {
						Log.i(tag, "+onServiceDisconnected()");
					}

					@Override
					public void onServiceConnected(ComponentName name,
												   IBinder service) {
						mSeverMessenger = new Messenger(service);
						Log.i(tag, "+onServiceConnected()");
					}
				};
			}
			Log.i(tag, "+bind()");
			// Each command sets this as replyTo, so the service's replies reach handler.
			mClientMessenger = new Messenger(handler);
			Intent intent = new Intent(mContext, MMeasureService.class);
			mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbind() {
		if (conn != null) {
			Log.i(tag, "+unbind()");
			mContext.unbindService(conn);
			// Clearing the Messenger makes later commands no-ops until init binds again. Clearing
			// conn makes the next bind build a fresh connection.
			mSeverMessenger = null;
			conn = null;
		}
	}

	public void addListener(ICommandCallback listener) {
		synchronized (lock) {
			// A listener that is already registered is ignored, so each listener is notified once
			// per message.
			if (!listeners.contains(listener)) {
				Log.i(tag, "+addListener():" + listener.hashCode());
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ICommandCallback listener) {
		synchronized (lock) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
				Log.i(tag, "+removeListener():" + listener.hashCode());
			}
		}
	}

	/**
	 * Starts a session for the given device type: earlier scan results are dropped, and the open
	 * command goes out with ":" as the address.
	 */
	public void open(int type) {
		mType = type;
		mDeviceLists.clear();
		mRssiLists.clear();
		String devAddr =":";
        if (devAddr != "" && devAddr != null&& devAddr!=":") {
            mDeviceLists.add(devAddr);
        }
        open(devAddr);
	}

	public String[] getDeviceList() {
		return mDeviceLists.toArray(new String[mDeviceLists.size()]);
	}

	public Integer[] getRssiList() {
		return mRssiLists.toArray(new Integer[mRssiLists.size()]);
	}

	/**
	 * Sends what 1 with the address as obj. The address also becomes mDevAddress until a scan
	 * reply overwrites it.
	 */
	public void open(String addr) {
		mDevAddress = addr;
		sendCommand(1, 0, mDevAddress);
	}

	/***
	 * 查询状态
	 */
	public void query() {
		// The command methods below differ only in the arg2 code. Several share a code; for
		// example, measure, queryData and getInstanceData all send 2 and 2. What a code does is up
		// to the service and the current mType.
		sendCommand(2, 1);
	}

	/**
	 * 查询数据
	 */
	public void measure() {
		sendCommand(2, 2);

	}
	public void record() {
		sendCommand(2, 6);

	}

	/**
	 * 查询进度
	 */
	public void progress() {
		sendCommand(2, 4);
	}

	/**
	 * 执行测量
	 */
	public void cancelMeasure() {
		sendCommand(2, 3);
	}
	public void calabrateTime() {
		sendCommand(2, 8);
	}
	public void calabrate() {
		sendCommand(2, 6);
	}
	
	public void queryLatest() {
		sendCommand(2, 5);
	}
	public void testBT() {
		sendCommand(2, 11);
	}
	public void clearData() {
		sendCommand(2, 7);
	}

	public void close() {
		sendCommand(3, 0);
	}

	public void getStatus() {
		sendCommand(4, 0);
	}

	/**
	 * 读取变量。
	 */
	public void queryData() {
		sendCommand(2, 2);
	}

	/**
	 * 读取母婴参数
	 */
	public void maternalAndChild() {
		sendCommand(2, 3);
	}

	/**
	 * 断开连接
	 */
	public void closeBT() {
		sendCommand(2, 10);
	}

	/**
	 * 关闭硬件设备
	 */
	public void closeDevice() {
		sendCommand(2, 4);
	}
	/**
	 * 终端精度校正
	 */
	public void adjustTime() {
		sendCommand(2, 5);
	}
	/**
	 * 校准终端时间
	 */
	public void setTermainalTime() {
		sendCommand(2, 6);
	}
	/**
	 * 读取缓存数据
	 */
	public void cache() {
		sendCommand(2, 4);
	}
	/**
	 * 设置终端黑名单
	 */
	public void setBlackTime() {
		sendCommand(2, 7);
	}
	/**
	 * 终端个人信息设置
	 */
	public void setUserInfo() {
		sendCommand(2, 5);
	}
	
	/**
	 * 新脉搏读取变量
	 */
	public void getInstanceData() {
		sendCommand(2, 2);
	}
	
	/**
	 * 新脉搏读取历史记录
	 */
	public void getHistoryData() {
		sendCommand(2, 3);
	}
	
	/**
	 * 新脉搏进行静脉压检测
	 */
	public void detectStaticPressure() {
		sendCommand(2, 4);
	}
	
	/***
	 * 配置终端参数
	 */
	public void setting() {
		sendCommand(2, 8);
	}
	public void send(int cmd) {
		sendCommand(2, cmd);
	}
	/**
	 * params travel in a HashMap under the key "data", as built by the byte[] sendCommand below.
	 */
	public void send(int cmd,byte[] params) {
		sendCommand(2, cmd, params);
	}
	
	/***
	 * 
	 * @param what
	 *            <li>
	 *            1: open 打开设备
	 *            </li>
	 * <li>2: send 发送命令</li>
	 * <li>3: close 关闭设备</li>
	 * <li>4: status 查询状态</li>
	 * @param cmd
	 *            <li>0X0000: queryDevice()</li> <li>
	 *            0X0001: queryStatus()</li> <li>
	 *            0X0002: queryData()</li> <li>
	 *            0X0003: executeJob()</li> <li>
	 *            0X0004: queryProgress()</li> <li>
	 *            0X0005: queryEvent()</li> <li>
	 *            0X0006: executeCorrect()</li> <li>
	 *            0X0007: cancelJob()</li>
	 * @param param
	 */
	private void sendCommand(int what, int cmd, String param) {
		if (mSeverMessenger != null) {
			// The 0 passed here is replaced on the next line; obtain takes a Message from the
			// shared pool.
			Message msg = Message.obtain(null, 0);
			msg.what = what;
			msg.arg1 = mType;
			msg.arg2 = cmd;
			msg.obj = param;
			msg.replyTo = mClientMessenger;
			try {
				mSeverMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendCommand(int what, int cmd, byte[] param) {
		if (mSeverMessenger != null) {
			HashMap<String, byte[]> result = new HashMap<String, byte[]>();
			result.put("data", param);
			Message msg = Message.obtain(null, 0);
			msg.what = what;
			msg.arg1 = mType;
			msg.arg2 = cmd;
			msg.obj = result;
			msg.replyTo = mClientMessenger;
			try {
				mSeverMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the overloads above with obj null. It is public, so callers can send what codes
	 * other than 2.
	 */
	public void sendCommand(int what, int cmd) {
		if (mSeverMessenger != null) {
			Message msg = Message.obtain(null, 0);
			msg.what = what;
			msg.arg1 = mType;
			msg.arg2 = cmd;
			msg.obj = null;
			msg.replyTo = mClientMessenger;
			try {
				mSeverMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mSeverMessenger = new Messenger(binder);
			Log.i(tag, "+onServiceConnected()");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(tag, "+onServiceDisconnected()");
		}

	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies come as what 100 for status and scan events and what 200 for measurement
			// results. arg1 names the device type they belong to.
			switch (msg.what) {
			case 100:
				switch (msg.arg2) {
				// Scan hit: obj is a map with the address under "detail" and the signal strength
				// under "rssi". Listeners get DEVICE_DETECTED with the address even when it is
				// already in the list.
				case 1003:
					Message subMsg = null;

					@SuppressWarnings("unchecked")
					HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
					mDevAddress = (String) result.get("detail");
					mRssi = (Integer) result.get("rssi");
					Log.v(TAG, "device received " + mDevAddress);
					if (!mDeviceLists.contains(mDevAddress)) {
						mDeviceLists.add(mDevAddress);
						mRssiLists.add(mRssi);
					}
					subMsg = handler.obtainMessage(DEVICE_DETECTED);
					subMsg.obj = mDevAddress;
					for (ICommandCallback item : listeners) {
						item.handleMessage(subMsg);
					}

					break;
				default:
					break;
				}
				// Runs for every what-100 reply of the current type, including a 1003 scan hit,
				// and sends listeners UPDATE_STATUS with arg1 set to the reply code. For code 1012
				// on types 105, 3 or 4, it also copies status and detail from the reply map.
				// Example: mType 4, arg2 1012, map {status=1, detail=X} gives UPDATE_STATUS with
				// arg1 1012, arg2 1 and obj X. Otherwise arg2 stays 0 and obj stays null.
				if (msg.arg1 == mType) {
					Message subMsg = handler.obtainMessage(MeasureHelper.UPDATE_STATUS);
					subMsg.arg1 = msg.arg2;
					if (msg.arg2 == 1012) {
						if (mType == 105
								|| mType == 3
								|| mType == BLOOD_SUGAR) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;

							subMsg.arg2 = (Integer) result.get("status");
							subMsg.obj = result.get("detail");
						}
					}
					// Every listener receives the same Message object.
					for (ICommandCallback item : listeners) {
						item.handleMessage(subMsg);
					}
				}

				break;
			case 200:
				// obj is cast before the type check, so any what-200 reply must carry a HashMap. A
				// matching reply must also hold "status", because a missing Integer cannot unbox
				// to the int arg2.
				int type = msg.arg1;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				if (mType == type) {
					Message subMsg = handler.obtainMessage(MEASURE_RESULT);
					subMsg.arg1 = msg.arg2;
					subMsg.arg2 = (Integer) result.get("status");
					subMsg.obj = result.get("detail");
					for (ICommandCallback item : listeners) {
						item.handleMessage(subMsg);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the messages built by handler, on the thread whose Looper handler uses.
	 */
	public interface ICommandCallback {
		void handleMessage(Message msg);
	}

}
