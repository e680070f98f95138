package com.cydeno.thomas.UI;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDefine;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetAllSubordinate;
import com.cydeno.thomas.HTTP.HTTPGetUpdateInformation;
import com.cydeno.thomas.HTTP.HTTPGetUserData;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetAllSubAccountListener;
import com.cydeno.thomas.Interface.HTTPGetUpdateInformationListener;
import com.cydeno.thomas.Interface.HTTPGetUserDataListener;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudHttpServer;
import standin.DeviceSimulator;

/**
 * The settings tab's screens against the cloud stand-in (and the device simulator for the
 * firmware upgrade), with the account's data fetched first as MainActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {
    /**
     * The one application context shared by SystemManager, Database, the HTTP helpers and the
     * activities.
     */
    private Application app;
    private CloudHttpServer cloud;
    /**
     * Success tags are removed once they are seen; failure tags stay in the list and never satisfy
     * a wait.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = new CloudHttpServer(new File("stubs"));
        cloud.start(0);
        SystemManager sysManager = new SystemManager(app);
        sysManager.setSharedCurrentServerDomain(cloud.getDomain());
        sysManager.setSharedCurrentAccount("user1");
        sysManager.setSharedAccountType(0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Blocks until the user data request succeeds. It is also called repeatedly inside the
     * push-switch wait, which works because each call removes its own "user" tag.
     */
    private void fetchUserData() throws Exception {
        HTTPGetUserData user = new HTTPGetUserData(app);
        user.setHTTPGetUserDataListener(new HTTPGetUserDataListener() {
            public void onHttpGetUserDataSuccess() { calls.add("user"); }
            public void onHttpGetUserDataFailed() { calls.add("user failed"); }
        });
        user.startHTTPGetUserData();
        waitFor(() -> calls.remove("user"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message_text)).getText().toString();
    }

    @Test
    public void accountDataIsShownAndLogoutReturns7() throws Exception {
        fetchUserData();
        PersonalAccountManageActivity account = Robolectric.buildActivity(PersonalAccountManageActivity.class).setup().get();
        // Each label is a prefix followed by a value from the user data fetched above.
        assertEquals("Name: User One", text(account, R.id.personal_account_manage_name));
        assertEquals("Account: user1", text(account, R.id.personal_account_manage_account));
        assertEquals("Email: user1@example.com", text(account, R.id.personal_account_manage_email));

        account.findViewById(R.id.personal_account_manage_logout_btn).performClick();
        // Logging out needs the dialog's OK press; after it the activity is finishing with result
        // code 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();

        assertTrue(account.isFinishing());
        assertEquals(7, shadowOf(account).getResultCode());
    }

    @Test
    public void pickedProfilePhotoIsSavedWhereTheSettingsTabReadsItUploadedAndReturns8() throws Exception {
        // User data is not fetched here; the photo's save path and upload path use only the
        // account stored in setUp.
        PersonalAccountManageActivity account = Robolectric.buildActivity(PersonalAccountManageActivity.class).setup().get();
        account.findViewById(R.id.personal_account_manage_photo).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        // The picker is wrapped in a chooser intent, so its GET_CONTENT action is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picture = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Delivering the picked picture is enough for the activity to set result code 8 and write
        // the local file, without any further click.
        assertEquals(8, shadowOf(account).getResultCode());
        File saved = new File(PhoneBase.getSDCardPath() + "/yet/images/user1", "profile_photo.jpg");
        assertTrue(saved.exists());
        URL url = new URL(HTTPDefine.GetPhpUrl(cloud.getDomain(), "images/user1/profile_photo.jpg"));
        // The upload does not block, so the test polls with a fresh connection on each attempt
        // until the server answers 200.
        waitFor(() -> ((HttpURLConnection) url.openConnection()).getResponseCode() == 200);
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The server's bytes must match the saved local file exactly, not the originally
            // picked picture.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), body.toByteArray());
        }
    }

    @Test
    public void subAccountsAreListedWithTheirValidDates() throws Exception {
        HTTPGetAllSubordinate subordinate = new HTTPGetAllSubordinate(app);
        subordinate.setHTTPGetAllSubAccountListener(new HTTPGetAllSubAccountListener() {
            // This listener has only a finish callback, so the wait shows just that the request
            // ended; the list assertions below show that it succeeded.
            public void onHttpGetAllSubAccountFinish() { calls.add("subs"); }
        });
        subordinate.startHTTPAllSubordinate();
        waitFor(() -> calls.remove("subs"));

        PersonalSubAccountManageActivity subs = Robolectric.buildActivity(PersonalSubAccountManageActivity.class).setup().get();
        ListView list = subs.findViewById(R.id.personal_sub_account_manage_list_view);
        assertEquals(1, list.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        // The screen joins account and name with two spaces.
        assertEquals("user2  User Two", row.get("account"));
        assertEquals("Valid until 2027-12-31", row.get("valid_date"));
    }

    @Test
    public void pushSwitchesAreKeptOnTheCloudForTheNextSignIn() throws Exception {
        fetchUserData();
        PersonalAdvancedSettingActivity settings = Robolectric.buildActivity(PersonalAdvancedSettingActivity.class).setup().get();
        CheckBox devicepush = settings.findViewById(R.id.personal_advanced_setting_device_push_check);
        CheckBox systempush = settings.findViewById(R.id.personal_advanced_setting_system_push_check);
        // After the fetch, both switches start out checked.
        assertTrue(devicepush.isChecked() && systempush.isChecked());
        devicepush.performClick();
        systempush.performClick();
        settings.finish();

        // A new sign-in takes both switches from the cloud, whatever the phone held.
        SystemManager sysManager = new SystemManager(app);
        // Each attempt first forces both local values to 1 and then re-fetches. Because of that,
        // the condition can only become true when the fetched cloud values are 0, which rules out
        // the phone's own settings passing the check.
        waitFor(() -> {
            sysManager.setSharedUserDevicePush(1);
            sysManager.setSharedUserSystemPush(1);
            fetchUserData();
            return sysManager.getSharedUserDevicePush() == 0 && sysManager.getSharedUserSystemPush() == 0;
        });
        // A new screen is built so that the check box states come from the values just fetched.
        settings = Robolectric.buildActivity(PersonalAdvancedSettingActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.personal_advanced_setting_device_push_check)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.personal_advanced_setting_system_push_check)).isChecked());
    }

    /**
     * Searches the adapter's row maps by their "name" key and gives -1 when no row matches; that
     * -1 is what the check for Switch_000A relies on.
     */
    private int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newerFirmwareIsListedAndADeviceOnTheLanIsUpgraded() throws Exception {
        DeviceSimulator devices = new DeviceSimulator("stubs/devices.json");
        devices.start("127.0.0.2");
        cloud.setDevices(devices);
        try {
            new SystemManager(app).setSharedLanBroadcastIp("127.0.0.2");
            HTTPGetAllDevices all = new HTTPGetAllDevices(app);
            all.setHTTPGetAllDevicesListener(new HTTPGetAllDevicesListener() {
                public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list) { calls.add("devices"); }
                // Unlike the place tests, an empty device list adds its own tag here, so the wait
                // does not take "no devices" as success.
                public void onHttpGetAllDevicesNoDevice() { calls.add("no device"); }
                public void onHttpGetAllDevicesFailed() { calls.add("devices failed"); }
            });
            all.startHTTPGetAllDevices(1);
            waitFor(() -> calls.remove("devices"));
            HTTPGetUpdateInformation versions = new HTTPGetUpdateInformation(app);
            versions.setHTTPGetUpdateInformationListener(new HTTPGetUpdateInformationListener() {
                public void onHttpGetUpdateInformationSuccess(String v, int code, String d) { calls.add("versions"); }
                public void onHttpGetUpdateInformationFailed() { calls.add("versions failed"); }
            });
            versions.startHTTPGetUpdateInformation(10);
            waitFor(() -> calls.remove("versions"));

            // Known only through the cloud (online 2): refused, as on the device's own screen.
            PersonalFirmwareUpgradeActivity upgrade = Robolectric.buildActivity(PersonalFirmwareUpgradeActivity.class).setup().get();
            ListView list = upgrade.findViewById(R.id.personal_firmware_upgrade_list_view);
            assertTrue(rowOf(list, "Switch_000B") >= 0);
            assertEquals(-1, rowOf(list, "Switch_000A"));
            // The list's click handler is reached with a position found by name and an id of 0.
            list.performItemClick(null, rowOf(list, "Switch_000B"), 0);
            assertEquals(upgrade.getString(R.string.device_advanced_upgrade_remote_dialog_message), latestDialogMessage());

            // Found on the LAN (online 3, ip), as the LAN monitor's scan writes it, command 259 goes
            // to it. (The scan itself would also store the version the device reports, "1.0.0" =
            // 100, above the stand-in cloud's newest versions 1 and 2.)
            ContentValues lan = new ContentValues();
            lan.put("online", 3);
            lan.put("ip", "127.0.0.2");
            Database database = new Database(app);
            database.open();
            // Updates the row whose mac matches, setting online to 3 and recording the simulator's
            // address in ip.
            database.updateData("switch_control_device", lan, "mac", "A0:00:00:00:00:0B");
            database.close();
            // The screen is rebuilt so that its list reads the updated row.
            upgrade = Robolectric.buildActivity(PersonalFirmwareUpgradeActivity.class).setup().get();
            list = upgrade.findViewById(R.id.personal_firmware_upgrade_list_view);
            list.performItemClick(null, rowOf(list, "Switch_000B"), 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_btn).performClick();
            String started = upgrade.getString(R.string.personal_firmware_upgrade_started_message);
            // Waits until the latest dialog is showing the started message, because the upgrade
            // reply arrives without blocking the test.
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && started.equals(latestDialogMessage()));
        } finally {
            // The simulator is stopped even when an assertion fails; the cloud server is stopped
            // separately in tearDown.
            devices.stop();
        }
    }

    @Test
    public void manualAndAboutPagesShowTheirTexts() {
        PersonalUserManualActivity manual = Robolectric.buildActivity(PersonalUserManualActivity.class).setup().get();
        assertEquals(manual.getString(R.string.personal_user_manual_text), text(manual, R.id.personal_user_manual_text));
        // The manual text must be the string resource itself, and that text begins with "Home:".
        assertTrue(text(manual, R.id.personal_user_manual_text).startsWith("Home:"));

        PersonalAboutUsActivity about = Robolectric.buildActivity(PersonalAboutUsActivity.class).setup().get();
        assertEquals("Thomas", text(about, R.id.personal_about_us_name));
        // The about page shows the name and a version line in the form "Version 1.0 (1)".
        assertEquals("Version 1.0 (1)", text(about, R.id.personal_about_us_version));
    }
}
