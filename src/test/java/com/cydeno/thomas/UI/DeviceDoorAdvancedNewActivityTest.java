/*
 * Exercises each setting of the newer door settings screen on a roller door and a sliding door,
 * confirming each one in door_control_device or in the simulator's own state. It also holds two
 * static helpers, enter and message, that the curtain and older door tests use to drive the shared
 * edit dialog. open stores the row and then calls show. show alone rebuilds the screen over an
 * existing row, which the roller test uses to check what the screen reads back. Range and format
 * errors are checked through the dialog's message text.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydeno.thomas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Every setting of the door's advanced screen, sent to the device simulator and read back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDoorAdvancedNewActivityTest {

    private static final String ROLLER = "A0:00:00:00:00:03";
    private static final String SLIDING = "A0:00:00:00:00:04";
    private static final String TABLE = "door_control_device";

    private DeviceRig rig;
    private ActivityController<DeviceDoorAdvancedNewActivity> controller;
    private DeviceDoorAdvancedNewActivity screen;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        rig.stop();
    }

    private void open(String mac) {
        rig.store(mac);
        show(mac);
    }

    /**
     * Overwrites controller and screen, so a caller that rebuilds must destroy the previous
     * controller first, as the roller test does.
     */
    private void show(String mac) {
        Intent intent = new Intent(rig.app, DeviceDoorAdvancedNewActivity.class);
        intent.putExtra("device_mac", mac);
        intent.putExtra("device_type", 2);
        controller = Robolectric.buildActivity(DeviceDoorAdvancedNewActivity.class, intent).setup();
        screen = controller.get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Opens the edit dialog of button id, types text and presses OK; gives the dialog. */
    static Dialog enter(View screen, int id, String text) {
        // The dialog is taken as the latest one shown, so this click must open it. A refused value
        // leaves the dialog open, letting the caller read its message or type again.
        screen.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_edit_dialog_edit)).setText(text);
        dialog.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        return dialog;
    }

    static String message(Dialog dialog) {
        // The message line of the edit dialog, where the screens put their error strings.
        return ((TextView) dialog.findViewById(R.id.custom_edit_dialog_message_text)).getText().toString();
    }

    private String text(int id) {
        // Casts to Button, so it only suits the button views whose label shows a value.
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void slidingDoorRadiosAndTimesGoToTheDevice() {
        open(SLIDING);
        View root = screen.getWindow().getDecorView();
        View delayrow = screen.findViewById(R.id.device_door_advanced_close_delay_time_layout);
        // The delay row is hidden until auto close is enabled.
        assertEquals(View.GONE, delayrow.getVisibility());

        click(R.id.device_door_advanced_auto_close_enable);
        rig.waitColumn(TABLE, SLIDING, "auto_close", 1);
        assertEquals(View.VISIBLE, delayrow.getVisibility());
        click(R.id.device_door_advanced_set_key_lock_enable);
        rig.waitColumn(TABLE, SLIDING, "lock_set", 1);
        click(R.id.device_door_advanced_set_motor_direction_anticlockwise);
        rig.waitColumn(TABLE, SLIDING, "motor_direction", 1);
        click(R.id.device_door_advanced_set_motor_speed_fast);
        rig.waitColumn(TABLE, SLIDING, "motor_speed", 2);
        click(R.id.device_door_advanced_set_soft_start_stop_enable);
        rig.waitColumn(TABLE, SLIDING, "soft_start_stop", 1);
        click(R.id.device_door_advanced_set_limit_normally_close);
        rig.waitColumn(TABLE, SLIDING, "limit_switch", 1);
        click(R.id.device_door_advanced_set_ir_normally_close);
        rig.waitColumn(TABLE, SLIDING, "ir_switch", 1);
        click(R.id.device_door_advanced_set_remote_control_circular_key);
        rig.waitColumn(TABLE, SLIDING, "rf_key", 1);

        // Auto-close delay: up to 65535, sent as 16 bits high byte first.
        Dialog delay = enter(root, R.id.device_door_advanced_close_delay_time_btn, "65536");
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_delay_range_error_message), message(delay));
        ((EditText) delay.findViewById(R.id.custom_edit_dialog_edit)).setText("40000");
        delay.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        rig.waitColumn(TABLE, SLIDING, "delay_close", 40000);

        // Soft start and stop times: 0 to 3.
        Dialog start = enter(root, R.id.device_door_advanced_soft_start_time_btn, "4");
        // An out-of-range soft start time shows the same delay range message.
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_delay_range_error_message), message(start));
        ((EditText) start.findViewById(R.id.custom_edit_dialog_edit)).setText("2");
        start.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        rig.waitColumn(TABLE, SLIDING, "soft_start_time", 2);
        enter(root, R.id.device_door_advanced_soft_stop_time_btn, "3");
        rig.waitColumn(TABLE, SLIDING, "soft_stop_time", 3);

        // Projects 4, 7 and 8 calibrate the journey: the device reports the journey it measured.
        rig.devices.setState(SLIDING, "total_journey", 44);
        click(R.id.device_door_advanced_journey_time_btn);
        assertEquals(screen.getString(R.string.device_door_advanced_calibrating_journey_text),
                text(R.id.device_door_advanced_journey_time_btn));
        rig.waitColumn(TABLE, SLIDING, "total_journey", 44);
        DeviceRig.waitFor("the journey shown", () -> text(R.id.device_door_advanced_journey_time_btn).equals("44"
                + screen.getString(R.string.device_door_advanced_time_unit)));
    }

    @Test
    public void rollerDoorJourneyIsCheckedAndSentAsOneByte() {
        open(ROLLER);
        View root = screen.getWindow().getDecorView();
        // The roller door has no motor speed row.
        assertEquals(View.GONE, screen.findViewById(R.id.device_door_advanced_set_motor_speed_layout).getVisibility());

        // Three refusals in turn: 14 is out of range, "1x" is not a number, and 12345678901
        // exceeds the int maximum of 2147483647. Only 200 closes the dialog.
        Dialog journey = enter(root, R.id.device_door_advanced_journey_time_btn, "14");
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_journey_range_error_message), message(journey));
        ((EditText) journey.findViewById(R.id.custom_edit_dialog_edit)).setText("1x");
        journey.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_journey_format_error_message), message(journey));
        // Too many digits for an int is out of range too, not a crash.
        ((EditText) journey.findViewById(R.id.custom_edit_dialog_edit)).setText("12345678901");
        journey.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_journey_range_error_message), message(journey));
        ((EditText) journey.findViewById(R.id.custom_edit_dialog_edit)).setText("200");
        journey.findViewById(R.id.custom_edit_dialog_ok_btn).performClick();
        assertFalse(journey.isShowing());

        // 200 travels as the byte 0xC8; the screen reads the stored byte back as 200.
        rig.waitColumn(TABLE, ROLLER, "total_journey", (byte) 200);
        // Destroyed before show replaces the controller, so the screen built next is the one the
        // assertion reads.
        controller.pause().stop().destroy();
        show(ROLLER);
        assertEquals("200" + screen.getString(R.string.device_door_advanced_time_unit),
                text(R.id.device_door_advanced_journey_time_btn));
    }

    @Test
    public void remoteLearningAndHardwareSettingsLock() {
        // Project 7 shows RF learning; set method 0 means the settings are made on the device.
        rig.devices.setState(SLIDING, "project", 7);
        rig.devices.setState(SLIDING, "set_method", 0);
        // Clears earlier dialogs so the next getLatestDialog can only be one this screen opened.
        ShadowDialog.reset();
        open(SLIDING);
        // With set method 0, a dialog shows on opening and the direction radios are disabled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.findViewById(R.id.device_door_advanced_set_motor_direction_clockwise).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_door_advanced_remote_control_learning_all_btn).getVisibility());

        int[] keys = {R.id.device_door_advanced_remote_control_learning_all_btn,
                R.id.device_door_advanced_remote_control_learning_key1_btn,
                R.id.device_door_advanced_remote_control_learning_key2_btn,
                R.id.device_door_advanced_remote_control_learning_key3_btn,
                R.id.device_door_advanced_remote_control_learning_key4_btn};
        // Starting from -1, each click must change the simulator's value: the all button gives 0
        // and keys 1 to 4 give 1 to 4, in array order.
        rig.devices.setState(SLIDING, "learning", -1);
        for (int key = 0; key < keys.length; key++) {
            click(keys[key]);
            rig.waitDevice(SLIDING, "learning", key);
        }
    }
}
