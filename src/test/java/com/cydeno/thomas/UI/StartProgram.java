/*
 * Starts the device simulator, relay and HTTP cloud server on loopback ports, registers the app's
 * two services for binding, then walks the app from StartActivity through sign-in to MainActivity
 * and prints what the home screen holds. Each screen is built from the intent the previous one
 * started, and each hop is found by polling the main looper until that intent appears or ten
 * seconds pass. System.out stays muted for the whole walk; only the saved stream carries the
 * report. At the end, work still queued on AsyncTask's serial executor is drained before the
 * servers stop, in reverse of their start order.
 */
package com.cydeno.thomas.UI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.CheckNetworkService;
import com.cydeno.thomas.TCP.TCPBindService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CloudHttpServer;
import standin.CloudRelay;
import standin.DeviceSimulator;

/**
 * Starts the program (not a test: surefire's default includes pass it over). Run it with
 * `mvn -o -q test -Dtest=StartProgram`. It starts the stand-ins on loopback, launches StartActivity
 * under Robolectric, signs in on the login screen with the stand-in's account user1 / 123456 and
 * prints what the home screen shows once its waiting popup has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		PrintStream out = System.out;
		// Anything the servers or the app print is discarded from here on, so every report line
		// goes through the saved stream instead.
		System.setOut(new PrintStream(OutputStream.nullOutputStream())); // the stand-ins' request log

		DeviceSimulator devices = new DeviceSimulator("stubs/devices.json");
		// The same address is later stored as the app's shared LAN broadcast IP, so the app's LAN
		// traffic reaches this simulator.
		devices.start("127.0.0.2");
		CloudRelay relay = new CloudRelay(devices);
		// Port 0 leaves the choice of port to start, whose returned port completes the relay's
		// address.
		String relayaddress = "127.0.0.1:" + relay.start(0);
		CloudHttpServer cloud = new CloudHttpServer(new File("stubs"));
		cloud.setRelayAddress(relayaddress);
		cloud.setDevices(devices);
		cloud.start(0);

		Application app = RuntimeEnvironment.getApplication();
		// Stored before any activity is built, so it is in place when the app first reads it.
		new SystemManager(app).setSharedLanBroadcastIp("127.0.0.2");
		// Android's service manager: bindService hands out the services' binders.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPBindService.class),
				new ComponentName(app, TCPBindService.class),
				Robolectric.buildService(TCPBindService.class).create().get().onBind(null));
		// Each binder comes from a service instance created here, so bindService from the app
		// connects to a live service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CheckNetworkService.class),
				new ComponentName(app, CheckNetworkService.class),
				Robolectric.buildService(CheckNetworkService.class).create().get().onBind(null));

		// setup runs the whole create-start-resume sequence; the intent StartActivity then started
		// is the one that opens the login screen.
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity login = Robolectric.buildActivity(UserLoginActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.user_login_account_edit)).setText("user1");
		((EditText) login.findViewById(R.id.user_login_password_edit)).setText("123456");
		((EditText) login.findViewById(R.id.user_login_server_edit)).setText(cloud.getDomain());
		// Sign-in finishes asynchronously, so the loop below polls for the next screen.
		login.findViewById(R.id.user_login_btn).performClick();
		Intent main = null;
		// Each pass runs the callbacks posted to the main looper, then sleeps 20 ms so background
		// threads can progress, and stops as soon as the login screen has started another
		// activity.
		for (long end = System.currentTimeMillis() + 10000; main == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			main = shadowOf(login).getNextStartedActivity();
		}
		if (main == null) {
			out.println("Sign-in did not open the main screen.");
			return;
		}

		// MainActivity is built from the exact intent the login screen started, so it gets
		// whatever extras sign-in put there.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		// The waiting popup shows on the first window focus unless the user data is already in.
		controller.windowFocusChanged(true);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Waits at most ten seconds for the popup to close, and returns at once when no popup was
		// shown.
		for (long end = System.currentTimeMillis() + 10000;
				popup != null && popup.isShowing() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		Activity home = controller.get();
		// The suffix marks a run where the ten-second wait ran out with the popup still open.
		out.println("Signed in as " + new SystemManager(app).getSharedCurrentAccount() + " at " + cloud.getDomain()
				+ (popup != null && popup.isShowing() ? " (still waiting for user data)" : ""));
		out.println("Screen: " + ((TextView) home.findViewById(R.id.main_title)).getText());
		ListView list = (ListView) home.findViewById(R.id.main_home_active_device_list);
		// A null adapter prints no rows; getView with a null convertView inflates a fresh row for
		// every index.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			out.println("  " + ((TextView) row.findViewById(R.id.item_device_list_name)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.item_device_list_place)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.item_device_list_status)).getText());
		}
		out.println("Unread notices: " + (home.findViewById(R.id.main_system_notice_update_label).getVisibility()
				== android.view.View.VISIBLE ? "yes" : "no"));

		// Lets the requests still queued (and the ones their callbacks queue) finish before stopping.
		for (int i = 0; i < 3; i++) {
			// The latch is counted down by a task queued behind every task already on the serial
			// executor, so it reaches zero only after those tasks have run.
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// The main looper is idled during the wait so that the callbacks of finished tasks
			// run, and those callbacks may queue further tasks.
			while (!done.await(20, TimeUnit.MILLISECONDS)) {
				ShadowLooper.idleMainLooper();
			}
			// Three rounds leave room for up to three levels of tasks queued by earlier tasks'
			// callbacks.
			ShadowLooper.idleMainLooper();
		}
		// The activity is taken down before the servers stop; the servers stop in reverse of their
		// start order.
		controller.pause().stop().destroy();
		cloud.stop();
		relay.stop();
		devices.stop();
		// Only now does console output reach the real stream again.
		System.setOut(out);
	}
}
