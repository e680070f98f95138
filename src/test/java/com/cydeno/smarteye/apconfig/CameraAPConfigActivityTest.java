/*
 * Drives CameraAPConfigActivity and CameraAddActivity under Robolectric, with Cameras playing the
 * camera side. joinWifi sets the phone's Wi-Fi info before a screen reads it. waitFor pumps the
 * main looper until a check returns a value, because the camera's replies arrive asynchronously.
 * The first test walks the whole AP setup, from the Wi-Fi list to finding the camera on the LAN;
 * the second checks the two warnings shown when the phone is not on the camera's network.
 */
package com.cydeno.smarteye.apconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeno.thomas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Cameras;

/** Camera Wi-Fi setup in AP mode against the camera stand-in of stubs/cameras.json. */
@RunWith(RobolectricTestRunner.class)
public class CameraAPConfigActivityTest {

    /**
     * The camera's id. It appears in the SSID as wificam- plus GID, and the tests expect it back
     * as the gid extra and as the camera's config name.
     */
    private static final String GID = "1234ABCD";

    @Test
    public void wifiListPasswordThenTheCameraIsFoundOnTheLan() throws Exception {
        // The phone is on the camera's own network before the screen starts; the second test shows
        // the next button warns otherwise.
        joinWifi("wificam-" + GID);
        final CameraAPConfigActivity config = Robolectric.buildActivity(CameraAPConfigActivity.class).setup().get();
        config.findViewById(R.id.btn_camera_ip_config_next).performClick();

        // The camera answers the Wi-Fi search with its list, which opens the list dialog.
        ListView list = waitFor(new Callable<ListView>() {
            public ListView call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d == null ? null : (ListView) d.findViewById(R.id.listview);
            }
        });
        // Three networks come back: row 1 reads office-wifi, and row 0, tapped next, is home-wifi.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("office-wifi", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.text_wifiname)).getText().toString());
        // No waitFor follows, so the info dialog is expected to be the latest dialog right after
        // the tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("home-wifi", ((TextView) info.findViewById(R.id.tv_wifi_info_ssid)).getText().toString());
        ((EditText) info.findViewById(R.id.et_wifi_info_password)).setText("home-pass-123");
        info.findViewById(R.id.btn_wifi_info_confirm).performClick();

        // Waits until the screen starts its next activity, after the camera has answered the
        // config request.
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(config).getNextStartedActivity();
            }
        });
        assertEquals(CameraAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GID, next.getStringExtra("gid"));
        assertTrue(config.isFinishing());

        // The camera read the request as it was sent and joined the chosen network.
        Cameras.Camera camera = Cameras.find(GID, true);
        // The bytes the camera received must equal getByte's output for the same gid, SSID and
        // password.
        assertArrayEquals(config.getByte(GID, "home-wifi", "home-pass-123"), camera.lastConfigRequest());
        assertEquals(GID, camera.configName());
        assertEquals("home-wifi", camera.ssid());
        assertEquals("home-pass-123", camera.wifiPassword());

        // CameraAddActivity's search finds it on the LAN: the wait closes and the 30 s timeout is off.
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, next).setup().get();
        add.findViewById(R.id.btn_camera_add_next).performClick();
        final Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        // Returns null while the dialog shows, so waitFor keeps looping until the search closes
        // it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return searching.isShowing() ? null : true;
            }
        });
        // Moving the clock past 30 s would fire the timeout if it were still scheduled, so the
        // missing toast shows it was cancelled.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(ShadowToast.showedToast("超时，未成功添加该设备，请重试..."));
    }

    @Test
    public void noWifiOrAnotherWifiGetsTheWarning() {
        // With no SSID set, the tap must show the empty-SSID message from resources.
        joinWifi(null);
        CameraAPConfigActivity config = Robolectric.buildActivity(CameraAPConfigActivity.class).setup().get();
        config.findViewById(R.id.btn_camera_ip_config_next).performClick();
        assertEquals(config.getString(R.string.ipcamera_smart_config_dialog_wifi_ssid_is_empty), latestMessage());

        // On a network other than the camera's, the second warning text is shown instead.
        joinWifi("home-wifi");
        config.findViewById(R.id.btn_camera_ip_config_next).performClick();
        assertEquals("请将手机连上摄像机wifi", latestMessage());
    }

    /**
     * Fails unless the latest dialog is showing, then returns its message text.
     */
    private static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.custom_dialog_message_text)).getText().toString();
    }

    /** Puts the phone on Wi-Fi network ssid (null: no network). */
    private static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A fresh WifiInfo on each call, so passing null leaves the SSID unset instead of keeping
        // the previous one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper until check gives a value, for up to 10 s. */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        // Deadline of 10000 ms. Each round idles the looper, runs the check and sleeps 20 ms, and
        // the test fails with "timed out" once the deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T value = check.call();
            if (value != null) {
                return value;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
