/*
 * Tests the device list screens and the gateway, RF converter and sensor screens without
 * DeviceRig. setUp builds its own stack: a cloud HTTP server on a free port serving the stubs
 * folder, and a DeviceSimulator at LAN_IP handed to that cloud. It points SystemManager's shared
 * settings at them and registers a real TCPBindService for bindService. It then fills the tables
 * through HTTPGetAllDevices. onLan and update edit rows directly to move a device onto the LAN,
 * offline, or to the relay. Every screen built by open is kept in opened; tearDown stops the
 * simulator and the cloud, then destroys each of those screens.
 */
package com.cydeno.thomas.UI;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Model.RemoteController;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import standin.CloudHttpServer;
import standin.CloudRelay;
import standin.DeviceSimulator;

/**
 * The device lists and the gateway, RF converter and sensor screens against the stand-ins: the
 * cloud (HTTP) fills the tables as the app does at start, the device simulator answers on
 * an address of its own for the devices a test puts on the LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {

    private static final String GATEWAY_MAC = "A0:00:00:00:00:01";
    private static final String RF_MAC = "A0:00:00:00:00:02";
    private static final String WATER_MAC = "A0:00:00:00:00:15";
    // The simulator's usual 127.0.0.2 is shared by every test run on this machine (port 26258 is
    // fixed), so this class plays its devices at an address of its own.
    private static final String LAN_IP = "127.0.0.12";

    /**
     * The Robolectric application that every Database, SystemManager and Intent here is built on.
     */
    private Application app;
    private CloudHttpServer cloud;
    private DeviceSimulator devices;
    private TCPBindService service;
    /**
     * Each controller built by open, for tearDown to finish.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The path is relative to the working directory. start(0) takes any free port, which is
        // why the domain is read back with getDomain.
        cloud = new CloudHttpServer(new File("stubs"));
        cloud.start(0);
        devices = new DeviceSimulator("stubs/devices.json");
        devices.start(LAN_IP);
        cloud.setDevices(devices);
        SystemManager sysManager = new SystemManager(app);
        sysManager.setSharedCurrentServerDomain(cloud.getDomain());
        sysManager.setSharedCurrentAccount("user1");
        // Account type 0 opens every edit-menu entry; the sub-account test switches to 1.
        sysManager.setSharedAccountType(0);
        // Broadcasts go to the simulator's address, so scans reach its devices.
        sysManager.setSharedLanBroadcastIp(LAN_IP);
        // The screens bind the real TCP service (its relay client is not started here).
        service = Robolectric.buildService(TCPBindService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPBindService.class),
                service.onBind(null));
        loadDevices();
    }

    /** Fills the tables from the cloud as the app does at start. */
    private void loadDevices() {
        // An array so the anonymous listener can set the flag.
        final boolean[] loaded = {false};
        // A bare Activity serves as the context HTTPGetAllDevices needs.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        HTTPGetAllDevices getalldevices = new HTTPGetAllDevices(context);
        getalldevices.setHTTPGetAllDevicesListener(new HTTPGetAllDevicesListener() {
            @Override
            public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list) {
                loaded[0] = true;
            }

            @Override
            public void onHttpGetAllDevicesNoDevice() {
            }

            @Override
            public void onHttpGetAllDevicesFailed() {
            }
        });
        getalldevices.startHTTPGetAllDevices(1);
        // Only the success callback sets the flag. With no devices or on failure it stays false,
        // and this wait does not succeed.
        waitFor(() -> loaded[0]);
    }

    @After
    public void tearDown() {
        devices.stop();
        cloud.stop();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper(); // the TCP service connects
        return controller.get();
    }

    private <T extends Activity> T openDevice(Class<T> screen, String mac) {
        Intent intent = new Intent(app, screen);
        intent.putExtra("device_name", "name");
        intent.putExtra("device_mac", mac);
        return open(screen, intent);
    }

    /** Puts a device on the LAN: the simulator's address, online 1. */
    private void onLan(String table, String mac) {
        ContentValues values = new ContentValues();
        values.put("ip", LAN_IP);
        values.put("online", 1);
        update(table, mac, values);
    }

    private void update(String table, String mac, ContentValues values) {
        Database database = new Database(app);
        database.open();
        database.updateData(table, values, "mac", mac);
        database.close();
    }

    private String readColumn(String table, String column, String mac) {
        Database database = new Database(app);
        database.open();
        Cursor cursor = database.queryData(table, column, "mac", mac);
        // null when no row has the MAC. Values come back as strings, so numeric columns are
        // compared as "1" or "45".
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        database.close();
        return value;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as the id, as a real tap
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int rowOf(ListView list, String name) {
        // Matches each adapter item's "name" entry. It returns -1 when the name is absent, which
        // the place list test asserts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void devicesListedByTypeAndByPlaceOpenTheirScreensAndAnOfflineOneOnlyTellsSo() {
        Intent bytype = new Intent(app, DeviceListActivity.class);
        // The type list is entered with way 1, and the place list below with way 2.
        bytype.putExtra("enter_list_way", 1);
        bytype.putExtra("device_type_position", 33);
        DeviceListActivity typelist = open(DeviceListActivity.class, bytype);
        ListView list = (ListView) typelist.findViewById(R.id.device_list_list_view);
        assertEquals(5, list.getAdapter().getCount());

        clickRow(list, rowOf(list, "WaterSensor_0015"));
        ShadowActivity.IntentForResult started = shadowOf(typelist).getNextStartedActivityForResult();
        assertEquals(DeviceWaterSensorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(WATER_MAC, started.intent.getStringExtra("device_mac"));
        assertEquals("WaterSensor_0015", started.intent.getStringExtra("device_name"));
        // 110 is the request code the list uses for a device screen. It is sent back by hand below
        // to make the list reload.
        assertEquals(110, started.requestCode);

        Intent byplace = new Intent(app, DeviceListActivity.class);
        byplace.putExtra("enter_list_way", 2);
        byplace.putExtra("place_type_position", 1);
        DeviceListActivity placelist = open(DeviceListActivity.class, byplace);
        list = (ListView) placelist.findViewById(R.id.device_list_list_view);
        assertEquals(10, list.getAdapter().getCount()); // the place-1 devices of devices.json
        assertEquals(-1, rowOf(list, "WaterSensor_0015"));

        clickRow(list, rowOf(list, "RFConverter_0002"));
        assertEquals(DeviceRFConverterActivity.class.getName(),
                shadowOf(placelist).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // An offline device opens nothing and shows its MAC and last update.
        ContentValues offline = new ContentValues();
        offline.put("online", 0);
        update("smart_gateway_device", GATEWAY_MAC, offline);
        // Delivers the 110 result directly, so the list rereads the rows and sees online 0 before
        // the gateway row is clicked.
        placelist.onActivityResult(110, 0, null);
        clickRow(list, rowOf(list, "Gateway_0001"));
        // Nothing is started, and the dialog's message carries the MAC.
        assertNull(shadowOf(placelist).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.custom_dialog_message_text)).getText().toString()
                .contains(GATEWAY_MAC));
    }

    @Test
    public void gatewaySecurityAlarmAndDelayAreSetOnTheDeviceAndShown() throws Exception {
        onLan("smart_gateway_device", GATEWAY_MAC);
        final DeviceSmartGatewayActivity gateway = openDevice(DeviceSmartGatewayActivity.class, GATEWAY_MAC);
        // The starting texts come from the gateway's row as the cloud filled it.
        assertEquals("Disarmed", text(gateway, R.id.device_smart_gateway_security_alarm_text));
        assertEquals("30 s", text(gateway, R.id.device_smart_gateway_alarm_delay_text));

        gateway.findViewById(R.id.device_smart_gateway_security_alarm_btn).performClick();
        waitFor(() -> text(gateway, R.id.device_smart_gateway_security_alarm_text).equals("Armed"));
        // The state is checked on the simulator's device and in the local row, which holds "1".
        assertEquals(1, DeviceSimulator.get(devices.find(GATEWAY_MAC), "security_alarm"));
        assertEquals("1", readColumn("smart_gateway_device", "security_alarm", GATEWAY_MAC));

        // A delay that does not fit the command's byte is refused before anything is sent.
        setAlarmDelay(gateway, "300");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_text))
                .getText().toString().contains("0 to 255"));
        // 45 fits the 0 to 255 range, so it is sent, shown as "45 s" and stored.
        setAlarmDelay(gateway, "45");
        waitFor(() -> text(gateway, R.id.device_smart_gateway_alarm_delay_text).equals("45 s"));
        assertEquals(45, DeviceSimulator.get(devices.find(GATEWAY_MAC), "alarm_delay"));
        assertEquals("45", readColumn("smart_gateway_device", "alarm_delay", GATEWAY_MAC));
    }

    @Test
    public void aFirstVersionDatabaseIsMadeAnewAndTheGatewayKeepsItsWanAddressApartFromItsDns() throws Exception {
        // The file that version 1 left, whose gateway table has no wan_dns column.
        app.deleteDatabase("YETDB.db");
        SQLiteDatabase old = app.openOrCreateDatabase("YETDB.db", 0, null);
        old.execSQL("CREATE TABLE smart_gateway_device (_id INTEGER PRIMARY KEY, mac TEXT NOT NULL)");
        old.setVersion(1);
        old.close();
        loadDevices();
        onLan("smart_gateway_device", GATEWAY_MAC);

        // The home list's scan, then the information request that follows adding a device.
        devices.find(GATEWAY_MAC).put("wan_ip", "203.0.113.7");
        devices.find(GATEWAY_MAC).put("wan_dns", "198.51.100.53");
        new SendControlCommand(app).startSendBroadcastCommand(258);
        // Each wait is on wan_dns, and wan_ip is checked separately after it, so the two columns
        // must each get their own value.
        waitFor(() -> "198.51.100.53".equals(readColumn("smart_gateway_device", "wan_dns", GATEWAY_MAC)));
        assertEquals("203.0.113.7", readColumn("smart_gateway_device", "wan_ip", GATEWAY_MAC));
        // Fresh values, so the second wait can only pass on the answer to the information request.
        devices.find(GATEWAY_MAC).put("wan_ip", "203.0.113.8");
        devices.find(GATEWAY_MAC).put("wan_dns", "198.51.100.54");
        new SendControlCommand(app, 1, 1, GATEWAY_MAC, LAN_IP, (byte) 1).startSendControlCommand(1024, 1);
        waitFor(() -> "198.51.100.54".equals(readColumn("smart_gateway_device", "wan_dns", GATEWAY_MAC)));
        assertEquals("203.0.113.8", readColumn("smart_gateway_device", "wan_ip", GATEWAY_MAC));
    }

    private static void setAlarmDelay(Activity gateway, String seconds) {
        gateway.findViewById(R.id.device_smart_gateway_alarm_delay_layout).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.custom_edit_dialog_edit)).setText(seconds);
        edit.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        // Runs the main-thread work the OK button posted, so the refusal dialog or the sent delay
        // is in place when the caller checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rfConverterListsItsRemoteControllersAndTheirKeysFromTheCloud() throws Exception {
        DeviceRFConverterActivity converter = openDevice(DeviceRFConverterActivity.class, RF_MAC);
        final ExpandableListView remotes = (ExpandableListView) converter.findViewById(R.id.device_rf_converter_remote_list_view);
        // The remote controllers come from the cloud after the screen opens, so the test waits for
        // the single group.
        waitFor(() -> remotes.getExpandableListAdapter().getGroupCount() == 1);

        RemoteController remote = (RemoteController) remotes.getExpandableListAdapter().getGroup(0);
        assertEquals("TV", remote.getRemoteName());
        assertEquals(38, remote.getRemoteFrequency());
        assertEquals("Remote controllers: 1", text(converter, R.id.device_rf_converter_remote_number_text));
        assertTrue(remotes.getExpandableListAdapter().getChildrenCount(0) >= 2);
        // Builds the view for key 1 of group 0 to read its label.
        View key = remotes.getExpandableListAdapter().getChildView(0, 1, false, null, remotes);
        assertEquals("Volume +", ((TextView) key.findViewById(R.id.item_remote_controller_key_list_name)).getText().toString());
    }

    @Test
    public void aTappedRemoteKeyIsSentToTheConverterOnTheLanAndThroughTheRelay() throws Exception {
        onLan("rf_converter_device", RF_MAC);
        tapKey(openDevice(DeviceRFConverterActivity.class, RF_MAC), 0); // Power
        // Key 0 arrives as value 12. After the row is set to online 2 and a relay is running, key
        // 1 arrives as 16.
        waitFor(() -> sentKeyValue() == 12);

        ContentValues remote = new ContentValues();
        remote.put("online", 2);
        update("rf_converter_device", RF_MAC, remote);
        CloudRelay relay = DeviceRig.startRelay(app, service, devices);
        try {
            tapKey(openDevice(DeviceRFConverterActivity.class, RF_MAC), 1); // Volume +
            waitFor(() -> sentKeyValue() == 16);
        } finally {
            relay.stop();
            // startRelay used the shared service, so its TCP client is stopped along with the
            // relay.
            service.stopTCPClient();
        }
    }

    private static void tapKey(Activity converter, int key) {
        ExpandableListView remotes = (ExpandableListView) converter.findViewById(R.id.device_rf_converter_remote_list_view);
        waitFor(() -> remotes.getExpandableListAdapter().getGroupCount() == 1);
        // A child has a flat position only while its group is expanded. The packed child position
        // becomes that flat position, and the key index is passed as the id.
        remotes.expandGroup(0);
        int position = remotes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, key));
        assertTrue(remotes.performItemClick(null, position, key));
    }

    /** The value of the last key the converter was sent (the record's last two bytes), or -1. */
    private int sentKeyValue() {
        byte[] sent = (byte[]) devices.find(RF_MAC).get("remote_key");
        // & 0xFF makes each byte unsigned before the shift; bytes 9 and 10 of 0x00 and 0x10 give
        // (0 << 8) | 16 = 16.
        return sent == null ? -1 : ((sent[9] & 0xFF) << 8) | (sent[10] & 0xFF);
    }

    @Test
    public void eachSensorShowsItsStateAndBatteryAndFollowsTheDevice() throws Exception {
        // Each row gives the screen class, the sensor's MAC and the status string it should show
        // from the cloud data.
        Object[][] sensors = {
                {DeviceMotionSensorActivity.class, "A0:00:00:00:00:11", R.string.device_list_device_status_nobody},
                {DeviceDoorSensorActivity.class, "A0:00:00:00:00:12", R.string.device_list_device_status_close},
                {DeviceSmokeSensorActivity.class, "A0:00:00:00:00:13", R.string.device_list_device_status_safety},
                {DeviceCombustibleGasSensorActivity.class, "A0:00:00:00:00:14", R.string.device_list_device_status_safety},
                {DeviceWaterSensorActivity.class, WATER_MAC, R.string.device_list_device_status_safety},
        };
        for (Object[] sensor : sensors) {
            @SuppressWarnings("unchecked")
            Activity screen = openDevice((Class<Activity>) sensor[0], (String) sensor[1]);
            // The class name is the failure message, so a failing assertion names the sensor.
            assertEquals(sensor[0].toString(), app.getString((Integer) sensor[2]),
                    text(screen, R.id.device_sensor_status_text));
            // Every sensor's cloud row gives a battery of 90 %.
            assertEquals("90%", text(screen, R.id.device_sensor_battery_text));
        }

        // On the LAN the screen polls the sensor every 5 s and shows what it reports.
        onLan("smoke_sensor_device", "A0:00:00:00:00:13");
        devices.setState("A0:00:00:00:00:13", "status", 1);
        devices.setState("A0:00:00:00:00:13", "battery_energy", 40);
        final Activity smoke = openDevice(DeviceSmokeSensorActivity.class, "A0:00:00:00:00:13");
        // Advances the main-thread clock by one 5 s poll. The answer arrives off the main thread,
        // so the battery text is still waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> text(smoke, R.id.device_sensor_battery_text).equals("40%"));
        assertEquals(app.getString(R.string.device_list_device_status_danger), text(smoke, R.id.device_sensor_status_text));
    }

    @Test
    public void waterSensorAlarmTypeAndTriggerModeAreSetFromItsAdvancedScreen() throws Exception {
        onLan("water_sensor_device", WATER_MAC);
        DeviceWaterSensorActivity water = openDevice(DeviceWaterSensorActivity.class, WATER_MAC);
        water.findViewById(R.id.device_state_edit_button_layout).performClick();
        // The edit menu is a popup window, read from the application's shadow.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.device_edit_pop_advanced_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(water).getNextStartedActivityForResult();
        assertEquals(117, started.requestCode);
        assertEquals(WATER_MAC, started.intent.getStringExtra("device_mac"));
        // The same request code 117 as the curtain settings, with device type 33.
        assertEquals(33, started.intent.getIntExtra("device_type", 0));

        final DeviceWaterSensorAdvancedActivity advanced = open(DeviceWaterSensorAdvancedActivity.class, started.intent);
        // Each radio is pressed through tap, and each choice is confirmed in its own column, first
        // trigger_mode 1 and then alarm_type 2.
        tap((RadioButton) advanced.findViewById(R.id.device_water_sensor_advanced_dry_trigger));
        waitFor(() -> "1".equals(readColumn("water_sensor_device", "trigger_mode", WATER_MAC)));
        tap((RadioButton) advanced.findViewById(R.id.device_water_sensor_advanced_null));
        waitFor(() -> "2".equals(readColumn("water_sensor_device", "alarm_type", WATER_MAC)));
        // Runs the pending main-thread work so the wait dialog is closed before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, DeviceSimulator.get(devices.find(WATER_MAC), "trigger_mode"));
        assertEquals(2, DeviceSimulator.get(devices.find(WATER_MAC), "alarm_type"));
        // Both radio groups keep their own choice, and the wait dialog is gone.
        assertTrue(((RadioButton) advanced.findViewById(R.id.device_water_sensor_advanced_dry_trigger)).isChecked());
        assertTrue(((RadioButton) advanced.findViewById(R.id.device_water_sensor_advanced_null)).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSubAccountIsRefusedTheMasterOnlyEntriesOfTheEditMenu() {
        // Set before the screen opens, so the whole menu works as a sub account.
        new SystemManager(app).setSharedAccountType(1);
        DeviceSmartGatewayActivity gateway = openDevice(DeviceSmartGatewayActivity.class, GATEWAY_MAC);
        gateway.findViewById(R.id.device_state_edit_button_layout).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();

        // Both entries start nothing and show a dialog instead.
        for (int entry : new int[] {R.id.device_edit_pop_basic_setting, R.id.device_edit_pop_delete_device}) {
            menu.findViewById(entry).performClick();
            assertNull(shadowOf(gateway).getNextStartedActivityForResult());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Device information is open to every account.
        menu.findViewById(R.id.device_edit_pop_device_information).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gateway).getNextStartedActivityForResult();
        assertEquals(DeviceInformationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(116, started.requestCode);
        // The gateway is passed as project 1, with request code 116.
        assertEquals(1, started.intent.getIntExtra("device_project", 0));
    }

    /** A user's tap: the screen only acts on a pressed button. */
    private static void tap(Button button) {
        button.setPressed(true);
        button.performClick();
        // Released afterwards, so the button is not left pressed for later clicks.
        button.setPressed(false);
    }
}
