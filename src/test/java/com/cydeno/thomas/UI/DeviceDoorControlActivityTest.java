/*
 * Drives the door control screen on a roller door and a double door. The test clicks its buttons
 * and waits for door_control_device, or for the simulator's own state, to hold the result. open
 * stores the row before building the screen, while show builds it over whatever the rig holds; the
 * relay test uses show after rig.remote has set up the row. Each test's controller is torn down
 * before the rig stops.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import standin.CloudRelay;

/** The door screen against the device simulator on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDoorControlActivityTest {

    private static final String ROLLER = "A0:00:00:00:00:03";
    private static final String DOUBLE = "A0:00:00:00:00:05";

    private DeviceRig rig;
    private ActivityController<DeviceDoorControlActivity> controller;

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

    private DeviceDoorControlActivity open(String mac) {
        rig.store(mac);
        return show(mac);
    }

    private DeviceDoorControlActivity show(String mac) {
        Intent intent = new Intent(rig.app, DeviceDoorControlActivity.class);
        intent.putExtra("device_name", "door");
        intent.putExtra("device_mac", mac);
        // setup() runs the whole start of the lifecycle, so the screen has read its row before it
        // is returned.
        controller = Robolectric.buildActivity(DeviceDoorControlActivity.class, intent).setup();
        return controller.get();
    }

    private void click(DeviceDoorControlActivity door, int id) {
        door.findViewById(id).performClick();
    }

    @Test
    public void rollerDoorOpensStopsClosesLocksAndUnlocks() {
        DeviceDoorControlActivity door = open(ROLLER);
        View openbtn = door.findViewById(R.id.device_door_control_open_btn);

        click(door, R.id.device_door_control_open_btn);
        // Open is status 1 with current_journey 0, and close is status 0 with current_journey 30.
        // Stop then gives status 2.
        rig.waitColumn("door_control_device", ROLLER, "status", 1);
        assertEquals(0, rig.column("door_control_device", ROLLER, "current_journey"));

        click(door, R.id.device_door_control_close_btn);
        rig.waitColumn("door_control_device", ROLLER, "status", 0);
        assertEquals(30, rig.column("door_control_device", ROLLER, "current_journey"));

        click(door, R.id.device_door_control_stop_btn);
        rig.waitColumn("door_control_device", ROLLER, "status", 2);

        // Locked, the roller door's motion buttons are off until it is unlocked.
        click(door, R.id.device_door_control_lock_button);
        rig.waitColumn("door_control_device", ROLLER, "lock", 1);
        // The buttons change after the device's answer, not on the click, so their state is
        // polled.
        DeviceRig.waitFor("the buttons to go off", () -> !openbtn.isEnabled());
        click(door, R.id.device_door_control_unlock_button);
        rig.waitColumn("door_control_device", ROLLER, "lock", 0);
        DeviceRig.waitFor("the buttons to come on", () -> openbtn.isEnabled());
    }

    @Test
    public void aRemoteDoorLockedThroughTheRelayTurnsItsButtonsOff() throws Exception {
        // The relay runs before the screen is built and is stopped in finally even if a wait
        // fails.
        CloudRelay relay = rig.remote("door_control_device", ROLLER);
        try {
            DeviceDoorControlActivity door = show(ROLLER);
            click(door, R.id.device_door_control_lock_button);
            // The lock is confirmed on the simulator itself, then on the buttons.
            rig.waitDevice(ROLLER, "lock", 1);
            View openbtn = door.findViewById(R.id.device_door_control_open_btn);
            DeviceRig.waitFor("the buttons to go off", () -> !openbtn.isEnabled());
        } finally {
            relay.stop();
        }
    }

    @Test
    public void doubleDoorMovesEachDoorBothDoorsAndSwitchesItsLight() {
        DeviceDoorControlActivity door = open(DOUBLE);
        assertEquals(View.VISIBLE, door.findViewById(R.id.btn_B_door).getVisibility());

        click(door, R.id.btn_A_door);
        // Door A alone gives status 6, and adding door B gives 12.
        rig.waitColumn("door_control_device", DOUBLE, "status", 6);
        click(door, R.id.btn_B_door);
        rig.waitColumn("door_control_device", DOUBLE, "status", 12);

        // Both doors are shown open now, so left and right each close their own door.
        click(door, R.id.btn_left_door);
        // Left closes door A (status 7, journey 30), right closes door B (status 13, second
        // journey 30), and left again reopens A (status 6).
        rig.waitColumn("door_control_device", DOUBLE, "status", 7);
        assertEquals(30, rig.column("door_control_device", DOUBLE, "current_journey"));
        click(door, R.id.btn_right_door);
        rig.waitColumn("door_control_device", DOUBLE, "status", 13);
        assertEquals(30, rig.column("door_control_device", DOUBLE, "current_journey_2"));
        click(door, R.id.btn_left_door);
        rig.waitColumn("door_control_device", DOUBLE, "status", 6);

        // Both doors together give status 1, and door B's journey goes back to 0.
        click(door, R.id.btn_AB_door);
        rig.waitColumn("door_control_device", DOUBLE, "status", 1);
        assertEquals(0, rig.column("door_control_device", DOUBLE, "current_journey_2"));

        // The light is toggled on and then off, and both states are read from the simulator.
        click(door, R.id.iv_light);
        rig.waitDevice(DOUBLE, "light", 1);
        click(door, R.id.iv_light);
        rig.waitDevice(DOUBLE, "light", 0);
        // The screen is still running after every command.
        assertFalse(door.isFinishing());
    }

    @Test
    public void singleMotorUnitShowsOnlyTheAButton() {
        // Set before open so the screen shows the single-motor layout from the start.
        rig.devices.setState(DOUBLE, "motor_control_state", 1);
        DeviceDoorControlActivity door = open(DOUBLE);
        assertEquals(View.VISIBLE, door.findViewById(R.id.btn_A_door).getVisibility());
        assertEquals(View.GONE, door.findViewById(R.id.btn_AB_door).getVisibility());
        assertEquals(View.GONE, door.findViewById(R.id.btn_B_door).getVisibility());
        assertTrue(door.findViewById(R.id.device_door_control_status_left).isShown());
    }
}
