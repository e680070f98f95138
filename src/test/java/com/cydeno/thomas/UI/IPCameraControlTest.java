/*
 * Opens the two camera control screens and the basic settings screen under Robolectric and checks
 * that video reaches each screen and that time sync sends the phone's zone to the camera. setUp
 * writes both camera rows to the app database and sets account type 0. It also creates
 * TCPBindService, WansViewService and WansViewNeyeService and registers their binders, so the
 * screens' bindService calls reach these instances. Each player test opens its screen through open
 * with the camera's MAC. The Neye test then follows the intent its screen starts into basic
 * settings. The time-sync test stores a third camera and builds basic settings directly.
 */
package com.cydeno.thomas.UI;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.TimeZone;

import com.cydeno.smarteye.WansView.TouchedView;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.WansViewNeyeService;
import com.cydeno.thomas.Service.WansViewService;
import com.cydeno.thomas.TCP.TCPBindService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import glnk.media.AView;
import standin.Cameras;

/** The camera control screens (type 8) play their camera from the camera stand-in (stubs/cameras.json). */
@RunWith(RobolectricTestRunner.class)
public class IPCameraControlTest {

    private static final String WANSVIEW_MAC = "00:00:00:00:00:0E";
    private static final String NEYE_MAC = "00:00:00:00:00:1E";
    /**
     * The did the Neye row is stored with; the basic settings intent must carry this same value.
     */
    private static final String NEYE_DID = "0000001E";

    private Application app;

    @Before
    public void setUp() {
        // Account type 0 is written before any screen reads it.
        app = RuntimeEnvironment.getApplication();
        new SystemManager(app).setSharedAccountType(0);
        Database database = new Database(app);
        database.open();
        // The two rows share address, login and most other fields; they differ in name, MAC, did
        // and the third argument, which is 1 for the WansView camera and 2 for the Neye one.
        database.insertDeviceIPCameraData("Camera_000E", 8, 1, 0, WANSVIEW_MAC, "127.0.0.2", 0, "0000000E", "admin", "123456", 1, 0, 0, 235, "", "", "1.0.0", 0, "");
        database.insertDeviceIPCameraData("IPCamera_001E", 8, 2, 0, NEYE_MAC, "127.0.0.2", 0, NEYE_DID, "admin", "123456", 1, 0, 0, 235, "", "", "1.0.0", 0, "");
        database.close();
        // Registered before any screen opens, so binds made during setup are answered.
        serveBinding(TCPBindService.class);
        serveBinding(WansViewService.class);
        serveBinding(WansViewNeyeService.class);
    }

    @Test
    public void theWansViewScreenPlaysItsCamera() throws Exception {
        DeviceIPCameraControlActivity screen = open(DeviceIPCameraControlActivity.class, WANSVIEW_MAC);
        TouchedView view = screen.findViewById(R.id.device_ipcamera_control_player_view);
        // Polls until the player view holds a BitmapDrawable, then reads that frame.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // The stand-in camera's frame is its colour (#2E7D32) with a moving white bar.
        Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bottom-right pixel is expected to hold the camera's colour at full alpha, 0xFF over
        // 2E7D32.
        assertEquals(0xFF2E7D32, frame.getPixel(frame.getWidth() - 1, frame.getHeight() - 1));
    }

    @Test
    public void theNeyeScreenPlaysItsCameraAndHandsItsDidToBasicSettings() throws Exception {
        DeviceIPCameraControlNeyeActivity screen = open(DeviceIPCameraControlNeyeActivity.class, NEYE_MAC);
        ViewGroup window = screen.findViewById(R.id.rl_video_window);
        // The video window must hold exactly one child, and that child must draw a full 320 x 180
        // picture; the type check runs once the wait passes.
        waitFor(() -> window.getChildCount() == 1 && drawsAFrame(window.getChildAt(0)));
        assertTrue(window.getChildAt(0) instanceof AView);

        screen.findViewById(R.id.device_ipcamera_control_neye_edit_button_layout).performClick();
        // The edit button opens a popup window, and its basic-setting item starts
        // DeviceBasicSettingActivity for a result; Robolectric records that intent rather than
        // launching the screen.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.device_edit_pop_basic_setting).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceBasicSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(NEYE_DID, settings.getStringExtra("ipcamera_player_did"));

        // With the did, basic settings offer the camera's time sync.
        Activity basic = Robolectric.buildActivity(DeviceBasicSettingActivity.class, settings).setup().get();
        assertEquals(View.VISIBLE, basic.findViewById(R.id.device_basic_time_synchonization_default_layout).getVisibility());
    }

    @Test
    public void timeSyncLogsInWithTheCamerasStoredLoginAndSendsItsZoneInMinutes() throws Exception {
        // A camera whose login is not the factory one.
        Database database = new Database(app);
        database.open();
        // Its password differs from the 123456 that the rows in setUp use.
        database.insertDeviceIPCameraData("IPCamera_002E", 8, 2, 0, "00:00:00:00:00:2E", "127.0.0.2", 0, "0000002E", "admin", "own-pass-2E", 1, 0, 0, 235, "", "", "1.0.0", 0, "");
        database.close();
        // The default zone is saved and restored in finally, because TimeZone.setDefault changes
        // it for the whole JVM and later tests would otherwise run in Brisbane time.
        TimeZone phoneZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Brisbane")); // UTC+10, no daylight saving
        try {
            Intent intent = new Intent(app, DeviceBasicSettingActivity.class);
            intent.putExtra("device_mac", "00:00:00:00:00:2E");
            intent.putExtra("device_type", 8);
            intent.putExtra("device_project", 2);
            intent.putExtra("ipcamera_player_did", "0000002E");
            Activity basic = Robolectric.buildActivity(DeviceBasicSettingActivity.class, intent).setup().get();
            // Tapping the time-sync row shows a confirm dialog, and its OK button starts the sync;
            // success is judged by the toast text.
            basic.findViewById(R.id.device_basic_time_synchonization_default_layout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
            String synced = app.getString(R.string.device_ipcamera_time_synchronization_success);
            waitFor(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
            // UTC+10 is expected on the camera as 10 × 60 = 600 minutes.
            assertEquals(600, Cameras.find("0000002E", true).zone());
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    /**
     * Sets only the name and MAC extras; the same class is both the Intent target and the
     * controller type.
     */
    private <T extends Activity> T open(Class<T> screen, String mac) {
        Intent intent = new Intent(app, screen);
        intent.putExtra("device_name", "camera");
        intent.putExtra("device_mac", mac);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void serveBinding(Class<? extends Service> type) {
        // setupService runs the service's create step; its binder is then registered for an Intent
        // equal to the one built below, so binding with that class reaches this instance.
        Service service = Robolectric.setupService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /**
     * Whether the view draws a picture over its whole area (320 x 180). Robolectric's canvas keeps
     * no pixels here (native graphics has no Linux Arm build), so this reads the canvas's record.
     */
    private static boolean drawsAFrame(View view) {
        // Exact measure specs and a layout give the view its 320 x 180 size; without them it would
        // be 0 x 0 and its drawing could not match the expected bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 180);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Matches the text Robolectric's shadow canvas records for a bitmap drawn at the origin
        // over the whole area.
        return shadowOf(canvas).getDescription().contains("at (0,0) with height=180 and width=320");
    }

}
