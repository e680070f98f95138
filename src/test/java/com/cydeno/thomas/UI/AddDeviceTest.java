/*
 * Runs the add-device flow from start to finish. LanSearchWaitingActivity searches a
 * DeviceSimulator and the LAN cameras, lists the devices missing from the local tables, and adds
 * the one picked through CloudHttpServer. setUp starts both, stores the simulator's address, the
 * server domain and the account in SystemManager, fakes a Wi-Fi connection and loads the account's
 * current devices into the tables. Each test starts the search, waits for the radio-list dialog,
 * clicks a MAC's row and follows the started intent to the success or failure page. It checks the
 * database rows and what the simulator recorded. The local waitFor idles the main looper between
 * polls so callbacks posted to the main thread can run.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.Cameras;
import standin.CloudHttpServer;
import standin.DeviceSimulator;

/**
 * Adding a device (job J): LanSearchWaitingActivity searches the device and camera stand-ins,
 * lists what the database lacks, and adds the chosen device on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Not among the account's devices, so the search must list it.
     */
    private static final String NEW_SWITCH = "A0:00:00:00:00:F1";
    /**
     * The camera's MAC. For this camera it is built as "00:00:" plus its id in pairs, as shown in
     * nothingNewFoundShowsItsDialog.
     */
    private static final String NEYE_CAMERA = "00:00:00:00:00:1E";
    /**
     * The device stand-in's address. Not the usual 127.0.0.2: other test runs on this machine bind
     * 127.0.0.2:26258 too (with address reuse), and the kernel may hand them the frames sent to it.
     */
    private static final String LAN = "127.0.0.12";

    private Application app;
    private DeviceSimulator devices;
    private CloudHttpServer cloud;
    private SystemManager sysManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        devices = new DeviceSimulator("stubs/devices.json");
        devices.start(LAN);
        cloud = new CloudHttpServer(new File("stubs"));
        cloud.setDevices(devices);
        cloud.start(0);
        sysManager = new SystemManager(app);
        sysManager.setSharedLanBroadcastIp(LAN);
        sysManager.setSharedCurrentServerDomain(cloud.getDomain());
        sysManager.setSharedCurrentAccount("user1");
        sysManager.setSharedAccountType(0);
        // The search needs a Wi-Fi connection; withoutWifiTheSearchWarnsAndCloses covers the
        // mobile case.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Loads the account's devices first, so ones already owned, like the switch ending 0A, are
        // kept out of the list (checked below).
        loadAccountDevices();
    }

    @After
    public void tearDown() {
        devices.stop();
        cloud.stop();
    }

    @Test
    public void searchPickAndAddTheNewSwitch() throws Exception {
        LanSearchWaitingActivity search = startSearch();
        RadioGroup found = waitForDeviceList();
        assertNotNull(radioFor(found, NEW_SWITCH));
        assertNotNull(radioFor(found, NEYE_CAMERA));
        assertNull(radioFor(found, "A0:00:00:00:00:0A"));

        radioFor(found, NEW_SWITCH).performClick();
        Intent next = waitForStarted(search);
        // The switch opens the success page with add_device_type 7, and the search activity
        // finishes.
        assertEquals(AddDeviceSucceedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getByteExtra("add_device_type", (byte) 0));
        assertTrue(search.isFinishing());

        // The stored name is "Switch_" followed by the MAC's last two bytes without the colon, so
        // the MAC ending 00:F1 gives "Switch_00F1".
        assertEquals("Switch_00F1", switchName(NEW_SWITCH));
        // The time zone reaches the simulator's record after the next activity has started, so
        // this one is polled.
        waitFor(() -> devices.find(NEW_SWITCH).get("time_zone") != null);
        assertEquals(cloud.getDomain(), devices.find(NEW_SWITCH).get("server_domain"));
        assertEquals(TimeZone.getDefault().getID(), devices.find(NEW_SWITCH).get("time_zone"));

        AddDeviceSucceedActivity page = Robolectric.buildActivity(AddDeviceSucceedActivity.class, next).setup().get();
        assertEquals(page.getString(R.string.add_device_succeed_message_text, page.getString(R.string.add_device_type_switch)),
                ((TextView) page.findViewById(R.id.add_device_succeed_message_text)).getText().toString());
        page.findViewById(R.id.add_device_succeed_home_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCameraFoundOnTheLanIsAddedWithItsDid() throws Exception {
        LanSearchWaitingActivity search = startSearch();
        radioFor(waitForDeviceList(), NEYE_CAMERA).performClick();

        Intent next = waitForStarted(search);
        assertEquals(AddDeviceSucceedActivity.class.getName(), next.getComponent().getClassName());
        // A camera gets type 8. It is stored under the name IPCamera_001E with its did and
        // project.
        assertEquals(8, next.getByteExtra("add_device_type", (byte) 0));
        assertEquals("IPCamera_001E 0000001E 2", camera("name", "did", "project"));
        loadAccountDevices(); // as at the next sign-in: the cloud keeps the app's name and the factory login
        assertEquals("IPCamera_001E admin 123456", camera("name", "username", "password"));
    }

    /**
     * Joins the named columns of the camera's row with single spaces, and fails if the row is
     * missing.
     */
    private String camera(String... columns) {
        Database database = new Database(app);
        database.open();
        Cursor cursor = database.queryData("ipcamera_control_device", columns, "mac", NEYE_CAMERA);
        assertTrue(cursor.moveToFirst());
        StringBuilder row = new StringBuilder(cursor.getString(0));
        for (int i = 1; i < columns.length; i++) {
            row.append(' ').append(cursor.getString(i));
        }
        cursor.close();
        database.close();
        return row.toString();
    }

    @Test
    public void theServerRefusesAndTheFailurePageTriesAgain() throws Exception {
        // An account the server refuses, so the add fails.
        sysManager.setSharedCurrentAccount("nobody");
        LanSearchWaitingActivity search = startSearch();
        radioFor(waitForDeviceList(), NEW_SWITCH).performClick();

        Intent next = waitForStarted(search);
        assertEquals(AddDeviceFailedActivity.class.getName(), next.getComponent().getClassName());
        // After the refusal there is no local row and no server_domain on the simulator's record.
        assertNull(switchName(NEW_SWITCH));
        assertNull(devices.find(NEW_SWITCH).get("server_domain"));

        AddDeviceFailedActivity page = Robolectric.buildActivity(AddDeviceFailedActivity.class, next).setup().get();
        page.findViewById(R.id.add_device_failed_retry_btn).performClick();
        // Retry reopens the search with an active_devices extra and finishes the failure page.
        Intent retry = shadowOf(page).getNextStartedActivity();
        assertEquals(LanSearchWaitingActivity.class.getName(), retry.getComponent().getClassName());
        assertNotNull(retry.getSerializableExtra("active_devices"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutWifiTheSearchWarnsAndCloses() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        LanSearchWaitingActivity search = startSearch();
        // The warning is already showing once setup() returns, so no wait is needed.
        assertEquals(search.getString(R.string.lan_search_device_dialog_disconnected_wifi_text), latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void nothingNewFoundShowsItsDialog() throws Exception {
        Database database = new Database(app);
        database.open();
        database.insertDeviceSwitchData("Switch_00F1", 7, 1, 0, NEW_SWITCH, LAN, 0, 1, -1, 0, 0, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
        for (Cameras.Camera c : Cameras.all()) {
            if (c.onLan()) {
                // Builds the MAC from the id: the regex adds a colon after each pair except the
                // last. For example, id "0000001E" gives "00:00:00:1E", and with the prefix that
                // is "00:00:00:00:00:1E", the same as NEYE_CAMERA.
                String mac = c.glnk ? "00:00:" + c.id.replaceAll("(..)(?!$)", "$1:") : c.mac;
                // Stored with type 2 for these cameras and 1 for the others, as the search would
                // store them.
                database.insertDeviceIPCameraData("IPCamera", 8, c.glnk ? 2 : 1, 0, mac, c.ip, 0, c.id, "admin", "123456", 1, 0, 0, 235, "", "", "0.0.0", 0, "");
            }
        }
        database.close();

        startSearch();
        String none = app.getString(R.string.lan_search_device_dialog_find_none_text);
        // With the new switch and every LAN camera already stored, the search has nothing to list.
        // The 30 s limit allows for its search rounds.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && none.equals(latestDialogMessage()), 30000);
    }

    private LanSearchWaitingActivity startSearch() {
        Intent intent = new Intent(app, LanSearchWaitingActivity.class);
        // An empty active_devices list is enough to let the activity start.
        intent.putExtra("active_devices", new ArrayList<HashMap<String, Object>>());
        return Robolectric.buildActivity(LanSearchWaitingActivity.class, intent).setup().get();
    }

    /** The search runs rounds of about 12 s until one finds nothing new, then lists what it found. */
    private RadioGroup waitForDeviceList() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_radio_group_dialog_group) != null, 40000);
        return (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom_radio_group_dialog_group);
    }

    /**
     * Finds a row by text prefix, since each row's text starts with its MAC. Returns null when no
     * row matches.
     */
    private static RadioButton radioFor(RadioGroup group, String mac) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radio = (RadioButton) group.getChildAt(i);
            if (radio.getText().toString().startsWith(mac)) {
                return radio;
            }
        }
        return null;
    }

    private Intent waitForStarted(LanSearchWaitingActivity search) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one found is kept in the
        // array for the return.
        waitFor(() -> (next[0] = shadowOf(search).getNextStartedActivity()) != null);
        return next[0];
    }

    private String switchName(String mac) {
        Database database = new Database(app);
        database.open();
        Cursor cursor = database.queryData("switch_control_device", "name", "mac", mac);
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        database.close();
        return name;
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing before its message is read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.custom_dialog_message_text)).getText().toString();
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network seen through ConnectivityManager with a connected network of
        // the given type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The account's devices into the local tables, as the app does after sign-in. */
    private void loadAccountDevices() throws Exception {
        // Only the success callback sets done. A failed or empty fetch leaves waitFor to time out
        // after 5 s.
        boolean[] done = new boolean[1];
        HTTPGetAllDevices get = new HTTPGetAllDevices(app);
        get.setHTTPGetAllDevicesListener(new HTTPGetAllDevicesListener() {
            public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list) { done[0] = true; }
            public void onHttpGetAllDevicesNoDevice() { }
            public void onHttpGetAllDevicesFailed() { }
        });
        get.startHTTPGetAllDevices(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> done[0]);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 5000);
    }

    /** Runs the main looper until condition holds, for up to millis. */
    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // A deadline in wall-clock time; the assertion fails with "timed out" once it passes while
        // the condition is still false.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks queued on the main looper so callbacks posted there can happen. The 20 ms
            // sleep gives background threads time between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
