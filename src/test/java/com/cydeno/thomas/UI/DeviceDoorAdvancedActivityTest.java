/*
 * Checks the older door settings screen on a sliding door. Each radio and two timed values are set
 * through the views, and each is confirmed by waiting for door_control_device to hold the value
 * the device reports. The rig is made per test and stopped after the activity is destroyed.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cydeno.thomas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The older door settings screen (no caller) on the sliding-door layout. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDoorAdvancedActivityTest {

    private static final String SLIDING = "A0:00:00:00:00:04";
    private static final String TABLE = "door_control_device";

    private DeviceRig rig;
    private ActivityController<DeviceDoorAdvancedActivity> controller;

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

    @Test
    public void slidingDoorSettingsGoToTheDevice() {
        rig.store(SLIDING);
        Intent intent = new Intent(rig.app, DeviceDoorAdvancedActivity.class);
        intent.putExtra("device_mac", SLIDING);
        // Door type 2, the same value the newer door settings test passes.
        intent.putExtra("device_type", 2);
        controller = Robolectric.buildActivity(DeviceDoorAdvancedActivity.class, intent).setup();
        DeviceDoorAdvancedActivity screen = controller.get();
        View root = screen.getWindow().getDecorView();

        // Parallel arrays: clicking radios[i] must lead to columns[i] holding values[i]. Fast
        // motor speed is 2 and every other choice is 1.
        int[] radios = {R.id.device_door_advanced_set_auto_close_enable, R.id.device_door_advanced_set_key_lock_enable,
                R.id.device_door_advanced_set_motor_direction_anticlockwise, R.id.device_door_advanced_set_motor_speed_fast,
                R.id.device_door_advanced_set_soft_start_stop_enable, R.id.device_door_advanced_set_limit_normally_close,
                R.id.device_door_advanced_set_ir_normally_close, R.id.device_door_advanced_set_remote_control_circular_key};
        String[] columns = {"auto_close", "lock_set", "motor_direction", "motor_speed", "soft_start_stop", "limit_switch",
                "ir_switch", "rf_key"};
        int[] values = {1, 1, 1, 2, 1, 1, 1, 1};
        // One radio at a time, each waiting for its answer before the next click.
        for (int i = 0; i < radios.length; i++) {
            screen.findViewById(radios[i]).performClick();
            rig.waitColumn(TABLE, SLIDING, columns[i], values[i]);
        }
        // The delay row is visible because auto close was enabled first in the loop.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_door_advanced_auto_close_delay).getVisibility());

        // The top value, 65535, is stored unchanged; the soft start time of 3 is then stored the
        // same way.
        DeviceDoorAdvancedNewActivityTest.enter(root, R.id.device_door_advanced_auto_close_delay_btn, "65535");
        rig.waitColumn(TABLE, SLIDING, "delay_close", 65535);
        DeviceDoorAdvancedNewActivityTest.enter(root, R.id.device_door_advanced_soft_start_time_btn, "3");
        rig.waitColumn(TABLE, SLIDING, "soft_start_time", 3);
    }
}
