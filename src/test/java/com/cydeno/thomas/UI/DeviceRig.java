/*
 * Builds the fixture the door, window and curtain screen tests share under Robolectric. The
 * constructor writes the account and LAN settings through SystemManager, starts the
 * DeviceSimulator, creates TCPBindService and WansViewService, registers their binders for the
 * screens to bind, and counts the LAN monitor's control and setting broadcasts. store copies a
 * simulated device into the app's database row, and remote turns that row remote before startRelay
 * logs the relay client in. waitColumn, waitDevice and waitFor poll while running the main looper;
 * waitColumn also needs a broadcast newer than the one it last consumed. Callers finish with stop,
 * which ends the relay client and the simulator.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.Service.WansViewService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CloudRelay;
import standin.DeviceSimulator;

/**
 * What the door, window and curtain tests share: the device simulator of stubs/devices.json on
 * 127.0.0.2, master account user1, the services the screens bind, a device's row stored as the app
 * keeps it after a LAN scan (ip 127.0.0.2, online 1), and bounded waits.
 */
public final class DeviceRig {

    final Application app = RuntimeEnvironment.getApplication();
    final DeviceSimulator devices;
    final TCPBindService relayclient;
    /**
     * Counts every broadcast of either filtered action since construction; only waitColumn reads
     * it.
     */
    private final AtomicInteger reports = new AtomicInteger();
    /**
     * The value of reports that the last successful waitColumn consumed, so the next waitColumn
     * passes only after a further broadcast.
     */
    private int reportsseen;

