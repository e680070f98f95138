/*
 * Exercises start-up, sign-in and the main screen against loopback servers that setUp starts fresh
 * for every test, with the app's two services created for real and registered for binding. Tests
 * either drive the login screen through signIn, or skip it with storeSession, which writes the
 * session preferences directly, and startMain then waits until the home list holds four rows.
 * Results are read from SystemManager's shared preferences, from Robolectric's latest dialog,
 * popup or toast, from adapter rows taken as HashMaps, and from the cloud server through
 * cloudRequest. Asynchronous outcomes are polled with DeviceRig.waitFor, and tearDown drains
 * queued AsyncTask work before destroying the services and stopping the servers.
 */
package com.cydeno.thomas.UI;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydeno.thomas.HTTP.HTTPDefine;
import com.cydeno.thomas.HTTP.JSONParser;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.CheckNetworkService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.CloudHttpServer;
import standin.CloudRelay;
import standin.DeviceSimulator;

/** The program's start against the stand-ins: sign-in, the main screen's gate, its tabs, notices. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;
	private SystemManager sysManager;
	private DeviceSimulator devices;
	private CloudRelay relay;
	private CloudHttpServer cloud;
	private String relayaddress;
	/**
	 * Holds every service controller created in setUp, so that tearDown can destroy each one.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sysManager = new SystemManager(app);
		devices = new DeviceSimulator("stubs/devices.json");
		devices.start("127.0.0.2");
		relay = new CloudRelay(devices);
		relayaddress = "127.0.0.1:" + relay.start(0);
		cloud = new CloudHttpServer(new File("stubs"));
		cloud.setRelayAddress(relayaddress);
		cloud.setDevices(devices);
		cloud.start(0);
		// Matches the simulator's bind address, so the app's LAN traffic reaches the simulator.
		sysManager.setSharedLanBroadcastIp("127.0.0.2");
		// Android's service manager: bindService hands out the real services' binders.
		ServiceController<TCPBindService> tcp = Robolectric.buildService(TCPBindService.class).create();
		ServiceController<CheckNetworkService> check = Robolectric.buildService(CheckNetworkService.class).create();
		// Both controllers are kept so that tearDown can destroy them.
		services.add(tcp);
		services.add(check);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPBindService.class),
				new ComponentName(app, TCPBindService.class), tcp.get().onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CheckNetworkService.class),
				new ComponentName(app, CheckNetworkService.class), check.get().onBind(null));
	}

	@After
	public void tearDown() throws Exception {
		// Lets the requests still queued (and the ones their callbacks queue) finish first.
		for (int i = 0; i < 3; i++) {
			// Each round queues a countdown behind the tasks already waiting on the serial
			// executor, so the latch reaches zero only once those tasks have run. Three rounds
			// cover tasks queued by earlier tasks' callbacks.
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			waitFor(() -> done.getCount() == 0);
		}
		// Services go down before the servers they talk to.
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		cloud.stop();
		relay.stop();
		devices.stop();
	}

	/** One script of the cloud stand-in, called as the server's other clients would. */
	private JSONObject cloudRequest(String script, String... keyvalues) {
		// keyvalues are read in pairs, so an odd count throws at keyvalues[i + 1]. For example,
		// ("account", "user1", "mac", "A0:00:00:00:00:0A") posts security_code, account=user1 and
		// mac=A0:00:00:00:00:0A to the named script.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
		for (int i = 0; i < keyvalues.length; i += 2) {
			params.add(new BasicNameValuePair(keyvalues[i], keyvalues[i + 1]));
		}
		return new JSONParser().makeHttpRequest(HTTPDefine.GetPhpUrl(cloud.getDomain(), script), "POST", params);
	}

	private UserLoginActivity signIn(String account, String password) {
		// Built without a start intent; the click only begins sign-in, so callers must wait for
		// its outcome.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_account_edit)).setText(account);
		((EditText) login.findViewById(R.id.user_login_password_edit)).setText(password);
		((EditText) login.findViewById(R.id.user_login_server_edit)).setText(cloud.getDomain());
		login.findViewById(R.id.user_login_btn).performClick();
		return login;
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown or the latest one is hidden; otherwise it reads
		// the message view of the custom dialog layout.
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(R.id.custom_dialog_message_text)).getText().toString();
	}

	private static Class<?> startedClass(Activity activity) throws ClassNotFoundException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the following start, or null when there is none.
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	/**
	 * Writes the session that signing in as user1 leaves behind: account type 0 and an empty
	 * master account. Compare user2 in the sign-in test, which gets type 1 and master user1.
	 */
	private void storeSession() {
		sysManager.setSharedCurrentAccount("user1");
		sysManager.setSharedAccountType(0);
		sysManager.setSharedMasterAccount("");
		sysManager.setSharedCurrentServerDomain(cloud.getDomain());
		sysManager.setSharedCurrentServerIp(relayaddress);
	}

	private MainActivity startMain() throws Exception {
		storeSession();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Four is the number of rows user1's home list shows, so the screen's data has arrived
		// once the adapter holds them.
		waitFor(() -> homeList(main).getAdapter() != null && homeList(main).getAdapter().getCount() == 4);
		return main;
	}

	private static ListView homeList(Activity main) {
		return (ListView) main.findViewById(R.id.main_home_active_device_list);
	}

	private static List<String> rows(ListAdapter adapter, String namekey, String numberkey) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is a HashMap, and a missing key prints as "null". With namekey
			// ItemName and numberkey ItemNumber, a row gives "Switch=4"; a null numberkey gives
			// the name alone.
			HashMap<?, ?> row = (HashMap<?, ?>) adapter.getItem(i);
			rows.add(row.get(namekey) + (numberkey == null ? "" : "=" + row.get(numberkey)));
		}
		return rows;
	}

	@Test
	public void signInStoresTheSessionAndTheLauncherThenOpensTheMainScreen() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity goes to the login screen and finishes itself.
		assertEquals(UserLoginActivity.class, startedClass(start));
		assertTrue(start.isFinishing());

		final UserLoginActivity login = signIn("user2", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class, startedClass(login));
		assertEquals("user2", sysManager.getSharedCurrentAccount());
		assertEquals(1, sysManager.getSharedAccountType());
		// A sign-in as user2 records it as type 1 under master account user1.
		assertEquals("user1", sysManager.getSharedMasterAccount());
		assertEquals(cloud.getDomain(), sysManager.getSharedCurrentServerDomain());
		assertEquals(relayaddress, sysManager.getSharedCurrentServerIp());

		// Once login_mode is 1, StartActivity skips the login screen and opens MainActivity
		// directly.
		sysManager.setSharedPreferences("user_personal", "login_mode", 1);
		assertEquals(MainActivity.class, startedClass(Robolectric.buildActivity(StartActivity.class).setup().get()));
	}

	@Test
	public void signInIsRefusedForAnEmptyFieldOrAWrongPassword() throws Exception {
		UserLoginActivity login = signIn("user1", "");
		// An empty password is refused without a server round trip, so the dialog is checked at
		// once.
		assertEquals(app.getString(R.string.start_user_login_dialog_empty_field), dialogMessage());

		login = signIn("user1", "wrong");
		// A wrong password needs the server's answer, so the refusal dialog is polled for.
		waitFor(() -> app.getString(R.string.start_user_login_dialog_refused).equals(dialogMessage()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused sign-in stores no account.
		assertNull(sysManager.getSharedCurrentAccount());
	}

	@Test
	public void waitingPopupClosesOnlyOnceDevicesPlacesAndTheRelayRegistrationHaveArrived() throws Exception {
		storeSession();
		// A bare server socket takes the relay's place, so the test decides when the registration
		// reply arrives. The 5-second timeout makes accept fail rather than hang.
		try (ServerSocket fakerelay = new ServerSocket(0)) {
			fakerelay.setSoTimeout(5000);
			sysManager.setSharedCurrentServerIp("127.0.0.1:" + fakerelay.getLocalPort());
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			controller.windowFocusChanged(true);
			final PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// Blocks until the app opens its relay connection.
			try (Socket client = fakerelay.accept()) {
				// Devices and places are stored, yet the popup waits for the registration.
				waitFor(() -> sysManager.getIntSharedPreferences("user_personal", "new_message") == 1);
				ShadowLooper.idleMainLooper();
				assertTrue(popup.isShowing());

				// Sending this package over the accepted connection is what lets the popup close.
				client.getOutputStream().write(TCPPackageParse.buildPackage(2, new byte[] {1}));
				waitFor(() -> !popup.isShowing());
				// Closing the popup leaves all four home rows and the unread-notice badge showing.
				assertEquals(4, homeList(controller.get()).getCount());
				assertEquals(View.VISIBLE, controller.get().findViewById(R.id.main_system_notice_update_label).getVisibility());
			}
		}
	}

	@Test
	public void leavingBeforeTheServicesConnectClosesTheMainScreen() throws Exception {
		storeSession();
		// Destroyed straight after create, before the bound services can connect; the test passes
		// as long as no exception is thrown.
		Robolectric.buildActivity(MainActivity.class).create().destroy();
	}

	@Test
	public void homeListAndTheTabsShowTheAccountsDevicesPlacesAndAccount() throws Exception {
		MainActivity main = startMain();
		assertEquals("[Door_0003, Light_0008, Plug_0009, Switch_000A]",
				rows(homeList(main).getAdapter(), "name", null).toString());

		main.findViewById(R.id.main_tab_bar_device).performClick();
		ShadowLooper.idleMainLooper();
		ListView devicetypes = (ListView) main.findViewById(R.id.main_device_type_list_view);
		// Counts per device type for user1; Switch=4 is the count the refresh test later sees
		// drop.
		assertEquals("[Gateway=2, Door=3, Window=1, Curtain=1, Light=1, Plug=1, Switch=4, IP camera=1, Sensor=5]",
				rows(devicetypes.getAdapter(), "ItemName", "ItemNumber").toString());

		main.findViewById(R.id.main_tab_bar_place).performClick();
		ShadowLooper.idleMainLooper();
		ListView places = (ListView) main.findViewById(R.id.main_place_type_list_view);
		// Living room=10 is the number the refresh test later sees fall to 8.
		assertEquals("[Living room=10, Courtyard=9]", rows(places.getAdapter(), "name", "number").toString());

		main.findViewById(R.id.main_tab_bar_setting).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("user1", ((TextView) main.findViewById(R.id.main_personal_center_user_information_account)).getText().toString());
		assertEquals(app.getString(R.string.main_personal_center_type_master_account),
				((TextView) main.findViewById(R.id.main_personal_center_user_information_account_type)).getText().toString());
	}

	@Test
	public void pullToRefreshReloadsEachTabFromTheServer() throws Exception {
		final MainActivity main = startMain();
		// The device is deleted on the server only; the refresh is called directly on the fragment
		// now showing in the content container.
		cloudRequest("delete_device.php", "account", "user1", "mac", "A0:00:00:00:00:0A");
		((MainHomeFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_content)).onRefresh();
		// The home list drops from four rows to three.
		waitFor(() -> homeList(main).getCount() == 3);

		main.findViewById(R.id.main_tab_bar_device).performClick();
		ShadowLooper.idleMainLooper();
		cloudRequest("delete_device.php", "account", "user1", "mac", "A0:00:00:00:00:0B");
		((MainDeviceFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_content)).onRefresh();
		final ListView devicetypes = (ListView) main.findViewById(R.id.main_device_type_list_view);
		// Switch drops from 4 to 2, reflecting both server-side deletions.
		waitFor(() -> rows(devicetypes.getAdapter(), "ItemName", "ItemNumber").contains("Switch=2"));

		main.findViewById(R.id.main_tab_bar_place).performClick();
		ShadowLooper.idleMainLooper();
		// Adds a third place named Garage on the server before the place tab refreshes.
		cloudRequest("update_place_data.php", "account", "user1", "place_type", "3", "place_name", "Garage",
				"place_image", "place_garage", "description", "");
		((MainPlaceFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_content)).onRefresh();
		final ListView places = (ListView) main.findViewById(R.id.main_place_type_list_view);
		waitFor(() -> places.getAdapter().getCount() == 3);
		// Living room falls from 10 to 8 with the two deleted devices, and the new Garage holds 0.
		assertEquals("[Living room=8, Courtyard=9, Garage=0]", rows(places.getAdapter(), "name", "number").toString());
	}

	@Test
	public void openingAnUnreadNoticeMarksItReadOnTheServerAndLowersTheBadge() throws Exception {
		MainActivity main = startMain();
		View badge = main.findViewById(R.id.main_system_notice_update_label);
		// The gate may open before the notices arrive; coming back from the notice screen recomputes the badge.
		waitFor(() -> sysManager.getIntSharedPreferences("user_personal", "new_message") > 0);
		main.findViewById(R.id.main_system_notice_btn).performClick();
		Intent noticeintent = shadowOf(main).getNextStartedActivity();
		// Feeding back a cancelled result makes MainActivity recompute the badge, which stays
		// visible while a notice is unread.
		shadowOf(main).receiveResult(noticeintent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, badge.getVisibility());
		MainSystemNoticeActivity notice = Robolectric.buildActivity(MainSystemNoticeActivity.class, noticeintent).setup().get();
		ListView list = (ListView) notice.findViewById(R.id.main_system_notice_list);
		// Two notices are listed; the first one's header is tapped below.
		assertEquals("[A0:00:00:00:00:15, 1.1.0]", rows(list.getAdapter(), "parameter1", null).toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_system_notice_list_header).performClick();
		// The unread count reaches 0 after one tap, so it stood at 1 before.
		waitFor(() -> sysManager.getIntSharedPreferences("user_personal", "new_message") == 0);
		// The opened notice no longer shows as unread, so a second tap does not report it again.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_system_notice_list_unread).getVisibility());
		JSONObject server = cloudRequest("get_system_message.php", "account", "user1");
		// The server now reports the first message with status 1.
		assertEquals(1, server.getJSONArray("message").getJSONObject(0).getInt("message_status"));

		notice.findViewById(R.id.main_system_notice_back).performClick();
		assertTrue(notice.isFinishing());
		// A second result after the notice screen closes hides the badge, since nothing is unread
		// now.
		shadowOf(main).receiveResult(noticeintent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void backTwiceQuits() throws Exception {
		MainActivity main = startMain();
		// The first back press only shows the press-again toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.main_activity_press_again_message), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second back press finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
