/*
 * Static registry of device profiles, looked up by numeric code and by DeviceType. A profile gives
 * its transport kind, a plugin and a client class. getPlugin and getClient create the plugin and
 * client on first use and cache them on the profile until a reset. init should run first, so that
 * created objects get the context and handler.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;
import android.os.Handler;

import com.sellarel.mcloud.background.DeviceProfile;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.audio.AudioRouter;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.bloodsugar.BloodSugarCommunicater;
import com.sellarel.mcloud.background.ble.BleHelper;
import com.sellarel.mcloud.background.bluetooth.Bluetooth2Connector;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class DeviceManager {



	private static Context appContext;

	private static Handler handler;

	static {
		// Forces these worker classes to load, running their static setup before the registry is
		// used.
		BPWorker.loadclass();
		BloodSugarCommunicater.loadclass();
	}

	/**
	 * A later register with the same code or type replaces the earlier entry.
	 */
	private static HashMap typeById = new HashMap();
	private static HashMap infoByType = new HashMap();

	/**
	 * Returns null for an unregistered type; a switch on a null transport kind throws
	 * NullPointerException.
	 */
	private static DevicePlugin createPlugin(DeviceType deviceType,
			Handler handler) {
		DevicePlugin listener = null;
		switch (getTransportType(deviceType)) {
		case BT_2:
			listener = new Bluetooth2Connector(handler);
			break;
		case BLE:
			listener = new BleHelper(handler);
			break;
		case AUDIO:
			listener = new AudioRouter(handler);
			break;
		}
		return listener;
	}

	/**
	 * Unregistered types give 0.
	 */
	public static int getDeviceId(DeviceType type) {
		if (infoByType.get(type) == null) {
			return 0;
		} else {
			return ((DeviceProfile) infoByType.get(type)).code;
		}

	}

	public static DeviceType getDeviceType(int typeId) {
		return (DeviceType) typeById.get(typeId);
	}

	public static void init(Context context, Handler handler) {
		appContext = context;
		DeviceManager.handler = handler;
	}

	public static void register(DeviceProfile info) {
		typeById.put(info.code, info.deviceType);
		infoByType.put(info.deviceType, info);
	}

	/**
	 * Unregistered types count as enabled.
	 */
	public static boolean isEnabled(DeviceType type) {
		if (infoByType.get(type)==null) {
			return true;
		}
		return ((DeviceProfile) infoByType.get(type)).enabled;
	}

	/**
	 * The plugin is created once per profile and reused until resetPlugin clears it.
	 */
	public static DevicePlugin getPlugin(DeviceType deviceType) {
		if (infoByType.get(deviceType)==null) {
			return null;
		}
		if (((DeviceProfile) infoByType.get(deviceType)).listener == null) {
			DeviceProfile info = (DeviceProfile) infoByType.get(deviceType);
			info.listener = createPlugin(deviceType, handler);
		}
		return ((DeviceProfile) infoByType.get(deviceType)).listener;
	}

	public static void resetPlugin(DeviceType type) {
		DeviceProfile info = (DeviceProfile) infoByType.get(type);
		if (info != null)
			info.listener = null;
	}

	/**
	 * Builds the client by reflection. Bluetooth kinds use a (Handler, Connection) constructor
	 * with the plugin as transport; audio uses (Context, Handler). Reflection failures are only
	 * printed and leave the client null, so callers must check for null.
	 */
	public static ClientLink getClient(DeviceType type) {
		ClientLink result = null;

		DevicePlugin listener = getPlugin(type);

		result = getCachedClient(type);
		if (result == null) {
			DeviceProfile info = (DeviceProfile) infoByType.get(type);
			if (info == null)
				return null;
			try {
				switch (getTransportType(type)) {
				case BT_2:
				case BLE:
					info.monitor = (ClientLink) info.clazz
							.getConstructor(
									new Class[] { Handler.class,
											Connection.class }).newInstance(
									new Object[] { handler,
											(Connection) listener });
					break;
				case AUDIO:
					info.monitor = (ClientLink) info.clazz.getConstructor(
							new Class[] { Context.class, Handler.class })
							.newInstance(new Object[] { appContext, handler });
					break;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			result = info.monitor;
		}

		return result;
	}

	public static ClientLink getCachedClient(DeviceType deviceType) {
		if (infoByType.get(deviceType) == null) {
			return null;
		}
		return ((DeviceProfile) infoByType.get(deviceType)).monitor;
	}

	public static void resetClient(DeviceType deviceType) {
		DeviceProfile info = (DeviceProfile) infoByType.get(deviceType);
		if (info != null)
			info.monitor = null;
	}

	/**
	 * The profile's callback field holds the transport kind.
	 */
	private static TransportType getTransportType(DeviceType deviceType) {
		if (infoByType.get(deviceType) == null) {
			return null;
		}
		return ((DeviceProfile) infoByType.get(deviceType)).callback;
	}
}