    DeviceRig() throws Exception {
        // Account, account type and broadcast address go into shared settings before the simulator
        // and services start.
        SystemManager sys = new SystemManager(app);
        sys.setSharedCurrentAccount("user1");
        sys.setSharedAccountType(0);
        sys.setSharedLanBroadcastIp("127.0.0.2");
        devices = new DeviceSimulator("stubs/devices.json");
        devices.start("127.0.0.2");
        // Kept as a field so startRelay, via remote, and stop can drive this same instance's TCP
        // client.
        relayclient = Robolectric.setupService(TCPBindService.class);
        bind(TCPBindService.class, relayclient);
        bind(WansViewService.class, Robolectric.setupService(WansViewService.class));
        // One filter with both actions, so either a control report or a setting report advances
        // the counter.
        IntentFilter filter = new IntentFilter("udp_monitor_receive_control_status");
        filter.addAction("udp_monitor_receive_setting_status");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.incrementAndGet();
            }
        }, filter);
    }

    void stop() {
        relayclient.stopTCPClient();
        devices.stop();
    }

    /**
     * Tells the shadow application that a bind intent for cls connects to this service's binder,
     * so a screen's bindService reaches the instance created here instead of a new one.
     */
    private void bind(Class<?> cls, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                new ComponentName(app, cls), service.onBind(null));
    }

    /** Stores the simulator's device mac as the app's row, reachable on the LAN. */
    void store(String mac) {
        // The simulator's type field picks the table: 2 door, 3 window, anything else curtain
        // (stored as type 4), and a missing type also lands there because get reads it as 0.
        Map<String, Object> d = devices.find(mac);
        Database db = new Database(app);
        db.open();
        switch (get(d, "type")) {
            case 2:
                // Fields the simulator lacks become 0 through get and "" through text, so a sparse
                // JSON entry still inserts a full row.
                db.insertDeviceDoorData(text(d, "name"), 2, get(d, "project"), get(d, "place"), mac, "127.0.0.2",
                        get(d, "status"), get(d, "lock"), get(d, "current_journey"), get(d, "set_method"),
                        get(d, "total_journey"), get(d, "delay_close"), get(d, "auto_close"), get(d, "lock_set"),
                        get(d, "motor_speed"), get(d, "motor_direction"), get(d, "limit_switch"), get(d, "ir_switch"),
                        get(d, "soft_start_stop"), get(d, "soft_start_time"), get(d, "soft_stop_time"), get(d, "rf_key"),
                        1, 1, 1, "", get(d, "rssi"), "", text(d, "rssid"), text(d, "software_version"),
                        get(d, "version_code"), text(d, "updated_at"), get(d, "current_journey_2"),
                        get(d, "total_journey_2"), get(d, "motor_control_state"));
                break;
            case 3:
                db.insertDeviceWindowData(text(d, "name"), 3, get(d, "project"), get(d, "place"), mac, "127.0.0.2",
                        get(d, "status"), get(d, "lock"), get(d, "current_journey"), get(d, "total_journey"),
                        get(d, "mode"), get(d, "direction"), get(d, "cascading"), 1, 1, 1, "", get(d, "rssi"), "",
                        text(d, "rssid"), text(d, "software_version"), get(d, "version_code"), text(d, "updated_at"));
                break;
            default:
                db.insertDeviceCurtainData(text(d, "name"), 4, get(d, "project"), get(d, "place"), mac, "127.0.0.2",
                        get(d, "status"), get(d, "lock"), get(d, "current_journey"), get(d, "total_journey"),
                        get(d, "speed"), get(d, "direction"), get(d, "touch"), get(d, "cascading"), 1, 1, 1, "",
                        get(d, "rssi"), "", text(d, "rssid"), text(d, "software_version"), get(d, "version_code"),
                        text(d, "updated_at"));
                break;
        }
        db.close();
    }

    /** Stores mac's row as only remote (online 2) and logs the app's relay client in to a new cloud relay. */
    CloudRelay remote(String table, String mac) throws Exception {
        // The row must exist before its online column can be overwritten to 2.
        store(mac);
        Database db = new Database(app);
        db.open();
        db.updateData(table, "online", 2, "mac", mac);
        db.close();
        // Uses the rig's own relay client, so the screens' bound TCPBindService is the one logged
        // in.
        return startRelay(app, relayclient, devices);
    }

    /** Starts a cloud relay for the devices and logs client in to it (current_server_ip). */
    static CloudRelay startRelay(Application app, TCPBindService client, DeviceSimulator devices) throws Exception {
        CloudRelay relay = new CloudRelay(devices);
        // The relay's listening port, returned by start(0), goes into current_server_ip before
        // startTCPClient, so the client connects to this relay.
        new SystemManager(app).setSharedCurrentServerIp("127.0.0.1:" + relay.start(0));
        // A one-element array lets the anonymous listener set a flag that the lambda below reads,
        // since both may only capture effectively final locals.
        final boolean[] registered = {false};
        // The listener is installed before the client starts, so a reply that arrives right after
        // connecting is still seen.
        client.setTCPServiceListener(new TCPServiceListener() {
            public void TCPReceiveData(TCPPackageParse parse) {
                // The |= keeps the flag true once any package with command 2 arrives; later
                // packages cannot reset it.
                registered[0] |= parse.getCommand() == 2;
            }

            public void TCPReceiveTimeout() {
            }
        });
        client.startTCPClient();
        // Fails with "timed out waiting for the relay login" if no such package comes within 10 s.
        waitFor("the relay login", () -> registered[0]);
        return relay;
    }

    /** One column of the app's row of mac. */
    int column(String table, String mac, String column) {
        Database db = new Database(app);
        db.open();
        Cursor c = db.queryData(table, column, "mac", mac);
        // Integer.MIN_VALUE marks a missing row, so it cannot be mistaken for a stored 0.
        int value = c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        db.close();
        return value;
    }

    /**
     * Waits (up to 10 s, running the main looper) until the app's row holds value in column and the
     * screens have had the LAN monitor's broadcast of it, so a late refresh cannot undo the next click.
     */
    void waitColumn(final String table, final String mac, final String column, final int value) {
        try {
            waitFor(column + " = " + value, new Callable<Boolean>() {
                public Boolean call() {
                    // Both must hold in the same poll: the stored value and a broadcast beyond
                    // reportsseen, which means the screens have been notified of the change.
                    return column(table, mac, column) == value && reports.get() > reportsseen;
                }
            });
            // Consumes the broadcasts seen so far; for example with reports at 3 and reportsseen
            // at 2 the wait passes and reportsseen becomes 3, so the next call needs a fourth.
            reportsseen = reports.get();
        } catch (AssertionError e) {
            // Replaces the bare timeout message with the app's and the device's current values of
            // the column.
            throw new AssertionError(e.getMessage() + "; the app holds " + column(table, mac, column)
                    + " for " + mac + ", the device " + devices.find(mac).get(column));
        }
    }

    /** Waits (up to 10 s) until the simulated device holds value under key. */
    void waitDevice(final String mac, final String key, final int value) {
        waitFor("the device to hold " + key + " = " + value, new Callable<Boolean>() {
            public Boolean call() {
                // get returns 0 for a missing or non-numeric key, so waiting for 0 succeeds when
                // the device lacks the key.
                return get(devices.find(mac), key) == value;
            }
        });
    }

    /** Runs the main looper until condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor("the condition", condition);
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        // Wall-clock deadline of 10 s; each round runs posted main-looper work such as broadcasts
        // and UI updates, tests the condition, then sleeps 20 ms so simulator and network threads
        // can progress.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                // Checked only after idling, so work the looper just ran counts towards the
                // condition.
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails at once as an
            // AssertionError, without further retries.
            throw new AssertionError(e);
        }
        // Reached only once the deadline passes without the condition holding.
        fail("timed out waiting for " + what);
    }

    private static int get(Map<String, Object> d, String key) {
        Object v = d.get(key);
        // Any boxed number is narrowed, for example 3.0 from JSON becomes 3; null and non-numbers
        // give 0.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static String text(Map<String, Object> d, String key) {
        Object v = d.get(key);
        // Absent values become "", others their toString.
        return v == null ? "" : v.toString();
    }
}
