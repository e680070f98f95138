/*
 * Drives the window control screen and the window advanced screen under Robolectric against the
 * device simulator that DeviceRig holds, and judges each user action by the value that lands in
 * the window's window_control_device row. A new rig is built before each test and stopped after
 * it. The screen's controller is kept in a field so tearDown can close it. Each action is followed
 * by a waitColumn on the value it should produce before the next action is made.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydeno.thomas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The window screen and its advanced screen against the device simulator. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWindowActivitiesTest {

    /**
     * MAC of the window; it keys the stored row, every column check and the simulator state set
     * with setState.
     */
    private static final String WINDOW = "A0:00:00:00:00:06";
    private static final String TABLE = "window_control_device";

    private DeviceRig rig;
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void tearDown() {
        // Null when a test fails before building its screen; the screen is paused, stopped and
        // destroyed before the rig stops.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        rig.stop();
    }

    /**
     * Builds one MotionEvent at point (1, 1), with down time and event time both now, and
     * dispatches it straight to the view; performClick sends no touch, so it could not give the
     * separate press and release that the window buttons react to.
     */
    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        button.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void windowMovesWhileHeldStopsLocksAndUnlocks() {
        rig.store(WINDOW);
        Intent intent = new Intent(rig.app, DeviceWindowControlActivity.class);
        intent.putExtra("device_name", "window");
        intent.putExtra("device_mac", WINDOW);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(DeviceWindowControlActivity.class, intent).setup();
        DeviceWindowControlActivity window = (DeviceWindowControlActivity) controller.get();
        View openbtn = window.findViewById(R.id.device_window_control_open_btn);
        View closebtn = window.findViewById(R.id.device_window_control_close_btn);

        // Mode 1 (momentary): the window moves while a button is held and stops on release.
        touch(openbtn, MotionEvent.ACTION_DOWN);
        // Expected status after each touch: 1 while open is held, 2 after its release, 0 while
        // close is held; close is never released, and the stop button below brings status back to
        // 2.
        rig.waitColumn(TABLE, WINDOW, "status", 1);
        touch(openbtn, MotionEvent.ACTION_UP);
        rig.waitColumn(TABLE, WINDOW, "status", 2);
        touch(closebtn, MotionEvent.ACTION_DOWN);
        rig.waitColumn(TABLE, WINDOW, "status", 0);
        // current_journey is read once, right after status reaches 0, and is expected to be 30 at
        // that point.
        assertEquals(30, rig.column(TABLE, WINDOW, "current_journey"));

        window.findViewById(R.id.device_window_control_stop_btn).performClick();
        rig.waitColumn(TABLE, WINDOW, "status", 2);
        window.findViewById(R.id.device_window_control_lock_button).performClick();
        rig.waitColumn(TABLE, WINDOW, "lock", 1);
        // The open button's enabled state is waited for separately, since it may change after the
        // lock column does.
        DeviceRig.waitFor("the buttons to go off", () -> !openbtn.isEnabled());
        window.findViewById(R.id.device_window_control_unlock_button).performClick();
        rig.waitColumn(TABLE, WINDOW, "lock", 0);
        DeviceRig.waitFor("the buttons to come on", () -> openbtn.isEnabled());
    }

    @Test
    public void windowSettingsGoToTheDevice() {
        // Set on the simulator before the row is stored; with project 2 the cascading section is
        // expected to be visible.
        rig.devices.setState(WINDOW, "project", 2);
        rig.store(WINDOW);
        Intent intent = new Intent(rig.app, DeviceWindowAdvancedActivity.class);
        intent.putExtra("device_mac", WINDOW);
        intent.putExtra("device_type", 3);
        controller = Robolectric.buildActivity(DeviceWindowAdvancedActivity.class, intent).setup();
        DeviceWindowAdvancedActivity screen = (DeviceWindowAdvancedActivity) controller.get();
        View root = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_window_advanced_settings_cascading).getVisibility());

        // enter and message come from the door test: 256 brings up the range error, while 255, one
        // less, closes the dialog and is sent.
        Dialog journey = DeviceDoorAdvancedNewActivityTest.enter(root, R.id.device_window_advanced_journey_time_btn, "256");
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_journey_range_error_message),
                DeviceDoorAdvancedNewActivityTest.message(journey));
        journey.dismiss();
        journey = DeviceDoorAdvancedNewActivityTest.enter(root, R.id.device_window_advanced_journey_time_btn, "255");
        assertFalse(journey.isShowing());
        // (byte) 255 is -1, so total_journey is expected to be stored as a signed byte.
        rig.waitColumn(TABLE, WINDOW, "total_journey", (byte) 255);

        // Each setting click is checked against the column it changes: mode 2 after the toggle,
        // direction 1 for anticlockwise, cascading 1, and mode back to 1 for momentary.
        screen.findViewById(R.id.device_window_advanced_device_mode_toggle).performClick();
        rig.waitColumn(TABLE, WINDOW, "mode", 2);
        screen.findViewById(R.id.device_window_advanced_motor_direction_anticlockwise).performClick();
        rig.waitColumn(TABLE, WINDOW, "direction", 1);
        screen.findViewById(R.id.device_window_advanced_settings_cascading_enable).performClick();
        rig.waitColumn(TABLE, WINDOW, "cascading", 1);
        screen.findViewById(R.id.device_window_advanced_device_mode_momentary).performClick();
        rig.waitColumn(TABLE, WINDOW, "mode", 1);
    }
}
