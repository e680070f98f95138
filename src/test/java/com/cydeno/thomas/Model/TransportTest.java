/*
 * Tests the app's device transports: LAN UDP commands, commands relayed over TCP through
 * CloudRelay, frame building and parsing, and the LAN status monitor. setUp starts a
 * DeviceSimulator loaded from stubs/devices.json on a loopback address and stores that address as
 * the shared LAN broadcast address, so UDP frames from the app reach the simulator. Command
 * results come back through listener into replies and events. Tests then compare the simulator's
 * state, the device rows read with readColumn and the broadcasts recorded by Robolectric.
 */
package com.cydeno.thomas.Model;

import static com.cydeno.thomas.UI.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Service.CheckNetworkService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.CloudRelay;
import standin.DeviceSimulator;

/** The app's transports against the device and relay stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	/**
	 * MACs used both for the rows inserted here and for lookups in the simulator with
	 * devices.find.
	 */
	private static final String SWITCH_MAC = "A0:00:00:00:00:0A";
	private static final String WATER_MAC = "A0:00:00:00:00:15";

	private Application app;
	private DeviceSimulator devices;
	/**
	 * Replies are both added and counted while holding this list's lock.
	 */
	private final List<UDPPackageParse> replies = new ArrayList<>();
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		devices = new DeviceSimulator("stubs/devices.json");
		devices.start("127.0.0.2");
		new SystemManager(app).setSharedLanBroadcastIp("127.0.0.2");
	}

	@After
	public void tearDown() {
		devices.stop();
	}

	private final SendControlCommandListener listener = new SendControlCommandListener() {
		@Override
		public void SendCommandSuccess(UDPPackageParse reply) {
			synchronized (replies) {
				replies.add(reply);
			}
		}

		@Override
		public void SendCommandTimeout() {
			events.add("timeout");
		}

		@Override
		public void SendRemoteCommand() {
			events.add("remote");
		}
	};

	/**
	 * The LAN test passes the simulator's address with online 1. The relay test passes an empty IP
	 * with online 2, and that row makes SendControlCommand report SendRemoteCommand.
	 */
	private void insertSwitch(String ip, int online) {
		Database database = new Database(app);
		database.open();
		database.insertDeviceSwitchData("Switch_000A", 7, 1, 1, SWITCH_MAC, ip, 0, 2, 0, 0, 0, 0, 0, online,
				1, 1, "", -50, "", "home-wifi", "1.0.0", 100, "2026-12-01 10:00:00");
		database.close();
	}

	/**
	 * Returns -1 when no row matches, which keeps "no row" apart from a stored 0.
	 */
	private int readColumn(String table, String column, String mac) {
		Database database = new Database(app);
		database.open();
		Cursor cursor = database.queryData(table, column, "mac", mac);
		int value = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		database.close();
		return value;
	}

	/**
	 * Loops over a copy, so broadcasts recorded while the loop runs don't disturb it.
	 */
	private boolean broadcastSent(String action) {
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void switchChannelTurnedOnAndOffOverTheLanUpdatesTheRowFromTheReplies() throws Exception {
		insertSwitch("127.0.0.2", 1);
		// With no TCPBindService passed, the command goes over the LAN only.
		SendControlCommand sendcommand = new SendControlCommand(app, 7, 1, SWITCH_MAC, null);
		sendcommand.setSendControlCommandListener(listener);

		// On and at once off again, back to back: the device ends off, each command with its answer.
		sendcommand.startSendControlCommand(513, new byte[] {2, 1}, 3);
		sendcommand.startSendControlCommand(512, new byte[] {2, 1}, 3);

		// Two replies, one per command, in the order sent: 513 and then 512.
		waitFor(() -> { synchronized (replies) { return replies.size() == 2; } });
		assertEquals(513, replies.get(0).getCommand());
		assertEquals(512, replies.get(1).getCommand());
		// The simulator ends with status1 at 0, and both status columns in the local row are 0
		// too.
		assertEquals(0, DeviceSimulator.get(devices.find(SWITCH_MAC), "status1"));
		assertEquals(0, readColumn("switch_control_device", "status1", SWITCH_MAC));
		assertEquals(0, readColumn("switch_control_device", "status2", SWITCH_MAC));
		// Applying the replies also sends this broadcast.
		assertTrue(broadcastSent("udp_monitor_receive_control_status"));
	}

	@Test
	public void remoteDeviceIsSwitchedThroughTheCloudRelay() throws Exception {
		CloudRelay relay = new CloudRelay(devices);
		SystemManager sysManager = new SystemManager(app);
		// start(0) returns the port the relay bound, which is joined to the loopback host to form
		// the server IP.
		sysManager.setSharedCurrentServerIp("127.0.0.1:" + relay.start(0));
		sysManager.setSharedCurrentAccount("user1");
		// Only create() is run on the service; the TCP client is started by hand below and stopped
		// in finally.
		ServiceController<TCPBindService> controller = Robolectric.buildService(TCPBindService.class).create();
		TCPBindService service = controller.get();
		final List<TCPPackageParse> received = new ArrayList<>();
		service.setTCPServiceListener(new TCPServiceListener() {
			@Override
			public void TCPReceiveData(TCPPackageParse tcpparse) {
				received.add(tcpparse);
			}

			@Override
			public void TCPReceiveTimeout() {
			}
		});
		try {
			service.startTCPClient();
			waitFor(() -> !received.isEmpty());
			// A packet with command 2 arrives right after connecting, before any command is sent.
			assertEquals(2, received.get(0).getCommand());

			insertSwitch("", 2);
			SendControlCommand sendcommand = new SendControlCommand(app, 7, 1, SWITCH_MAC, service);
			sendcommand.setSendControlCommandListener(listener);
			sendcommand.startSendControlCommand(513, new byte[] {2, 2}, 3);
			// Checked straight after the call with no waiting, so SendRemoteCommand runs during
			// startSendControlCommand.
			assertEquals("remote", events.get(0));

			waitFor(() -> received.size() > 1);
			TCPPackageParse answer = received.get(1);
			// The relay's answer uses command 6 and carries a payload that parses as a UDP frame
			// with command 0x2100.
			assertEquals(6, answer.getCommand());
			assertTrue(answer.getDatalength() > 1);
			assertEquals(0x2100, answer.getUDPPackageData().getCommand());
			// what the switch screen does with a relayed status
			assertTrue(new ReceiveDataManager(app).updateAllStatusToDatabase(null, answer.getUDPPackageData()));
			assertEquals(1, readColumn("switch_control_device", "status2", SWITCH_MAC));
			assertEquals(2, readColumn("switch_control_device", "online", SWITCH_MAC));
		} finally {
			service.stopTCPClient();
			controller.destroy();
			relay.stop();
		}
	}

	@Test
	public void framesRoundTripAndBadFramesAreRefused() {
		byte[] mac = DataManager.stringMacToByte(SWITCH_MAC);
		// Device type 7 and pack type 1 come back from the parser as pack type 1 and device type
		// bytes {1, 7}.
		byte[] frame = new UDPPackageBinder(app, 7, 1, mac, 0x0302, new byte[] {0x01, 0x2C}).getPackage();
		byte[] buffer = new byte[1024];
		// The frame is copied into a zero-filled 1024-byte buffer, and that buffer is what gets
		// parsed.
		System.arraycopy(frame, 0, buffer, 0, frame.length);

		UDPPackageParse parse = new UDPPackageParse(buffer);
		assertFalse(parse.isBadPackage());
		assertEquals(0x0302, parse.getCommand());
		assertEquals(1, parse.getPackType());
		assertArrayEquals(new byte[] {1, 7}, parse.getDeviceType());
		assertArrayEquals(mac, parse.getDestMac());
		assertEquals(2, parse.getDataLength());
		assertArrayEquals(new byte[] {0x01, 0x2C}, parse.getPackageData());

		// Each corruption is applied to its own clone, so every bad-frame check changes exactly
		// one thing.
		byte[] changed = buffer.clone();
		changed[22] ^= 0x10; // a data byte: the checksum no longer matches
		assertTrue(new UDPPackageParse(changed).isBadPackage());
		byte[] header = buffer.clone();
		// Clearing the first byte alone is enough for the parser to refuse the frame.
		header[0] = 0;
		assertTrue(new UDPPackageParse(header).isBadPackage());
		byte[] longer = buffer.clone();
		longer[19] = 0x04; // 1026 data bytes cannot fit the 1024-byte buffer
		assertTrue(new UDPPackageParse(longer).isBadPackage());
		// An all-zero buffer is refused as well.
		assertTrue(new UDPPackageParse(new byte[1024]).isBadPackage());

		// The same frame wrapped in a TCP package with command 6, the command the relay answer
		// used. Flipping the last byte of the wrapper makes it bad.
		byte[] tcpframe = TCPPackageParse.buildPackage(6, frame);
		assertEquals(0x0302, new TCPPackageParse(tcpframe).getUDPPackageData().getCommand());
		tcpframe[tcpframe.length - 1] ^= 1;
		assertTrue(new TCPPackageParse(tcpframe).isBadPackage());
	}

	@Test
	public void statusReportPushedToTheLanMonitorUpdatesTheRowAndIsBroadcast() throws Exception {
		Database database = new Database(app);
		database.open();
		database.insertWaterSensorData("WaterSensor_0015", 33, 5, 1, WATER_MAC, "", 0, 90, 0, 0, 2, 1, 1, "",
				-50, "", "home-wifi", "1.0.0", 100, "2026-12-01 10:00:00");
		database.close();
		ServiceController<CheckNetworkService> controller = Robolectric.buildService(CheckNetworkService.class).create();
		// Starts the service's LAN monitor, which picks up reports the simulator pushes.
		controller.get().startCheckNetwork();
		try {
			devices.setState(WATER_MAC, "status", 1);
			devices.setState(WATER_MAC, "battery_energy", 40);
			// the monitor's socket may still be binding: push until the row changes
			waitFor(() -> {
				devices.pushStatusReport(WATER_MAC);
				return readColumn("water_sensor_device", "status", WATER_MAC) == 1;
			});
			assertEquals(40, readColumn("water_sensor_device", "battery_energy", WATER_MAC));
			// Besides status and battery_energy, the report leaves the row's online column at 3.
			assertEquals(3, readColumn("water_sensor_device", "online", WATER_MAC));
			assertTrue(broadcastSent("udp_monitor_receive_control_status"));
		} finally {
			controller.destroy();
		}
	}
}
