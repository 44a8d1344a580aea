/*
 * Runs a per-device connection state machine for MMeasureService, one message at a time on this
 * Handler's thread. Each message's arg1 picks the device type, and "what" carries a request or
 * event code. A first switch answers requests in any state: a status poll, a disconnect and a
 * status query. A second switch, keyed on the state read at entry, moves the device's ConnectInfo
 * through DISCONNECTED, PROBING or SEARCHING, FOUND, OPENING and OPENED, and reports each step
 * through service.notifyClient with category 100. The handler keeps no state of its own and writes
 * the service's replyTo, plugin, client and infos directly.
 */
package com.sellarel.mcloud.background;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.audio.AudioRouter;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the owning service; every state change lands in that service's fields, so anything
 * else reading infos, plugin or client sees these changes.
 */
class ConnectHandler extends Handler {
    final MMeasureService service;

    ConnectHandler(MMeasureService instance) {
        service = instance;
    }

    @Override
    public void handleMessage(Message msg) {
        // The first message that carries a replyTo fixes the service's reply channel; a replyTo on
        // any later message is ignored once one is set.
        if ((service.replyTo == null) && (msg.replyTo != null)) {
            service.replyTo = msg.replyTo;
        }

        DeviceType k = DeviceManager.getDeviceType(msg.arg1);
        // e is read once before both switches, so a Disconnect made in the first switch (case 3)
        // does not change which state branch runs below.
        ConnectState e = service.getState(k);

        ConnectInfo info = service.infos.get(k);
        // For any device not in DISCONNECTED, plugin and client are reloaded from DeviceManager
        // for this device type, so the OPENED branch sends through the client cached for k.
        if ((info != null) && (info.state != ConnectState.DISCONNECTED)) {
            service.plugin = DeviceManager.getPlugin(k);
            service.client = DeviceManager.getCachedClient(k);
        }

        Log.i("MClientService", "[connect] recv request=" + msg.what + ", dev = " + k + ", state =" +
            e + ",cmd=" + msg.arg2 + ", mSearching=" + msg.obj + "+");
        service.logger.log("[connect] recv request=" + msg.what + ", dev = " + k + ", state =" + e + ", " +
            "mSearching=" + msg.obj + "+");

        switch (msg.what) {
            case 73:
                // Status poll: acts only when arg1 and arg2 are both 255, then posts 1014 or 1013
                // back to this handler; that posted message has arg1 0, so its device type is
                // resolved from 0, not 255.
                if ((msg.arg1 == 255) && (msg.arg2 == 255)) {
                    sendEmptyMessage((e == ConnectState.OPENED) ? 1014 : 1013);
                }
                break;
            case 3:
                // Disconnect request: an OPENED device first reports 1014 with its address, and
                // Disconnect(k) runs in every case.
                if ((info != null) && (info.state == ConnectState.OPENED)) {
                    service.notifyClient(100, DeviceManager.getDeviceId(info.deviceType), 1014,
                        info.address);
                }
                service.Disconnect(k);
                break;
            case 4:
                // Status query: with no ConnectInfo recorded, the device id sent is 0.
                int ctype = (info == null) ? 0 : DeviceManager.getDeviceId(k);
                int state = service.getErrorCode(k);
                String address = "";
                // The address goes with the reply only when the error code is 1012; for any other
                // code the empty string is sent.
                if (state == 1012) {
                    address = info.address;
                }

                service.notifyClient(100, ctype, state, address);
                break;
            default:
                break;
        }
        switch (e) {
            case DISCONNECTED:
                // With no device type resolved, the method returns here, so super.handleMessage
                // and the closing logs are skipped, as on every early return below.
                if (k == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // A connect request always replaces any earlier ConnectInfo for this type;
                        // msg.obj is kept as the filter.
                        info = new ConnectInfo();
                        info.deviceType = k;

                        info.state = ConnectState.DISCONNECTED;
                        info.filter = ((String) msg.obj);
                        service.infos.put(k, info);

                        service.plugin = DeviceManager.getPlugin(k);
                        // With no plugin, the new info stays in infos as DISCONNECTED after the
                        // unsupported report.
                        if (service.plugin == null) {
                            service.reportUnsupported(k);
                            return;
                        }
                        // If the plugin accepts the filter as it stands, the filter is used as the
                        // address and opened with a 10000 timeout (PROBING); otherwise a search
                        // runs with the filter (SEARCHING).
                        if (service.plugin.isSupported(info.filter)) {
                            info.address = info.filter;
                            service.openDevice(k, info.address, 10000);
                            info.state = ConnectState.PROBING;
                            Log.i("MClientService", "probe" + info.address);
                        } else {
                            service.searchDevice(k, info.filter);
                            info.state = ConnectState.SEARCHING;
                            Log.i("MClientService", "search" + info.filter);
                        }
                        break;
                    case 12288:
                        Log.i("MClientService", "result return" + msg.obj + "state =" + e);
                        // Only AudioRouter plugins open a search result straight from
                        // DISCONNECTED, with a 15000 timeout; FOUND is overwritten by OPENING
                        // right away.
                        if ((info != null) && (DeviceManager.getPlugin(k) instanceof AudioRouter)) {
                            Map<String, Object> data = new HashMap();
                            data.put("detail", (String) msg.obj);
                            service.notifyClient(100, DeviceManager.getDeviceId(k), 1003, data);
                            String adr = (String) msg.obj;
                            info.state = ConnectState.FOUND;
                            info.address = adr;
                            service.openDevice(k, info.address, 15000);
                            info.state = ConnectState.OPENING;
                        }
                        break;
                }
                break;
            case PROBING:
                switch (msg.what) {
                    // A failed probe is reported as 1013, and the device is disconnected.
                    case 1007:
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1013,
                            info.address);
                        service.Disconnect(k);
                        break;
                    case 1012:
                        info.state = ConnectState.OPENED;
                        service.onOpened();
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1012,
                            info.address);
                        Log.i("MClientService", "PROBING => BluetoothMessage.msg_socket_connected =" + info.address);
                        break;
                    // A probe ending with 1013 falls back to a search with no filter.
                    case 1013:
                        Log.i("MClientService", "state return" + e);
                        Log.i("MClientService", "info return" + info);
                        if (info != null) {
                            service.searchDevice(k, null);
                            info.state = ConnectState.SEARCHING;
                        } else {
                            return;
                        }
                }
                break;
            case SEARCHING:
                switch (msg.what) {
                    case 12288:
                        // Each result is reported with its detail and rssi (arg2), and the state
                        // becomes FOUND first, so a result that is not opened leaves later results
                        // to the FOUND branch.
                        Log.i("MClientService", "result return" + msg.obj + "state =" + e + "DeviceFilter=" + info.filter);
                        Map<String, Object> data = new HashMap();
                        data.put("detail", (String) msg.obj);
                        data.put("rssi", msg.arg2);
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1003, data);
                        String adr = (String) msg.obj;
                        info.state = ConnectState.FOUND;
                        // Opens when a filter longer than one character appears in the result, or
                        // when the filter is null or ":" and auto-open is enabled; for example,
                        // filter "AB:CD" matches "Scale|AB:CD:EF:01:02:03", while a one-character
                        // filter such as "A" never opens.
                        if (((info.filter != null) && (info.filter.length() > 1) && (adr.contains(info.filter))) ||
                            (((info.filter == null) || (info.filter.equals(":"))) && (DeviceManager.isEnabled(k)))) {
                            // The address is the text after the first '|', "AB:CD:EF:01:02:03" in
                            // the example above, or the whole result when it has no '|'.
                            if ((adr != null) && (adr.contains("|"))) {
                                info.address = adr.substring(adr.indexOf('|') + 1);
                            } else {
                                info.address = adr;
                            }
                            service.openDevice(k, info.address, 15000);
                            info.state = ConnectState.OPENING;
                        } else {
                            Log.i("MClientService", "info.mDeviceFilter =" + info.filter + ", adrr=" + adr + ", auto open=" +
                                DeviceManager.isEnabled(k));
                        }
                        break;
                    case 1007:
                        // A search ending (1007) and a search failure (12289) are handled alike:
                        // the device returns to DISCONNECTED, and 1006 is reported with "1|not
                        // found".
                        info.state = ConnectState.DISCONNECTED;
                        Log.i("MClientService", "result return" + "0|not found");
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1006, "1" + '|' + "not found");
                        break;
                    case 1002:
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1002, "");
                        break;
                    case 1008:
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1008, "");
                        break;
                    case 12289:
                        info.state = ConnectState.DISCONNECTED;
                        Log.i("MClientService", "result return" + "0|not found");
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1006, "1" + '|' + "not found");
                        break;
                }
                break;
            case FOUND:
                if (k == null) {
                    return;
                }
                switch (msg.what) {
                    // A repeat connect request while FOUND opens msg.obj directly if it is a MAC
                    // address; otherwise it searches again with the stored filter.
                    case 1:
                        info.deviceType = k;
                        String address = (String) msg.obj;
                        if ((address != null) && (BluetoothUtils.isMacAddr(address))) {
                            info.address = (String) msg.obj;
                            info.state = ConnectState.OPENING;
                            e = info.state;

                            service.openDevice(k, info.address, 15000);
                        } else {
                            Log.i("MClientService", "search FOUND");
                            service.searchDevice(k, info.filter);
                            info.state = ConnectState.SEARCHING;
                        }
                        break;
                    case 12288:
                        Log.i("MClientService", "result return" + msg.obj + "state =" + e);
                        Map<String, Object> data = new HashMap();
                        data.put("detail", (String) msg.obj);
                        data.put("rssi", msg.arg2);
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1003, data);
                        String adr = (String) msg.obj;
                        // Uses the same filter match and '|' address split as the SEARCHING
                        // branch.
                        if (((info.filter != null) && (info.filter.length() > 1) && (adr.contains(info.filter))) ||
                            (((info.filter == null) || (info.filter.equals(":"))) && (DeviceManager.isEnabled(k)))) {
                            if ((adr != null) && (adr.contains("|"))) {
                                info.address = adr.substring(adr.indexOf('|') + 1);
                            } else {
                                info.address = adr;
                            }
                            service.openDevice(k, info.address, 15000);
                            info.state = ConnectState.OPENING;
                        } else {
                            Log.i("MClientService", "info.mDeviceFilter =" + info.filter + ", adrr=" + adr + ", auto open=" +
                                DeviceManager.isEnabled(k));
                        }
                        break;
                    case 12290:
                        // A 12290 event reports 1005 "found", and the device stays FOUND.
                        info.state = ConnectState.FOUND;
                        Log.i("MClientService", "result return" + "1|found");
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1005, "found");
                        break;
                    case 1007:
                        info.state = ConnectState.DISCONNECTED;
                        Log.i("MClientService", "result return" + "0|not found");
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1006, "1" + '|' + "not found");
                        break;
                }
                break;
            case OPENING:

                switch (msg.what) {
                    case 1007:
                        if (info == null) {
                            return;
                        }

                        if (k == null) {
                            return;
                        }

                        // A non-String msg.obj compares as "".
                        String addr = "";
                        if (msg.obj instanceof String) {
                            addr = (String) msg.obj;
                        }
                        // A failure for an address other than this device's is only logged, so it
                        // cannot tear down the connection being opened; when info.address is null,
                        // the check is skipped.
                        if ((info.address != null) &&
                            (!info.address.equals(addr))) {
                            Log.e("MClientService", "[connect ]msg_socket_connect_failed info.mDeviceAddr=" + info.address + ", while addr = " + addr);
                            this.service.logger.log("[connect ]msg_socket_connect_failed info.mDeviceAddr=" + info.address + ", while addr = " + addr);
                            return;
                        }

                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1013, addr);
                        service.Disconnect(k);
                        break;
                    case 1012:
                        info.state = ConnectState.OPENED;
                        service.onOpened();
                        // Unlike the PROBING branch, the address sent with 1012 is taken from
                        // msg.obj, not from info.
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1012, msg.obj);
                        Log.i("MClientService", "PROBING => BluetoothMessage.msg_socket_connected =" + info.address);
                        break;
                    case 1013:
                        if (info == null) {
                            return;
                        }

                        if (k == null) {
                            return;
                        }

                        String hw = "";
                        if (msg.obj instanceof String) {
                            hw = (String) msg.obj;
                        }
                        // Same address guard as the 1007 case above, applied to the 1013 failure
                        // event.
                        if ((info.address != null) &&
                            (!info.address.equals(hw))) {
                            Log.e("MClientService", "[connect ]msg_socket_connect_failed info.mDeviceAddr=" + info.address + ", while addr = " + hw);
                            this.service.logger.log("[connect ]msg_socket_connect_failed info.mDeviceAddr=" + info.address + ", while addr = " + hw);
                            return;
                        }
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1013, hw);
                        service.Disconnect(k);
                        break;
                    case 1011:
                        // A 1011 event is forwarded to the client unchanged.
                        service.notifyClient(100, DeviceManager.getDeviceId(k), 1011, "");
                }

                break;
            case OPENED:
                switch (msg.what) {
                    case 2:
                        // A command arriving while no client is cached is dropped, with no reply
                        // to the sender.
                        if (this.service.client == null) {
                            return;
                        }
                        HashMap cmd = (HashMap) msg.obj;
                        // msg.obj must be a HashMap here, and arg2 selects the target.
                        this.service.client.sendTo(msg.arg2, cmd);
                        break;
                    case 5:
                        if (this.service.client == null) {
                            return;
                        }
                        HashMap relayCmd = (HashMap) msg.obj;
                        this.service.client.sendRelayTo(msg.arg2, relayCmd);
                        break;
                    case 6:
                        if (this.service.client == null) {
                            return;
                        }
                        this.service.client.cancelRelay(msg.arg2);
                        break;
                    case 200:
                        // Events 200 and 300 are passed to the client with arg2 and msg.obj
                        // unchanged.
                        this.service.notifyClient(200, DeviceManager.getDeviceId(k), msg.arg2, msg.obj);
                        break;
                    case 300:
                        this.service.notifyClient(300, DeviceManager.getDeviceId(k), msg.arg2, msg.obj);
                        break;
                    case 1007:
                    case 1014: {
                        if (info == null) {
                            return;
                        }

                        String dev = "";
                        if (msg.obj instanceof String) {
                            dev = (String) msg.obj;
                        }
                        // The plugin is removed before any check, so it is removed even when the
                        // address check below returns early.
                        this.service.removePlugin(info);
                        Log.i("MClientService", "MMeasureService bluetooth shut ? = " + msg.arg2);
                        // When arg2 is 0, a closed link is reported as 1014 and the connection is
                        // cleared, but only if the address matches or none is stored; any other
                        // arg2 reports 1007 and leaves the connection in place.
                        if (msg.arg2 == 0) {
                            Log.i("MClientService", "MMeasureService devType = " + k);
                            if (k == null) {
                                return;
                            }
                            Log.i("MClientService", "MMeasureService info.mDeviceAddr = " + info.address +
                                ", dev=" + dev);
                            if ((info.address != null) &&
                                (!info.address.equals(dev))) {
                                return;
                            }
                            service.notifyClient(100, DeviceManager.getDeviceId(info.deviceType), 1014, dev);
                            service.clearConnection(info);
                        } else {
                            service.notifyClient(100, DeviceManager.getDeviceId(info.deviceType), 1007, dev);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
        }

        // Reached only on paths without an early return; the closing log shows info.state after
        // any transition, including a ConnectInfo newly created by a connect request.
        super.handleMessage(msg);
        Log.i("MClientService", "[connect] devType = " + k + "state = " + (info == null ? null : info.state) + ", info=" + info + "-");
        this.service.logger.log("[connect] devType = " + k + "state = " + (info == null ? null : info.state) + ", info=" + info + "-");
    }
}
