/*
 * Runs the HTTP request classes against a CloudHttpServer started in-process from the "stubs"
 * directory, and checks their listener callbacks and the local Database afterwards. Before each
 * test the server is started, and SystemManager's shared server domain and account are pointed at
 * it, so every request goes to that server for account "user1". Callbacks append strings to calls.
 * Tests wait on that list and then read the tables through nameInTables and rows. The last two
 * tests cover failures: an unknown account leads straight to the failed callback, while an
 * unreachable server first shows an error dialog and sends the failed callback only once that
 * dialog's OK is pressed.
 */
package com.cydeno.thomas.HTTP;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPDeleteOperationTimerListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetSubordinateDeviceListener;
import com.cydeno.thomas.Interface.HTTPUpdateDeviceDataListener;
import com.cydeno.thomas.Interface.HTTPUpdateOperationTimerListener;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudHttpServer;

/**
 * The HTTP classes against the cloud stand-in, started in-process on an ephemeral loopback port
 * with current_server_domain pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPCloudTest {
    /**
     * Built and started in each test, and stopped in stopCloud so its port is released.
     */
    private CloudHttpServer cloud;
    private Activity activity;
    private SystemManager sysManager;
    private Database database;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudHttpServer(new File("stubs"));
        // Port 0 lets the OS pick a free port; getDomain() then reports the address the app should
        // use.
        cloud.start(0);
        // A plain activity is enough as the context; the error dialogs in the later tests are
        // shown over it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sysManager = new SystemManager(activity);
        // Domain and account are set before any request starts, since every request here reads
        // them from SystemManager.
        sysManager.setSharedCurrentServerDomain(cloud.getDomain());
        sysManager.setSharedCurrentAccount("user1");
        database = new Database(activity);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Removes the matched entry afterwards, so the entries left in calls are only the ones not yet
     * waited for. The timer test relies on this when it expects exactly "[delete failed]".
     */
    private void waitForCall(String call) throws Exception {
        waitFor(() -> calls.contains(call));
        calls.remove(call);
    }

    /**
     * Opens and closes the database on each call. Returns null when no row matches the MAC.
     */
    private String nameInTables(String mac) {
        database.open();
        Cursor c = database.queryByMacUnionTable(mac);
        String name = c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : null;
        c.close();
        database.close();
        return name;
    }

    /**
     * Count from queryTableRows for rows where column equals value. The database is opened and
     * closed around the query.
     */
    private long rows(String table, String column, String value) {
        database.open();
        long n = database.queryTableRows(table, column, value);
        database.close();
        return n;
    }

    /**
     * Logs the list size, so "devices 19" means the server returned 19 entries.
     */
    private final HTTPGetAllDevicesListener allDevices = new HTTPGetAllDevicesListener() {
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list) { calls.add("devices " + list.size()); }
        public void onHttpGetAllDevicesNoDevice() { calls.add("no device"); }
        public void onHttpGetAllDevicesFailed() { calls.add("devices failed"); }
    };

    private void getAllDevices() throws Exception {
        HTTPGetAllDevices get = new HTTPGetAllDevices(activity);
        get.setHTTPGetAllDevicesListener(allDevices);
        // 1 is the value of ConnectivityManager.TYPE_WIFI, the constant AddDeviceTest passes here.
        get.startHTTPGetAllDevices(1);
        // Waits for any callback rather than a named one. Callers then read calls to see which one
        // it was.
        waitFor(() -> !calls.isEmpty());
    }

    @Test
    public void allDevicesComeIntoTheTablesAndADeletedOneLeavesThem() throws Exception {
        getAllDevices();
        // 19 devices for "user1". After the delete below the count is 18 and the deleted MAC has
        // no row.
        assertEquals("devices 19", calls.remove(0));
        assertEquals("Gateway_0001", nameInTables("A0:00:00:00:00:01"));
        assertEquals("WaterSensor_0015", nameInTables("A0:00:00:00:00:15"));
        assertEquals("Camera_000E", nameInTables("00:00:00:00:00:0E"));

        HTTPDeleteDevice delete = new HTTPDeleteDevice(activity, "A0:00:00:00:00:09");
        delete.setHTTPDeleteDeviceListener(new HTTPDeleteDeviceListener() {
            public void onHttpDeleteDeviceFinish() { calls.add("deleted"); }
        });
        // Deleting on the server alone is not what the check relies on: the device list is fetched
        // again before its absence is asserted.
        delete.startHTTPDeleteDevice();
        waitForCall("deleted");
        getAllDevices();
        assertEquals("devices 18", calls.remove(0));
        assertEquals(null, nameInTables("A0:00:00:00:00:09"));
    }

    @Test
    public void aDeviceRenamedThroughUpdateDeviceDataIsReadBackFromTheServer() throws Exception {
        getAllDevices();
        // Drops the "devices 19" entry so only update callbacks remain.
        calls.clear();
        HTTPUpdateDeviceData update = new HTTPUpdateDeviceData(activity);
        update.setHTTPUpdateDeviceDataListener(new HTTPUpdateDeviceDataListener() {
            public void onHttpUpdateDeviceDataSuccess() { calls.add("updated"); }
            public void onHttpUpdateDeviceDataFailed() { calls.add("update failed"); }
        });
        update.startHTTPUpdateDeviceData("A0:00:00:00:00:08", "Hall light", 5, 1, 1, 1, "");
        waitForCall("updated");
        assertEquals("Hall light", nameInTables("A0:00:00:00:00:08"));

        // The tables are rebuilt from the server's list, so the name comes from the server.
        getAllDevices();
        assertEquals("Hall light", nameInTables("A0:00:00:00:00:08"));
    }

    @Test
    public void aTimerIsSavedAndDeletedOnTheServerAndLocally() throws Exception {
        HTTPUpdateOperationTimer save = new HTTPUpdateOperationTimer(activity);
        save.setHTTPUpdateOperationTimerListener(new HTTPUpdateOperationTimerListener() {
            public void onHttpUpdateOperationTimerFinish() { calls.add("saved"); }
            public void onHttpUpdateOperationTimerFailed() { calls.add("save failed"); }
        });
        // Saved for the same MAC as the renamed light. The three values after the MAC are repeated
        // in the delete calls below to name the same timer.
        save.startHTTPUpdateOperationTimer("A0:00:00:00:00:08", 5, 1, 2, 1, 1, 22, 15, 1, 1, 1, 1, 1, 0, 0, 1);
        waitForCall("saved");
        assertEquals(1, rows("operation_timer", "mac", "A0:00:00:00:00:08"));

        // The whole table is rebuilt from the server: the seeded plug timer and the saved one.
        new HTTPGetOperationTimer(activity).startHTTPGetOperationTimer();
        // No listener is set on this request, so the wait is on the table itself. The seeded timer
        // for the other MAC appearing shows that the rebuild has landed.
        waitFor(() -> rows("operation_timer", "mac", "A0:00:00:00:00:09") == 1);
        assertEquals(1, rows("operation_timer", "mac", "A0:00:00:00:00:08"));

        HTTPDeleteOperationTimer delete = new HTTPDeleteOperationTimer(activity);
        delete.setHTTPDeleteOperationTimerListener(new HTTPDeleteOperationTimerListener() {
            public void onHttpDeleteOperationTimerFinish() { calls.add("deleted"); }
            public void onHttpDeleteOperationTimerFailed() { calls.add("delete failed"); }
        });
        // Same MAC and the same three values as the save, so the delete targets that timer.
        delete.startHTTPDeleteOperationTimer("A0:00:00:00:00:08", 5, 1, 2);
        waitForCall("deleted");
        assertEquals(0, rows("operation_timer", "mac", "A0:00:00:00:00:08"));

        // Deleting it again is refused: the server no longer has it.
        delete.startHTTPDeleteOperationTimer("A0:00:00:00:00:08", 5, 1, 2);
        // The wait also needs the OK button to be shown, so the click below goes to the refusal
        // dialog that is ready to take it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        // The earlier "saved" and "deleted" entries were removed by waitForCall, so only the
        // refusal is left.
        assertEquals("[delete failed]", calls.toString());
    }

    @Test
    public void aRequestForAnUnknownAccountEndsInTheFailedCallback() throws Exception {
        // Switched after setUp, so the request is sent for an account the server does not know.
        sysManager.setSharedCurrentAccount("nobody");
        getAllDevices();
        assertEquals("[devices failed]", calls.toString());

        HTTPGetSubordinateDevice subordinate = new HTTPGetSubordinateDevice(activity);
        subordinate.setHTTPGetSubordinateDeviceListener(new HTTPGetSubordinateDeviceListener() {
            public void onHttpGetSubordinateDeviceSuccess() { calls.add("subordinate"); }
            public void onHttpGetSubordinateDeviceFailed() { calls.add("subordinate failed"); }
        });
        // The method name is used as it stands. The failed callback is what this account produces.
        subordinate.startHTTPUpdateSubordinateDevice("nobody");
        waitForCall("subordinate failed");
    }

    @Test
    public void withNoServerRunningTheNetworkErrorDialogLeadsToFailed() throws Exception {
        int port;
        // Binding to port 0 and closing the socket again gives a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        sysManager.setSharedCurrentServerDomain("127.0.0.1:" + port);
        HTTPUpdateDeviceData update = new HTTPUpdateDeviceData(activity);
        update.setHTTPUpdateDeviceDataListener(new HTTPUpdateDeviceDataListener() {
            public void onHttpUpdateDeviceDataSuccess() { calls.add("updated"); }
            public void onHttpUpdateDeviceDataFailed() { calls.add("update failed"); }
        });
        update.startHTTPUpdateDeviceData("A0:00:00:00:00:08", "Hall light", 5, 1, 1, 1, "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.http_error_network_abnormal),
                ((TextView) dialog.findViewById(R.id.custom_dialog_message_text)).getText().toString());
        // The failed callback is held back while the error dialog is up.
        assertTrue(calls.isEmpty());
        dialog.findViewById(R.id.custom_dialog_ok_btn).performClick();
        // Pressing OK both delivers "update failed" and closes the dialog.
        assertEquals("[update failed]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
