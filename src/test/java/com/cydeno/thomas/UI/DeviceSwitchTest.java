package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.CheckNetworkService;
import com.cydeno.thomas.Service.WansViewService;
import com.cydeno.thomas.TCP.TCPBindService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudHttpServer;
import standin.DeviceSimulator;

/**
 * The switch screens, their edit menu, basic settings and device information against the device
 * stand-in (127.0.0.8) and the cloud stand-in (an ephemeral loopback port).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSwitchTest {
	private static final String SWITCH = "A0:00:00:00:00:0A";     // project 1: DeviceSwitchControlNewActivity
	private static final String SWITCH_2CH = "A0:00:00:00:00:0B"; // project 2: DeviceSwitchControlActivity
	private static final String SWITCH_V3 = "A0:00:00:00:00:0C";  // project 9: ..._402_v3Activity
	private static final String SWITCH_S36 = "A0:00:00:00:00:0D"; // project 10: ...S36Activity
	private static final String CAMERA = "00:00:00:00:00:0E";
	/**
	 * BUTTONS and STATUS are indexed by channel minus one, so helpers accept channels 1 to 4 only.
	 */
	private static final int[] BUTTONS = {R.id.device_switch_control_first_switch_button,
			R.id.device_switch_control_second_switch_button, R.id.device_switch_control_third_switch_button,
			R.id.device_switch_control_fourth_switch_button};
	private static final int[] STATUS = {R.id.device_switch_control_first_switch_status,
			R.id.device_switch_control_second_switch_status, R.id.device_switch_control_third_switch_status,
			R.id.device_switch_control_fourth_switch_status};

	private Application app;
	private DeviceSimulator devices;
	private CloudHttpServer cloud;
	private SystemManager sysManager;
	private ServiceController<TCPBindService> tcp;
	private ServiceController<WansViewService> camera;
	private ServiceController<CheckNetworkService> monitor;
	/**
	 * Controllers opened through open, openBasicSetting and the advanced test, torn down in
	 * tearDown.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		devices = new DeviceSimulator("stubs/devices.json");
		devices.start("127.0.0.8");
		cloud = new CloudHttpServer(new File("stubs"));
		cloud.setDevices(devices);
		// Port 0 lets the server choose; getDomain then supplies the address that setUp stores and
		// that the firmware test compares against.
		cloud.start(0);
		sysManager = new SystemManager(app);
		sysManager.setSharedLanBroadcastIp("127.0.0.8");
		// The server domain points the app's cloud requests at this server.
		sysManager.setSharedCurrentServerDomain(cloud.getDomain());
		sysManager.setSharedCurrentAccount("user1");
		sysManager.setSharedAccountType(0);
		// the screens bind TCPBindService and WansViewService; hand them the real services' binders
		tcp = Robolectric.buildService(TCPBindService.class).create();
		camera = Robolectric.buildService(WansViewService.class).create();
		// Registers each binder under an intent naming its class; the services come from
		// controllers so tearDown can destroy them.
		for (android.app.Service service : new android.app.Service[] {tcp.get(), camera.get()}) {
			Intent intent = new Intent(app, service.getClass());
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, service.getClass()), service.onBind(intent));
		}
		Database database = new Database(app);
		database.open();
		// Inserted in this order; the basic-settings test expects spinner position 1, Courtyard,
		// to be stored as place 2, and the information screen shows Living room for place 1.
		database.insertPlaceTypeData("Living room", "place_sitting_room", "Ground floor", 1, 0);
		database.insertPlaceTypeData("Courtyard", "place_courtyard", "Outside", 2, 0);
		// The only camera row, which the correlated-camera spinner offers at position 1 and whose
		// mac is expected in related_ipc after saving.
		database.insertDeviceIPCameraData("IPCamera_000E", 8, 1, 1, CAMERA, "", 0, "GID000E", "admin", "123456",
				2, 0, 1, -50, "", "home-wifi", "1.0.0", 1, "2026-12-01 10:00:00");
		database.close();
	}

	@After
	public void tearDown() {
		// Each screen goes through pause, stop and destroy before the services and servers it uses
		// are stopped.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		// Only the firmware test creates the monitor.
		if (monitor != null) {
			monitor.destroy();
		}
		tcp.destroy();
		camera.destroy();
		devices.stop();
		cloud.stop();
	}

	/** A switch row as the device list gives it, on the LAN (online 1 at 127.0.0.8) or remote (online 2). */
	private void insertSwitch(String mac, int project, int mode, int online) {
		Database database = new Database(app);
		database.open();
		// The name comes from the mac, for example A0:00:00:00:00:0A gives substring(12, 14) "00"
		// and substring(15) "0A", hence Switch_000A; a remote row (online 2) gets an empty ip.
		database.insertDeviceSwitchData("Switch_" + mac.substring(12, 14) + mac.substring(15), 7, project, 1, mac,
				online == 2 ? "" : "127.0.0.8", 1, mode, 0, 0, 0, 0, 0, online, 1, 1, "", -50, "", "home-wifi",
				"1.0.0", 1, "2026-12-01 10:00:00");
		database.close();
		// The simulator's mode is set to the row's, so device and app start out agreeing.
		devices.setState(mac, "mode", mode);
	}

	private <T extends Activity> T open(Class<T> screen, String mac, int project) throws Exception {
		Intent intent = new Intent(app, screen);
		intent.putExtra("device_name", "switch");
		intent.putExtra("device_mac", mac);
		intent.putExtra("device_type", 7);
		intent.putExtra("device_project", project);
		// setup runs the activity through create, start and resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		ShadowLooper.idleMainLooper(); // onServiceConnected builds the screen's SendControlCommand
		return controller.get();
	}

	/**
	 * Five seconds by default, shorter than the rig's ten.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 5000);
	}

	private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before any idling, so one already true returns without running
		// the looper; the deadline is checked only after a false result.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + millis + " ms");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private String column(String mac, String column) {
		Database database = new Database(app);
		database.open();
		Cursor cursor = database.queryData("switch_control_device", column, "mac", mac);
		// Values come back as strings, and null means no row, which the delete test relies on.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		database.close();
		return value;
	}

	private static void touch(View view, int action, long down, long at) {
		// Touches at (1, 1), inside the view; passing the same down time to both events makes DOWN
		// and UP one gesture.
		MotionEvent event = MotionEvent.obtain(down, at, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(Activity screen, int channel) {
		View button = screen.findViewById(BUTTONS[channel - 1]);
		// UP comes 100 ms after DOWN, a short press.
		long now = SystemClock.uptimeMillis();
		touch(button, MotionEvent.ACTION_DOWN, now, now);
		touch(button, MotionEvent.ACTION_UP, now, now + 100);
	}

	/** The device's state of the channel, the stored one, and the screen's image all agree. */
	private void waitForChannel(Activity screen, String mac, int channel, int state, int onImage, int offImage)
			throws Exception {
		// All three must agree at once: the simulator's status, the stored column compared as
		// text, and the drawable resource behind the channel's status view.
		waitFor(() -> DeviceSimulator.get(devices.find(mac), "status" + channel) == state
				&& String.valueOf(state).equals(column(mac, "status" + channel))
				&& shadowOf(screen.findViewById(STATUS[channel - 1]).getBackground()).getCreatedFromResId()
						== (state == 1 ? onImage : offImage));
	}

	/**
	 * Changes the mode in the simulator and in the row together, then lets the screen reload it.
	 */
	private void setMode(Activity screen, String mac, int mode) {
		devices.setState(mac, "mode", mode);
		Database database = new Database(app);
		database.open();
		database.updateData("switch_control_device", "mode", mode, "mac", mac);
		database.close();
		// what the LAN monitor sends after it stores a setting report
		screen.sendBroadcast(new Intent("udp_monitor_receive_setting_status"));
		// Runs the receiver now, so the next touch already sees the new mode.
		ShadowLooper.idleMainLooper();
	}

	private static Dialog latestDialog() {
		// The most recently shown dialog of the whole app; dialogMessage and clickDialogOk act on
		// it.
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogMessage() {
		return ((TextView) latestDialog().findViewById(R.id.custom_dialog_message_text)).getText().toString();
	}

	private static void clickDialogOk() {
		latestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
	}

	@Test
	public void newScreenSwitchesEveryChannelInToggleAndMomentaryMode() throws Exception {
		insertSwitch(SWITCH, 1, 2, 1);
		Activity screen = open(DeviceSwitchControlNewActivity.class, SWITCH, 1);
		int on = R.drawable.device_smartswitch_status_on;
		int off = R.drawable.device_smartswitch_status_off;
		// Mode 2 here: each channel is tapped on, then off, one channel at a time.
		for (int channel = 1; channel <= 4; channel++) {
			tap(screen, channel);
			waitForChannel(screen, SWITCH, channel, 1, on, off);
			tap(screen, channel);
			waitForChannel(screen, SWITCH, channel, 0, on, off);
		}

		setMode(screen, SWITCH, 1); // momentary: on while held, off on release
		for (int channel = 1; channel <= 4; channel++) {
			// In mode 1 the channel must read on while the finger is still down, before UP is
			// sent.
			View button = screen.findViewById(BUTTONS[channel - 1]);
			long now = SystemClock.uptimeMillis();
			touch(button, MotionEvent.ACTION_DOWN, now, now);
			waitForChannel(screen, SWITCH, channel, 1, on, off);
			touch(button, MotionEvent.ACTION_UP, now, now + 100);
			waitForChannel(screen, SWITCH, channel, 0, on, off);
		}
	}

	@Test
	public void olderAndS36ScreensToggleTheirChannelsAndMode7Stops() throws Exception {
		insertSwitch(SWITCH_2CH, 2, 4, 1);
		Activity screen = open(DeviceSwitchControlActivity.class, SWITCH_2CH, 2);
		int on = R.drawable.device_pic_smartswitch_on;
		int off = R.drawable.device_pic_smartswitch_off;
		// The project 2 screen hides the third channel, so only two channels are exercised.
		assertEquals(View.GONE, screen.findViewById(R.id.device_switch_control_third_switch_layout).getVisibility());
		for (int channel = 1; channel <= 2; channel++) {
			tap(screen, channel);
			waitForChannel(screen, SWITCH_2CH, channel, 1, on, off);
			tap(screen, channel);
			waitForChannel(screen, SWITCH_2CH, channel, 0, on, off);
		}
		// After mode 7 a tap must leave status1 at 2 both in the simulator and in the row.
		setMode(screen, SWITCH_2CH, 7);
		tap(screen, 1);
		waitFor(() -> DeviceSimulator.get(devices.find(SWITCH_2CH), "status1") == 2
				&& "2".equals(column(SWITCH_2CH, "status1")));

		// A second screen in the same test; on the S36 screen only switching on is checked.
		insertSwitch(SWITCH_S36, 10, 2, 1);
		Activity s36 = open(DeviceSwitchControlNewS36Activity.class, SWITCH_S36, 10);
		for (int channel = 1; channel <= 4; channel++) {
			tap(s36, channel);
			waitForChannel(s36, SWITCH_S36, channel, 1, R.drawable.device_smartswitch_status_on,
					R.drawable.device_smartswitch_status_off);
		}
	}

	@Test
	public void v3ShortPressSwitchesOnAndLongPressHoldsUntilRelease() throws Exception {
		insertSwitch(SWITCH_V3, 9, 1, 1);
		Activity screen = open(DeviceSwitchControlNew_402_v3Activity.class, SWITCH_V3, 9);
		// The project 9 screen hides the lower button row.
		assertEquals(View.GONE, screen.findViewById(R.id.device_switch_control_below_button_layout).getVisibility());
		View button = screen.findViewById(BUTTONS[1]);

		tap(screen, 2); // released after 100 ms: one short press, 513
		ShadowLooper.idleMainLooper();
		waitFor(() -> "1".equals(column(SWITCH_V3, "status2")));
		// The vibrator's last requested duration after the short press.
		assertEquals(80L, shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		// Resets only the simulator, so the long press below must set status2 to 1 again.
		devices.setState(SWITCH_V3, "status2", 0);

		long down = SystemClock.uptimeMillis();
		touch(button, MotionEvent.ACTION_DOWN, down, down);
		// Advances the main looper's clock by 500 ms while the finger is down, so delayed
		// long-press work runs before release.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // still held at 500 ms: 513
		waitFor(() -> DeviceSimulator.get(devices.find(SWITCH_V3), "status2") == 1);
		touch(button, MotionEvent.ACTION_UP, down, down + 800); // release ends the long press: 512
		ShadowLooper.idleMainLooper();
		waitFor(() -> DeviceSimulator.get(devices.find(SWITCH_V3), "status2") == 0
				&& "0".equals(column(SWITCH_V3, "status2")));
	}

	@Test
	public void advancedScreenSetsTheModeAndLearnsTheRemote() throws Exception {
		// Project 8 with mode 1, which the screen must show as the momentary radio.
		insertSwitch(SWITCH, 8, 1, 1);
		Intent intent = new Intent(app, DeviceSwitchAdvancedActivity.class);
		intent.putExtra("device_mac", SWITCH);
		intent.putExtra("device_type", 7);
		ActivityController<DeviceSwitchAdvancedActivity> controller =
				Robolectric.buildActivity(DeviceSwitchAdvancedActivity.class, intent).setup();
		screens.add(controller);
		ShadowLooper.idleMainLooper();
		Activity screen = controller.get();
		assertTrue(((RadioButton) screen.findViewById(R.id.device_switch_advanced_momentary_mode_radio)).isChecked());

		((RadioButton) screen.findViewById(R.id.device_switch_advanced_latched_mode_radio)).performClick();
		// Clicking the latched radio must write mode 3 to the device and to the row.
		waitFor(() -> DeviceSimulator.get(devices.find(SWITCH), "mode") == 3 && "3".equals(column(SWITCH, "mode")));

		screen.findViewById(R.id.device_switch_advanced_remote_control_learning_channel3_btn).performClick();
		waitFor(() -> DeviceSimulator.get(devices.find(SWITCH), "learning") == 3);

		// a switch set by its hardware: the radios go grey with a warning, once
		Database database = new Database(app);
		database.open();
		// set_method 0 in the row, announced by the setting broadcast below, makes the screen
		// disable its radios and show the hardware dialog.
		database.updateData("switch_control_device", "set_method", 0, "mac", SWITCH);
		database.close();
		screen.sendBroadcast(new Intent("udp_monitor_receive_setting_status"));
		ShadowLooper.idleMainLooper();
		assertFalse(screen.findViewById(R.id.device_switch_advanced_toggle_mode_radio).isEnabled());
		assertEquals(app.getString(R.string.device_switch_advanced_dialog_settings_by_hardware), dialogMessage());
	}

	@Test
	public void editMenuOpensSettingsAndInformationAndDeletesOnlyForTheMaster() throws Exception {
		insertSwitch(SWITCH, 8, 2, 1);
		Activity screen = open(DeviceSwitchControlNewActivity.class, SWITCH, 8);
		int[] entries = {R.id.device_edit_pop_basic_setting, R.id.device_edit_pop_advanced_setting,
				R.id.device_edit_pop_device_information};
		Class<?>[] targets = {DeviceBasicSettingActivity.class, DeviceSwitchAdvancedActivity.class,
				DeviceInformationActivity.class};
		// Request codes in the same order as entries and targets.
		int[] requests = {115, 117, 116};
		for (int i = 0; i < entries.length; i++) {
			screen.findViewById(R.id.device_switch_control_edit_button_layout).performClick();
			// The popup just shown by the edit button's click.
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(entries[i]).performClick();
			org.robolectric.shadows.ShadowActivity.IntentForResult started =
					shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(targets[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(SWITCH, started.intent.getStringExtra("device_mac"));
			assertEquals(requests[i], started.requestCode);
			popup.dismiss();
		}

		// Drains the started-activity queue, so the assertNull below sees only starts after this
		// point.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// the three opened above
		}
		// The account type is read when the menu entry is clicked, so no screen restart is needed.
		sysManager.setSharedAccountType(1); // a sub-account is refused settings and delete
		screen.findViewById(R.id.device_switch_control_edit_button_layout).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.device_edit_pop_basic_setting).performClick();
		assertEquals(app.getString(R.string.device_list_dialog_not_allow_setting_device), dialogMessage());
		clickDialogOk();
		screen.findViewById(R.id.device_switch_control_edit_button_layout).performClick();
		menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.device_edit_pop_delete_device).performClick();
		assertEquals(app.getString(R.string.device_list_dialog_not_allow_delete_device), dialogMessage());
		clickDialogOk();
		// Neither refused entry started an activity.
		assertNull(shadowOf(screen).getNextStartedActivity());

		sysManager.setSharedAccountType(0);
		screen.findViewById(R.id.device_switch_control_edit_button_layout).performClick();
		menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.device_edit_pop_delete_device).performClick();
		clickDialogOk(); // the confirmation
		// Deleting finishes the screen; the method reference serves as the Callable<Boolean>.
		waitFor(screen::isFinishing);
		assertNull(column(SWITCH, "name")); // the cloud's list no longer has it
	}

	@Test
	public void deviceInformationShowsTheStoredRow() throws Exception {
		insertSwitch(SWITCH, 1, 2, 1);
		Intent intent = new Intent(app, DeviceInformationActivity.class);
		intent.putExtra("device_mac", SWITCH);
		intent.putExtra("device_type", 7);
		intent.putExtra("device_project", 1);
		// Built directly and not added to screens, so tearDown does not destroy it.
		Activity screen = Robolectric.buildActivity(DeviceInformationActivity.class, intent).setup().get();
		assertEquals("Switch_000A", ((TextView) screen.findViewById(R.id.device_information_name_txt)).getText().toString());
		assertEquals("Living room", ((TextView) screen.findViewById(R.id.device_information_place_txt)).getText().toString());
		assertEquals("127.0.0.8", ((TextView) screen.findViewById(R.id.device_information_ip_txt)).getText().toString());
		assertEquals(app.getString(R.string.device_information_online_1),
				((TextView) screen.findViewById(R.id.device_information_online_txt)).getText().toString());
		// The -50 inserted by insertSwitch, shown with a dBm suffix.
		assertEquals("-50 dBm", ((TextView) screen.findViewById(R.id.device_information_rssi_txt)).getText().toString());
	}

	private Activity openBasicSetting(String mac) throws Exception {
		Intent intent = new Intent(app, DeviceBasicSettingActivity.class);
		intent.putExtra("device_mac", mac);
		intent.putExtra("device_type", 7);
		intent.putExtra("device_project", 1);
		ActivityController<DeviceBasicSettingActivity> controller =
				Robolectric.buildActivity(DeviceBasicSettingActivity.class, intent).setup();
		screens.add(controller);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/**
	 * Selects the position, idles, then calls the listener directly with the position also given
	 * as the row id.
	 */
	private static void select(Activity screen, int spinnerId, int position) {
		Spinner spinner = screen.findViewById(spinnerId);
		spinner.setSelection(position);
		ShadowLooper.idleMainLooper();
		spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
	}

	@Test
	public void basicSettingsRenamePlacePushCameraThenRestoreDefaults() throws Exception {
		insertSwitch(SWITCH, 1, 2, 1);
		Activity screen = openBasicSetting(SWITCH);
		TextView name = screen.findViewById(R.id.device_basic_setting_device_name_edit);
		// An empty name is refused with a dialog before anything is saved.
		name.setText("");
		screen.findViewById(R.id.device_basic_setting_save_btn).performClick();
		assertEquals(app.getString(R.string.device_basic_setting_dialog_device_name_is_empty), dialogMessage());
		clickDialogOk();

		name.setText("Hall");
		select(screen, R.id.device_basic_setting_device_place_spinner, 1);         // Courtyard
		select(screen, R.id.device_basic_setting_device_push_spinner, 0);          // no push
		select(screen, R.id.device_basic_setting_correlated_ipc_spinner, 1);       // the camera
		screen.findViewById(R.id.device_basic_setting_save_btn).performClick();
		// A successful save finishes the screen, after which the stored row is checked.
		waitFor(screen::isFinishing);
		assertEquals("Hall", column(SWITCH, "name"));
		// Place 2 is Courtyard as seeded in setUp, and push 0 is the "no push" entry.
		assertEquals("2", column(SWITCH, "place"));
		assertEquals("0", column(SWITCH, "push"));
		assertEquals(CAMERA, column(SWITCH, "related_ipc"));

		// A fresh screen reads the updated row.
		Activity again = openBasicSetting(SWITCH);
		again.findViewById(R.id.device_basic_setting_restore_default_layout).performClick();
		assertEquals(app.getString(R.string.device_advanced_restore_dialog_message), dialogMessage());
		clickDialogOk(); // 260 to the device, then the cloud's restore and a fresh copy of the row
		// The name returning to Switch_000A marks the restored row; place and camera are then
		// checked.
		waitFor(() -> "Switch_000A".equals(column(SWITCH, "name")));
		assertEquals("1", column(SWITCH, "place"));
		assertEquals("", column(SWITCH, "related_ipc"));
	}

	@Test
	public void firmwareUpgradeFollowsTheProgressTheDeviceReports() throws Exception {
		insertSwitch(SWITCH, 1, 2, 1);
		// Only this test starts the monitor service, which tearDown then destroys.
		monitor = Robolectric.buildService(CheckNetworkService.class).create();
		monitor.get().startCheckNetwork();
		Activity screen = openBasicSetting(SWITCH);
		screen.findViewById(R.id.device_basic_setting_upgrade_firmware_layout).performClick();
		clickDialogOk(); // 259; the device reports 1 (started), then 4 (done)
		// The latest dialog's text is polled until it shows the success message.
		waitFor(() -> app.getString(R.string.device_advanced_upgrade_dialog_success_message).equals(dialogMessage()));
		// after success the screen asks for the new version (1031) and gives the server (262)
		waitFor(() -> cloud.getDomain().equals(devices.find(SWITCH).get("server_domain"))
				&& "1.0.1".equals(column(SWITCH, "software_version")));

		Database database = new Database(app);
		database.open();
		// Marks the row remote before opening the screen again.
		database.updateData("switch_control_device", "online", 2, "mac", SWITCH);
		database.close();
		Activity remote = openBasicSetting(SWITCH); // a remote device is only told to use the LAN
		remote.findViewById(R.id.device_basic_setting_upgrade_firmware_layout).performClick();
		assertEquals(app.getString(R.string.device_advanced_upgrade_remote_dialog_message), dialogMessage());
	}

	@Test
	public void openScreensPollTheLanDeviceAndTheCloudForRemoteOnes() throws Exception {
		insertSwitch(SWITCH, 1, 2, 1);
		// The second switch is remote, with online 2 and no ip.
		insertSwitch(SWITCH_S36, 10, 2, 2);
		Database database = new Database(app);
		database.open();
		// The row is made to differ from the cloud, so a cloud refresh can be seen writing 0 back.
		database.updateData("switch_control_device", "status1", 1, "mac", SWITCH_S36); // the cloud has 0
		database.close();
		Activity lan = open(DeviceSwitchControlNewActivity.class, SWITCH, 1);
		Activity remote = open(DeviceSwitchControlNewS36Activity.class, SWITCH_S36, 10);
		devices.setState(SWITCH, "status3", 1); // switched on at the wall
		devices.setState(SWITCH_S36, "status2", 1); // the cloud knows it from the device
		// the screens poll every 5 s (LAN, 1280) and every 10 s (HTTP)
		waitFor(() -> "1".equals(column(SWITCH, "status3")), 8000);
		waitFor(() -> shadowOf(lan.findViewById(STATUS[2]).getBackground()).getCreatedFromResId()
				== R.drawable.device_smartswitch_status_on);
		waitFor(() -> "0".equals(column(SWITCH_S36, "status1")) && "1".equals(column(SWITCH_S36, "status2")), 13000);
		waitFor(() -> shadowOf(remote.findViewById(STATUS[0]).getBackground()).getCreatedFromResId()
				== R.drawable.device_smartswitch_status_off);
	}
}
