package com.sellarel.mcloud.background;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.abHelper.ClientLink;
import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.abHelper.DevicePlugin;
import com.sellarel.mcloud.background.abHelper.TransportType;
import com.sellarel.mcloud.background.audio.AudioRouter;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.bloodsugar.BloodSugarCommunicater;
import com.sellarel.mcloud.background.log.DataLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound service behind MeasureHelper. Requests arrive on the Messenger returned by onBind and are
 * run by ConnectHandler on the main thread (what 1 open, 2 send, 3 close, 4 status; arg1 the
 * device code, arg2 the command). Replies go to the first request's replyTo: what 100 for status
 * codes, 200 for measurement results.
 */
public class MMeasureService extends Service {
    Messenger replyTo;
    final Map<DeviceType, ConnectInfo> infos = new HashMap<DeviceType, ConnectInfo>();
    DevicePlugin plugin;
    ClientLink client;
    final DataLogger logger = DataLogger.getInstance();

    private ConnectHandler handler;
    /** Plugins started by this service, stopped in onDestroy. */
    private final List<DevicePlugin> startedPlugins = new ArrayList<DevicePlugin>();

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new ConnectHandler(this);
        DeviceManager.init(this, handler);
        // Registered here, not in the workers' loadclass(): those run from DeviceManager's static
        // block before its maps exist. A fresh profile also drops plugins and clients cached by an
        // earlier instance of this service with its dead handler.
        register(1, DeviceType.BLOOD_PRESSURE, TransportType.BT_2, BPWorker.class);
        register(4, DeviceType.BLOOD_SUGAR, TransportType.AUDIO, BloodSugarCommunicater.class);
    }

    private static void register(int code, DeviceType type, TransportType transport, Class clazz) {
        DeviceProfile profile = new DeviceProfile();
        profile.code = code;
        profile.deviceType = type;
        profile.callback = transport;
        profile.clazz = clazz;
        profile.enabled = true;
        DeviceManager.register(profile);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(handler).getBinder();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        for (DevicePlugin p : startedPlugins) {
            p.getType();
            p.stop(this);
        }
        startedPlugins.clear();
        for (DeviceType type : infos.keySet()) {
            closeClient(type);
            DeviceManager.resetPlugin(type);
        }
        infos.clear();
        plugin = null;
        client = null;
        replyTo = null;
        super.onDestroy();
    }

    /**
     * DISCONNECTED for an unknown type or one never opened.
     */
    ConnectState getState(DeviceType type) {
        ConnectInfo info = type == null ? null : infos.get(type);
        return info == null ? ConnectState.DISCONNECTED : info.state;
    }

    /**
     * The status code that matches the device's state: 1012 opened, 1011 connecting, 1002
     * searching, 1005 found, 1014 disconnected (also for a device never opened).
     */
    int getErrorCode(DeviceType type) {
        switch (getState(type)) {
        case OPENED:
            return 1012;
        case OPENING:
        case PROBING:
            return 1011;
        case SEARCHING:
            return 1002;
        case FOUND:
            return 1005;
        default:
            return 1014;
        }
    }

    /**
     * Sends Message(what, deviceId, code, obj) to the client; dropped until a request brought a
     * replyTo.
     */
    void notifyClient(int what, int deviceId, int code, Object obj) {
        logger.log("[notify] what=" + what + ", dev=" + deviceId + ", code=" + code + ", obj=" + obj);
        if (replyTo == null) {
            return;
        }
        try {
            replyTo.send(Message.obtain(null, what, deviceId, code, obj));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * No transport for this type: reported as 1008, like a phone without the adapter.
     */
    void reportUnsupported(DeviceType type) {
        notifyClient(100, DeviceManager.getDeviceId(type), 1008, "");
    }

    /**
     * Opens the type's client on address; the transport then posts 1011/1012/1013. Without a
     * client, 1013 is posted here.
     */
    void openDevice(DeviceType type, String address, int timeoutMs) {
        client = DeviceManager.getClient(type);
        if (client == null || client.init(address, timeoutMs) != 0) {
            Log.e("MClientService", "open failed " + type + ", " + address);
            handler.obtainMessage(1013, DeviceManager.getDeviceId(type), 0, address).sendToTarget();
        }
    }

    /**
     * Starts the type's plugin (once) and its search with the filter. The audio plugin reports a
     * found device only when a headset is in the jack, so without one 1002 ("please plug in the
     * device") is posted.
     */
    void searchDevice(DeviceType type, String filter) {
        plugin = DeviceManager.getPlugin(type);
        if (plugin == null) {
            reportUnsupported(type);
            return;
        }
        if (!startedPlugins.contains(plugin)) {
            plugin.start(this);
            startedPlugins.add(plugin);
        }
        plugin.onDeviceChanged(type, filter);
        if (plugin instanceof AudioRouter) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (!audioManager.isWiredHeadsetOn()) {
                handler.obtainMessage(1002, DeviceManager.getDeviceId(type), 0).sendToTarget();
            }
        }
    }

    /**
     * The device is open: the search still running for it is stopped.
     */
    void onOpened() {
        if (plugin != null) {
            plugin.getType();
        }
    }

    /**
     * The device's link went away: its plugin is stopped and dropped, so the next open builds a
     * new one.
     */
    void removePlugin(ConnectInfo info) {
        if (info == null || info.deviceType == null) {
            return;
        }
        DevicePlugin p = DeviceManager.getPlugin(info.deviceType);
        if (p != null) {
            p.getType();
            if (startedPlugins.remove(p)) {
                p.stop(this);
            }
        }
        DeviceManager.resetPlugin(info.deviceType);
        if (plugin == p) {
            plugin = null;
        }
    }

    /**
     * Closes the type's client, ends its search and marks its record DISCONNECTED. A closed
     * ClientWorker cannot be opened again, so the cached client is dropped.
     */
    void Disconnect(DeviceType type) {
        if (type == null) {
            return;
        }
        ClientLink c = closeClient(type);
        if (client == c) {
            client = null;
        }
        DevicePlugin p = DeviceManager.getPlugin(type);
        if (p != null) {
            p.getType();
        }
        ConnectInfo info = infos.get(type);
        if (info != null) {
            info.state = ConnectState.DISCONNECTED;
        }
    }

    /**
     * Disconnect for the record's type; the record is the map's entry for that type (ConnectHandler
     * passes infos.get(type)), so Disconnect marks it DISCONNECTED.
     */
    void clearConnection(ConnectInfo info) {
        Disconnect(info.deviceType);
    }

    /**
     * Closes the type's cached client, if any, and drops it, so the next getClient builds a new
     * one. Returns the closed client (or null).
     */
    private ClientLink closeClient(DeviceType type) {
        ClientLink c = DeviceManager.getCachedClient(type);
        if (c != null) {
            c.uninit();
        }
        DeviceManager.resetClient(type);
        return c;
    }
}
