/*
 * Drives the curtain control screen and its settings screen under Robolectric, clicking real views
 * and then waiting for the curtain_control_device row to hold what the device reports back. Each
 * test gets a fresh DeviceRig in setUp. openCurtain stores the curtain's row and builds the
 * control screen, while openSettings builds the settings screen over whatever row the rig already
 * holds. Both remember the controller so tearDown can finish the activity before the rig stops.
 * Most tests reach the curtain on the LAN; the last one goes through a CloudRelay from rig.remote
 * and stops it in a finally block.
 */
package com.cydeno.thomas.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudRelay;

/** The curtain screen and its settings screen (DeviceCurtainAdvancedActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCurtainActivitiesTest {

    /**
     * MAC the rig stores and the simulator answers for; every table read and wait below keys the
     * row by it in the "mac" column.
     */
    private static final String CURTAIN = "A0:00:00:00:00:07";
    /**
     * Local table that waitColumn and column read after each command.
     */
    private static final String TABLE = "curtain_control_device";

    private DeviceRig rig;
    /**
     * Wildcard type because it holds either screen; it stays null until a screen is built, which
     * is why tearDown checks it.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs before rig.stop(), so the screen is finished while the rig it talks to is still
            // up.
            controller.pause().stop().destroy();
        }
        rig.stop();
    }

    private DeviceCurtainControlActivity openCurtain() {
        // The row must exist before the activity is built, because setup() runs onCreate through
        // onResume at once.
        rig.store(CURTAIN);
        Intent intent = new Intent(rig.app, DeviceCurtainControlActivity.class);
        intent.putExtra("device_name", "curtain");
        intent.putExtra("device_mac", CURTAIN);
        controller = Robolectric.buildActivity(DeviceCurtainControlActivity.class, intent).setup();
        return (DeviceCurtainControlActivity) controller.get();
    }

    private DeviceCurtainAdvancedActivity openSettings() {
        Intent intent = new Intent(rig.app, DeviceCurtainAdvancedActivity.class);
        intent.putExtra("device_mac", CURTAIN);
        // The same type 4 is what the edit-menu test expects the control screen to pass.
        intent.putExtra("device_type", 4);
        controller = Robolectric.buildActivity(DeviceCurtainAdvancedActivity.class, intent).setup();
        return (DeviceCurtainAdvancedActivity) controller.get();
    }

    @Test
    public void curtainOpensStopsClosesLocksAndMovesToTheSeekBarsPercentage() {
        DeviceCurtainControlActivity curtain = openCurtain();
        SeekBar bar = curtain.findViewById(R.id.device_curtain_control_seek_bar);

        curtain.findViewById(R.id.device_curtain_control_open_btn).performClick();
        // The click returns before the device answers, so each step waits for the row: status 1
        // after open, 2 after stop and 0 after close.
        rig.waitColumn(TABLE, CURTAIN, "status", 1);
        curtain.findViewById(R.id.device_curtain_control_stop_btn).performClick();
        rig.waitColumn(TABLE, CURTAIN, "status", 2);
        curtain.findViewById(R.id.device_curtain_control_close_btn).performClick();
        rig.waitColumn(TABLE, CURTAIN, "status", 0);
        assertEquals(100, bar.getProgress());

        // Dragged from 100 down to 40: the curtain goes to 40 % of its 30 s journey and stops.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Setting the progress from code does not fire the tracking callbacks, so the test calls
        // the screen's own listener around setProgress as a drag would.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        // The worked number: 40 % of a 30 s journey is 0.40 × 30 = 12, the journey the device
        // reports. Status 2 is the same stopped state the stop button gave.
        rig.waitColumn(TABLE, CURTAIN, "current_journey", 12);
        assertEquals(2, rig.column(TABLE, CURTAIN, "status"));
        assertEquals(40, bar.getProgress());

        curtain.findViewById(R.id.device_curtain_control_lock_button).performClick();
        rig.waitColumn(TABLE, CURTAIN, "lock", 1);
        // Enabling follows the device's answer rather than the click, so the seek bar state is
        // polled instead of asserted at once.
        DeviceRig.waitFor("the seek bar to go off", () -> !bar.isEnabled());
        curtain.findViewById(R.id.device_curtain_control_unlock_button).performClick();
        rig.waitColumn(TABLE, CURTAIN, "lock", 0);
        DeviceRig.waitFor("the seek bar to come on", () -> bar.isEnabled());
    }

    @Test
    public void editMenuOpensTheSettingsForTheMasterOnlyAndReloadsOnReturn() {
        DeviceCurtainControlActivity curtain = openCurtain();
        ShadowActivity shadow = shadowOf(curtain);

        // Type 1 is written to the shared preferences before the menu is used; the entry then
        // shows a dialog and starts nothing.
        new SystemManager(rig.app).setSharedAccountType(1);
        curtain.findViewById(R.id.device_curtain_control_edit_button_layout).performClick();
        // The popup is held in a private field of the screen, so it is read by reflection. It is
        // read again after the second click rather than reusing this one.
        PopupWindow menu = ReflectionHelpers.getField(curtain, "popupWindow");
        menu.getContentView().findViewById(R.id.device_edit_pop_advanced_setting).performClick();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertNull(shadow.getNextStartedActivity());
        // Both are closed so the second round starts from a fresh menu.
        refusal.dismiss();
        menu.dismiss();

        new SystemManager(rig.app).setSharedAccountType(0);
        curtain.findViewById(R.id.device_curtain_control_edit_button_layout).performClick();
        menu = ReflectionHelpers.getField(curtain, "popupWindow");
        menu.getContentView().findViewById(R.id.device_edit_pop_advanced_setting).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(DeviceCurtainAdvancedActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The request code the screen uses for its settings; the water sensor screen uses the same
        // 117.
        assertEquals(117, settings.requestCode);
        assertEquals(CURTAIN, settings.intent.getStringExtra("device_mac"));
        assertEquals(4, settings.intent.getIntExtra("device_type", 0));

        // Back from the settings, the screen reloads the row.
        Database db = new Database(rig.app);
        // The row is changed behind the screen's back so the reload can be seen. A current_journey
        // of 15 out of the 30 s total is the 50 the seek bar shows.
        db.open();
        db.updateData(TABLE, "current_journey", 15, "mac", CURTAIN);
        db.updateData(TABLE, "status", 2, "mac", CURTAIN);
        db.close();
        // Delivers onActivityResult for the recorded request with RESULT_OK, as returning from the
        // settings would.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(menu.isShowing());
        assertEquals(50, ((SeekBar) curtain.findViewById(R.id.device_curtain_control_seek_bar)).getProgress());
    }

    @Test
    public void curtainSettingsGoToTheDeviceOnTheLan() {
        rig.store(CURTAIN);
        DeviceCurtainAdvancedActivity screen = openSettings();
        View root = screen.getWindow().getDecorView();
        // Before any edit, the button shows the stored total journey.
        assertEquals("30", ((TextView) screen.findViewById(R.id.device_curtain_advanced_journey_time_btn)).getText());

        // 14 is refused with the range message and the dialog stays open, so it is dismissed by
        // hand before 120 is entered and accepted.
        Dialog journey = DeviceDoorAdvancedNewActivityTest.enter(root, R.id.device_curtain_advanced_journey_time_btn, "14");
        assertEquals(screen.getString(R.string.device_door_advanced_dialog_journey_range_error_message),
                DeviceDoorAdvancedNewActivityTest.message(journey));
        journey.dismiss();
        DeviceDoorAdvancedNewActivityTest.enter(root, R.id.device_curtain_advanced_journey_time_btn, "120");
        rig.waitColumn(TABLE, CURTAIN, "total_journey", 120);

        // Each choice is sent and then confirmed in its own column: fast is speed 2, anticlockwise
        // direction 1, and enabled touch and cascading are 1.
        screen.findViewById(R.id.device_curtain_advanced_motor_speed_fast).performClick();
        rig.waitColumn(TABLE, CURTAIN, "speed", 2);
        screen.findViewById(R.id.device_curtain_advanced_motor_direction_anticlockwise).performClick();
        rig.waitColumn(TABLE, CURTAIN, "direction", 1);
        screen.findViewById(R.id.device_curtain_advanced_touch_mode_enable).performClick();
        rig.waitColumn(TABLE, CURTAIN, "touch", 1);
        screen.findViewById(R.id.device_curtain_advanced_cascading_enable).performClick();
        rig.waitColumn(TABLE, CURTAIN, "cascading", 1);
    }

    @Test
    public void curtainSettingsReachARemoteCurtainThroughTheRelay() throws Exception {
        // The relay is stopped in finally, so a failed wait does not leave it running into the
        // next test.
        CloudRelay relay = rig.remote(TABLE, CURTAIN);
        try {
            // The answers come back relayed over TCP, and the screen stores them itself.
            DeviceCurtainAdvancedActivity screen = openSettings();
            screen.findViewById(R.id.device_curtain_advanced_motor_speed_medium).performClick();
            DeviceRig.waitFor("the relayed speed", () -> rig.column(TABLE, CURTAIN, "speed") == 1);
            screen.findViewById(R.id.device_curtain_advanced_touch_mode_enable).performClick();
            DeviceRig.waitFor("the relayed touch mode", () -> rig.column(TABLE, CURTAIN, "touch") == 1);
            // The radio is still checked once the relayed answer has been stored.
            assertTrue(((RadioButton) screen.findViewById(R.id.device_curtain_advanced_touch_mode_enable)).isChecked());
        } finally {
            relay.stop();
        }
    }
}
