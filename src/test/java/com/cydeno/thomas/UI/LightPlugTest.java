/*
 * Runs the light and plug screens, their advanced screens and the operation timer editor under
 * Robolectric against a DeviceSimulator and a CloudHttpServer. Results are checked both in the app
 * database and in the simulated device state. setUp starts both servers and points SystemManager
 * at the cloud server's domain. It stores a light and a plug whose address is the simulator's
 * LAN_IP and registers a TCPBindService binder for the screens. Every screen is opened through
 * open, which records its controller so tearDown can destroy it before the servers stop. A timer
 * editor is reached by taking the intent an advanced screen started for a result and opening it by
 * hand; returnTo later delivers a cancelled result back.
 */
package com.cydeno.thomas.UI;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cydeno.thomas.Database.Database;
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
import java.util.ArrayList;
import java.util.List;

import standin.CloudHttpServer;
import standin.DeviceSimulator;

/** Light and plug screens and their operation timers against the device and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LightPlugTest {

	/**
	 * MACs of the light and the plug; they key the database rows, the simulator state and every
	 * timer lookup.
	 */
	private static final String LIGHT = "A0:00:00:00:00:08";
	private static final String PLUG = "A0:00:00:00:00:09";
	// Not the usual 127.0.0.2, which other test runs on this machine may bind at the same time.
	private static final String LAN_IP = "127.0.0.15";

	private Application app;
	private DeviceSimulator devices;
	private CloudHttpServer cloud;
	/**
	 * Every controller opened through open, each destroyed in tearDown.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		devices = new DeviceSimulator("stubs/devices.json");
		// The simulator listens on LAN_IP, the same address both device rows store below.
		devices.start(LAN_IP);
		cloud = new CloudHttpServer(new File("stubs"));
		// The cloud server is handed the simulator before it starts.
		cloud.setDevices(devices);
		cloud.start(0);
		SystemManager sysManager = new SystemManager(app);
		// The domain is read from the cloud server after start(0), and every screen then uses it.
		sysManager.setSharedCurrentServerDomain(cloud.getDomain());
		sysManager.setSharedCurrentAccount("user1");
		sysManager.setSharedAccountType(0);
		Database database = new Database(app);
		database.open();
		database.insertDeviceLightData("Light_0008", 5, 1, 2, LIGHT, LAN_IP, 0, 50, 50, 0, 0, 0, 0, 1, 1, 1, "", -50,
				"", "home-wifi", "1.0.0", 1, "2026-12-01 10:00:00");
		database.insertDevicePlugData("Plug_0009", 6, 2, 1, PLUG, LAN_IP, 0, 0, 2205, 0, 0, 1, 1, 1, "", -50, "",
				"home-wifi", "1.0.0", 1, "2026-12-01 10:00:00");
		database.close();
		// The plug with a USB port (project 2, YET6003).
		devices.setState(PLUG, "project", 2);
		// create() runs only onCreate; the binder is registered by component name, so a bind to
		// TCPBindService with any intent receives it.
		TCPBindService service = Robolectric.buildService(TCPBindService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPBindService.class),
				service.onBind(null));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			// Each recorded screen is paused, stopped and destroyed before the simulator and cloud
			// server stop.
			screen.pause().stop().destroy();
		}
		devices.stop();
		cloud.stop();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass overwrites whatever component the intent held, so both a bare Intent with
		// extras and one taken from startActivityForResult open the given class.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
		screens.add(controller);
		// Runs the work the screen posted to the main looper during setup before the test acts.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private int column(String table, String column, String where, String... values) {
		Database database = new Database(app);
		database.open();
		// where is split on commas into column names that are matched in order with values, so
		// "mac,type" with LIGHT and "1" selects the light's slot-1 timer.
		Cursor cursor = database.queryData(table, new String[] {column}, where.split(","), values);
		// Gives -1 when no row matches; the delete check relies on that.
		int value = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		database.close();
		return value;
	}

	private byte[] deviceTimer(String mac, int slot) {
		// The key is "timer" plus the slot, e.g. "timer1"; null means the device holds nothing in
		// that slot.
		return (byte[]) devices.find(mac).get("timer" + slot);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int image(Activity screen, int id) {
		// Resource id the drawable was created from, for comparison with R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lightSwitchesOnAndOffAndTakesBrightnessColourTemperatureAndGradualMode() throws Exception {
		final Activity light = open(DeviceLightControlActivity.class, new Intent().putExtra("device_mac", LIGHT));

		// Each tap toggles the light, and the state is read from the switch image; the first tap
		// is also checked in the status column.
		light.findViewById(R.id.iv_smartlight_switch).performClick();
		waitFor(() -> image(light, R.id.iv_smartlight_switch) == R.drawable.device_pic_smartlight_on);
		assertEquals(1, column("light_control_device", "status", "mac", LIGHT));
		light.findViewById(R.id.iv_smartlight_switch).performClick();
		waitFor(() -> image(light, R.id.iv_smartlight_switch) == R.drawable.device_pic_smartlight_off);

		light.findViewById(R.id.iv_smartlight_adjust).performClick();
		// The adjust icon opens a dialog that holds both seek bars.
		Dialog adjust = ShadowDialog.getLatestDialog();
		assertEquals("50", ((TextView) adjust.findViewById(R.id.tv_device_light_brightness)).getText().toString());
		SeekBar brightness = adjust.findViewById(R.id.seekbar_device_light_brightness);
		brightness.setProgress(80);
		// setProgress alone never calls onStopTrackingTouch, so the listener is called directly,
		// as at the end of a drag.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		waitFor(() -> text(light, R.id.device_light_control_brightness).equals("80"));
		SeekBar temperature = adjust.findViewById(R.id.seekbar_device_light_color_temperature);
		// 200 as a signed byte is -56, and -56 & 0xFF gives 200 back.
		temperature.setProgress(200);
		shadowOf(temperature).getOnSeekBarChangeListener().onStopTrackingTouch(temperature);
		// 200 travels and is stored as a signed byte, and shows unsigned again.
		waitFor(() -> text(light, R.id.device_light_control_color_temperature).equals("200"));

		android.widget.Switch gradual = light.findViewById(R.id.switch_gradual);
		// The click is made while the switch reports isPressed(), as it would under a finger, and
		// the pressed state is cleared afterwards.
		gradual.setPressed(true);
		gradual.performClick();
		gradual.setPressed(false);
		// Checked first in the database and then in the simulator state through
		// DeviceSimulator.get.
		waitFor(() -> column("light_control_device", "gradual", "mac", LIGHT) == 1);
		assertEquals(1, DeviceSimulator.get(devices.find(LIGHT), "gradual"));
	}

	@Test
	public void plugSwitchesItselfAndItsUsbPortAndShowsVoltageCurrentAndPower() throws Exception {
		// Set on the simulator before the screen opens.
		devices.setState(PLUG, "current", 1234);
		devices.setState(PLUG, "power", 125000);
		final Activity plug = open(DevicePlugControlActivity.class, new Intent().putExtra("device_mac", PLUG));

		plug.findViewById(R.id.device_plug_control_control_image).performClick();
		// Traced from the expected text: power 125000 shows as 12.50W, current 1234 as 1.23A
		// (1.234 to two places), and the stored 2205 as 220.5V.
		waitFor(() -> column("plug_control_device", "status", "mac", PLUG) == 1
				&& text(plug, R.id.device_plug_control_real_time_power).equals("12.50W"));
		assertEquals("220.5V", text(plug, R.id.device_plug_control_real_time_voltage));
		assertEquals("1.23A", text(plug, R.id.device_plug_control_real_time_current));
		assertEquals(R.drawable.device_pic_smartplug_on, shadowOf(plug.findViewById(
				R.id.device_plug_control_status_image).getBackground()).getCreatedFromResId());

		plug.findViewById(R.id.device_plug_control_usb_control_image).performClick();
		// Each USB tap is checked in the usb_status column; the first is also checked on the
		// status image.
		waitFor(() -> column("plug_control_device", "usb_status", "mac", PLUG) == 1);
		waitFor(() -> shadowOf(plug.findViewById(R.id.device_plug_control_usb_status_image).getBackground())
				.getCreatedFromResId() == R.drawable.device_pic_smartplug_usb_on);
		plug.findViewById(R.id.device_plug_control_usb_control_image).performClick();
		waitFor(() -> column("plug_control_device", "usb_status", "mac", PLUG) == 0);

		plug.findViewById(R.id.device_plug_control_control_image).performClick();
		waitFor(() -> column("plug_control_device", "status", "mac", PLUG) == 0);
		assertEquals(0, DeviceSimulator.get(devices.find(PLUG), "status"));
	}

	/** Opens the timer editor that the advanced screen started with request 121. */
	private Activity openTimerEditor(Activity advanced) {
		// Robolectric records the intent instead of launching it, so the editor is opened here
		// from that intent.
		ShadowActivity.IntentForResult next = shadowOf(advanced).getNextStartedActivityForResult();
		assertEquals(121, next.requestCode);
		return open(DeviceOperationTimerActivity.class, next.intent);
	}

	private void returnTo(Activity advanced) {
		// A cancelled result with no data for a DeviceOperationTimerActivity intent; the list
		// counts checked after each call show that the advanced screen reloads its timers here.
		shadowOf(advanced).receiveResult(new Intent(app, DeviceOperationTimerActivity.class), Activity.RESULT_CANCELED, null);
	}

	@Test
	public void lightTimerIsAddedEditedSwitchedOffAndDeletedAfterConfirmation() throws Exception {
		final Activity advanced = open(DeviceLightAdvancedActivity.class,
				new Intent().putExtra("device_mac", LIGHT).putExtra("device_type", 5));
		ListView list = advanced.findViewById(R.id.device_light_advanced_operation_timer_list);
		// No adapter is set while the light has no timers, and the delete step leaves it the same
		// way.
		assertNull(list.getAdapter());

		// Add: on, Monday and Friday, repeated, 07:30.
		advanced.findViewById(R.id.device_light_advanced_operation_timer_btn).performClick();
		final Activity editor = openTimerEditor(advanced);
		editor.findViewById(R.id.device_operation_timer_save_btn).performClick();
		// A save with no operation, day or repeat chosen leaves the editor open.
		assertFalse("nothing chosen yet", editor.isFinishing());
		editor.findViewById(R.id.device_operation_timer_operation_on).performClick();
		editor.findViewById(R.id.device_operation_timer_monday).performClick();
		editor.findViewById(R.id.device_operation_timer_friday).performClick();
		editor.findViewById(R.id.device_operation_timer_circulate_circulate).performClick();
		TimePicker picker = editor.findViewById(R.id.device_operation_timer_time_picker);
		picker.setHour(7);
		picker.setMinute(30);
		editor.findViewById(R.id.device_operation_timer_save_btn).performClick();
		waitFor(() -> editor.isFinishing() && deviceTimer(LIGHT, 1) != null);
		assertArrayEquals(new byte[] {1, 1, 1, 1, 0, 1, 0, 0, 0, 1, 0, 7, 30}, deviceTimer(LIGHT, 1));
		// The database row for slot 1 is expected to keep the minute set on the picker.
		assertEquals(30, column("operation_timer", "minute", "mac,type", LIGHT, "1"));
		returnTo(advanced);
		assertEquals(1, list.getAdapter().getCount());

		// Edit: the same slot becomes off and once.
		list.performItemClick(null, 0, 0);
		// Clicking row 0 reopens the editor with the saved timer loaded, as the checked Friday box
		// shows.
		final Activity edit = openTimerEditor(advanced);
		assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.device_operation_timer_friday)).isChecked());
		edit.findViewById(R.id.device_operation_timer_operation_off).performClick();
		edit.findViewById(R.id.device_operation_timer_circulate_once).performClick();
		edit.findViewById(R.id.device_operation_timer_save_btn).performClick();
		// The wait ends once slot 1 on the device changes at index 1, then index 3 and the
		// circulate column are checked for the switch to once.
		waitFor(() -> edit.isFinishing() && deviceTimer(LIGHT, 1)[1] == 0);
		assertEquals(0, deviceTimer(LIGHT, 1)[3]);
		assertEquals(0, column("operation_timer", "circulate", "mac,type", LIGHT, "1"));
		returnTo(advanced);

		// Switched off with the row's enable box.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_operation_timer_list_enable).performClick();
		// getView builds a fresh row whose enable box still reaches the screen's handler; the
		// database change is asserted at once, while the device change is waited for.
		assertEquals(0, column("operation_timer", "enable", "mac,type", LIGHT, "1"));
		waitFor(() -> deviceTimer(LIGHT, 1)[2] == 0);

		// Deleted once the dialog is confirmed.
		list.performItemClick(null, 0, 0);
		final Activity delete = openTimerEditor(advanced);
		delete.findViewById(R.id.device_operation_timer_delete_btn).performClick();
		// Delete first asks for confirmation, so the editor stays open until OK is pressed.
		assertFalse(delete.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
		// The device slot must be empty and the database row gone, which column reports as -1.
		waitFor(() -> delete.isFinishing() && deviceTimer(LIGHT, 1) == null);
		assertEquals(-1, column("operation_timer", "type", "mac,type", LIGHT, "1"));
		returnTo(advanced);
		assertNull(list.getAdapter());
	}

	@Test
	public void plugTimersOpenFromTheEditMenuSwitchOffAndStopAtFive() throws Exception {
		// The timer row is written straight to the database before the plug screen opens, so the
		// advanced screen lists it.
		Database database = new Database(app);
		database.open();
		// The timer that stubs/cloud.json holds for this plug.
		database.insertOperationTimerData(PLUG, 1, 1, 1, 7, 30, 1, 1, 1, 1, 1, 0, 0, 1);
		database.close();
		Activity plug = open(DevicePlugControlActivity.class, new Intent().putExtra("device_mac", PLUG));
		// The edit button shows a popup; its advanced-setting item starts
		// DevicePlugAdvancedActivity for a result with request 117.
		plug.findViewById(R.id.device_plug_control_edit_button_layout).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.device_edit_pop_advanced_setting)
				.performClick();
		ShadowActivity.IntentForResult next = shadowOf(plug).getNextStartedActivityForResult();
		assertEquals(117, next.requestCode);
		assertEquals(DevicePlugAdvancedActivity.class.getName(), next.intent.getComponent().getClassName());
		final Activity advanced = open(DevicePlugAdvancedActivity.class, next.intent);

		ListView list = advanced.findViewById(R.id.device_plug_advanced_operation_timer_list);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking enable switches the stored timer off; the device's slot 1 is waited for, and
		// the row's enable is expected to be 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_operation_timer_list_enable).performClick();
		waitFor(() -> deviceTimer(PLUG, 1) != null);
		assertArrayEquals(new byte[] {1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 7, 30}, deviceTimer(PLUG, 1));
		assertEquals(0, column("operation_timer", "enable", "mac,type", PLUG, "1"));

		// A new timer goes to the lowest free slot; a sixth is refused.
		advanced.findViewById(R.id.device_plug_advanced_operation_timer_btn).performClick();
		Intent add = shadowOf(advanced).getNextStartedActivityForResult().intent;
		// The add intent carries 0xFFFFFF as the timer type and 2 as the max type; with only slot
		// 1 taken, 2 is the lowest free slot.
		assertEquals(0xFFFFFF, add.getIntExtra("operation_timer_type", 0));
		assertEquals(2, add.getIntExtra("operation_timer_max_type", 0));
		database.open();
		// Slots 2 to 5 are written straight to the database, giving five timers without going
		// through the editor.
		for (int slot = 2; slot <= 5; slot++) {
			database.insertOperationTimerData(PLUG, slot, 1, 0, 22, 0, 0, 0, 0, 0, 0, 1, 1, 0);
		}
		database.close();
		returnTo(advanced);
		// After the returned result the list shows all five rows.
		assertEquals(5, list.getAdapter().getCount());
		advanced.findViewById(R.id.device_plug_advanced_operation_timer_btn).performClick();
		// With five timers, add starts no editor and shows the add_more message dialog instead.
		assertNull(shadowOf(advanced).getNextStartedActivityForResult());
		assertEquals(app.getString(R.string.device_plug_advanced_dialog_add_more),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_text)).getText().toString());
	}
}
