/*
 * A bound service whose startCheckNetwork starts two workers that share the service context: a
 * UDPServer whose listener passes each received frame to handleDeviceData, and a background loop
 * that polls NetworkDetector and broadcasts the result. handleDeviceData folds request echoes onto
 * their report commands. It then picks a ReceiveDataManager update by command and sends a
 * broadcast without extras only when that update reports a change. Search and upgrade frames skip
 * the database and are broadcast whole. getDeviceTable maps a device's type and project to its
 * table name for setAllDevicesOffline, and being public and static it needs no service instance.
 * onDestroy ends both workers.
 */
package com.cydeno.thomas.Service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPServer;
import com.cydeno.thomas.Util.NetworkDetector;

/**
 * Checks the phone's network every 10 s: broadcasts check_network_status_change (network_status =
 * the connection type or -1, num_ = checks in a row without a network) and, without a network,
 * sets every device offline. It also runs the LAN monitor: the UDPServer on port 26259, whose
 * device frames go to ReceiveDataManager and out as the udp_monitor_receive_* broadcasts.
 */
public class CheckNetworkService extends Service {

	/**
	 * Used both as the pause between checks and as the spacing of the status broadcasts, in
	 * milliseconds, so a lost network can be noticed up to 10 s late.
	 */
	private static final int CHECK_NETWORK_INTERVAL = 10000;

	private final CheckNetworkBinderService checkbinder = new CheckNetworkBinderService();
	/**
	 * Guards startCheckNetwork against a second start and ends the check loop; volatile because
	 * the loop reads it on its own thread while onDestroy writes it on the main thread.
	 */
	private volatile boolean checkrunning = false;
	/**
	 * Counts consecutive checks without a connection and is reset to 0 by the first check that
	 * finds one, so three failed checks then a success broadcast num_ as 1, 2, 3, then 0.
	 */
	private int nonetworknum = 0;
	/**
	 * Created only by startCheckNetwork, so it is still null if the service is destroyed before a
	 * start; onDestroy checks for that.
	 */
	private UDPServer udpmonitor;

	public class CheckNetworkBinderService extends Binder {
		public CheckNetworkService getService() {
			return CheckNetworkService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return checkbinder;
	}

	@Override
	public void onDestroy() {
		// Clearing the flag does not interrupt the thread; the loop ends after its current sleep,
		// up to 10 s later, without running another check.
		checkrunning = false;
		if (udpmonitor != null) {
			udpmonitor.stopUDPReceiveData();
		}
		super.onDestroy();
	}

	public void startCheckNetwork() {
		// A second call while running would open a second UDPServer and a second loop; returning
		// here keeps one of each.
		if (checkrunning) {
			return;
		}
		checkrunning = true;
		udpmonitor = new UDPServer(this);
		udpmonitor.setOnUDPReceiveListener(monitorlistener);
		udpmonitor.startUDPReceiveData();
		new Thread(checkNetworkRunnable).start();
	}

	private UDPServer.OnUDPReceiveListener monitorlistener = new UDPServer.OnUDPReceiveListener() {
		@Override
		public void onReceiveSuccess(String ThisIP, int hostport, UDPPackageParse receivedata) {
			// The sender's port is dropped; the update is chosen from the frame alone and stored
			// with the sender's ip.
			handleDeviceData(CheckNetworkService.this, ThisIP, receivedata);
		}

		@Override
		public void onReceiveError() {
			MainDefine.DEBUG_PRINTLN("-->LAN monitor bad package.");
		}

		@Override
		public void onReceiveFailed() {
		}
	};

	private Runnable checkNetworkRunnable = new Runnable() {
		@Override
		public void run() {
			while (checkrunning) {
				// -1 means no connection; any other value is the connection type and goes out
				// unchanged as network_status.
				int networkstatus = NetworkDetector.getConnectedType(CheckNetworkService.this);
				if (networkstatus == -1) {
					nonetworknum++;
					// Runs on each failed check, not only the first; rows already offline are left
					// untouched, so later runs write nothing new.
					setAllDevicesOffline();
				} else {
					nonetworknum = 0;
				}
				Intent intent = new Intent("check_network_status_change");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(getPackageName());
				intent.putExtra("network_status", networkstatus);
				intent.putExtra("num_", nonetworknum);
				// Sent on every check, with or without a network, so receivers hear from the loop
				// every 10 s and not only on changes.
				sendBroadcast(intent);
				try {
					Thread.sleep(CHECK_NETWORK_INTERVAL);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop goes on while checkrunning
					// is true.
					e.printStackTrace();
				}
			}
		}
	};

	private void setAllDevicesOffline() {
		// Opens and closes its own Database on each call, on the loop's thread.
		Database database = new Database(this);
		database.open();
		// Each row is read for type, project, online and mac by column name; a row of type 33 with
		// project 7 maps to no table and is skipped.
		Cursor cursor = database.queryUnionAllDeviceTable();
		while (cursor.moveToNext()) {
			String table = getDeviceTable(cursor.getInt(cursor.getColumnIndex("type")),
					cursor.getInt(cursor.getColumnIndex("project")));
			// Only rows still marked online are written, matched by mac in the table found for
			// their type and project; for example, type 5 with online 1 updates
			// light_control_device.
			if (table != null && cursor.getInt(cursor.getColumnIndex("online")) != 0) {
				ContentValues values = new ContentValues();
				values.put("online", 0);
				database.updateData(table, values, "mac", cursor.getString(cursor.getColumnIndex("mac")));
			}
		}
		cursor.close();
		database.close();
	}

	/** The device table of a type, and of a project for types 1 and 33; null for none. */
	public static String getDeviceTable(int type, int project) {
		// Type 1 splits on project: 1 gives smart_gateway_device and any other value gives
		// rf_converter_device. Types 2 to 8 ignore project.
		switch (type) {
			case 1: return project == 1 ? "smart_gateway_device" : "rf_converter_device";
			case 2: return "door_control_device";
			case 3: return "window_control_device";
			case 4: return "curtain_control_device";
			case 5: return "light_control_device";
			case 6: return "plug_control_device";
			case 7: return "switch_control_device";
			case 8: return "ipcamera_control_device";
			// Projects of type 33 other than 1 to 5 leave the inner switch and reach the null
			// below, as do unknown types such as 9.
			case 33:
				switch (project) {
					case 1: return "motion_sensor_device";
					case 2: return "door_sensor_device";
					case 3: return "smoke_sensor_device";
					case 4: return "combustible_gas_sensor_device";
					case 5: return "water_sensor_device";
				}
		}
		return null;
	}

	/**
	 * Stores a device frame from the LAN (ip = its sender) and tells the screens. A reply echoes
	 * its request: control commands 0x02NN and the poll 0x0500 carry the status of 0x2100, a
	 * setting 0x03NN the value of its report 0x22NN, 0x0407 the firmware version of 0x2307.
	 */
	public static void handleDeviceData(Context context, String ip, UDPPackageParse parse) {
		// The remapped value picks the case below, while the default log prints the unmapped
		// command read again from parse.
		int command = parse.getCommand();
		// Echoes are folded onto report commands before the switch: 0x0203 and 0x0500 become
		// 0x2100, and 0x0305 becomes 0x2200 | 0x05 = 0x2205, handled as auto-close.
		if ((command >= 0x0200 && command <= 0x02FF) || command == 0x0500) {
			command = 0x2100;
		} else if (command >= 0x0300 && command <= 0x03FF) {
			command = 0x2200 | (command & 0xFF);
		} else if (command == 0x0407) {
			command = 0x2307;
		}
		// Built for every frame, including the two cases that return before touching the database.
		ReceiveDataManager rcvdatamanager = new ReceiveDataManager(context);
		boolean updated;
		String action;
		switch (command) {
			// LAN search replies and upgrade status skip the database: the whole frame goes out
			// with its ip through sendDeviceDataBroadcast.
			case 0x0101:
				sendDeviceDataBroadcast(context, "udp_monitor_receive_lan_search_data", ip, parse);
				return;
			case 0x2160:
				sendDeviceDataBroadcast(context, "udp_monitor_receive_upgrade_status", ip, parse);
				return;
			// The scan answers 0x0102 and 0x0400 use different updates but the same broadcast
			// action.
			case 0x0102:
				updated = rcvdatamanager.updateScanDataToDatabase(ip, parse);
				action = "udp_monitor_receive_scan_information";
				break;
			case 0x0400:
				updated = rcvdatamanager.updateAllInformationToDatabase(ip, parse);
				action = "udp_monitor_receive_scan_information";
				break;
			case 0x2307:
				updated = rcvdatamanager.updateFirmwareVersionToDatabase(ip, parse);
				action = "udp_monitor_receive_report_information";
				break;
			// Each case sets both updated and action, so both are assigned whenever control
			// reaches the check below; a 0x2101 report, for example, updates the status and sends
			// udp_monitor_receive_control_status.
			case 0x2100: updated = rcvdatamanager.updateAllStatusToDatabase(ip, parse); action = "udp_monitor_receive_control_status"; break;
			case 0x2101: updated = rcvdatamanager.updateStatusToDatabase(ip, parse); action = "udp_monitor_receive_control_status"; break;
			case 0x2102: updated = rcvdatamanager.updateBatteryEnergyToDatabase(ip, parse); action = "udp_monitor_receive_control_status"; break;
			case 0x2103: updated = rcvdatamanager.updateWifiRssiToDatabase(ip, parse); action = "udp_monitor_receive_control_status"; break;
			case 0x2104: updated = rcvdatamanager.updateMotorControlStateToDatabase(ip, parse); action = "udp_monitor_receive_control_status"; break;
			case 0x2200: updated = rcvdatamanager.updateSettingToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2201: updated = rcvdatamanager.updateTotalJourneyToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2202: updated = rcvdatamanager.updateCloseDelayToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2205: updated = rcvdatamanager.updateAutoCloseToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2206: updated = rcvdatamanager.updateLockSetToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2208: updated = rcvdatamanager.updateDeviceModeToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2209: updated = rcvdatamanager.updateSetMethodToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2210: updated = rcvdatamanager.updateMotorSpeedToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2211: updated = rcvdatamanager.updateMotorDirectionToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2212: updated = rcvdatamanager.updateMotorTouchModeToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2213: updated = rcvdatamanager.updateLimitSwitchToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2214: updated = rcvdatamanager.updateIrSwitchToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2215: updated = rcvdatamanager.updateSoftStartStopToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2216: updated = rcvdatamanager.updateSoftStartTimeToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2217: updated = rcvdatamanager.updateSoftStopTimeToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2220: updated = rcvdatamanager.updateRGBColorToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2221: updated = rcvdatamanager.updateBrightnessToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2222: updated = rcvdatamanager.updateColorTemperatureToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2223: updated = rcvdatamanager.updateGradualToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2230: updated = rcvdatamanager.updateDeviceCascadingToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2231: updated = rcvdatamanager.updateRfKeyMethodToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2240: updated = rcvdatamanager.updateSecurityAlarmToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2241: updated = rcvdatamanager.updateAlarmDelayToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2270: updated = rcvdatamanager.updateWaterSensorAlarmTypeToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			case 0x2271: updated = rcvdatamanager.updateWaterSensorTriggerModeToDatabase(ip, parse); action = "udp_monitor_receive_setting_status"; break;
			// Commands with no case, such as 0x2203 (the remap of a 0x0303 setting echo), are
			// logged and dropped with no broadcast.
			default:
				MainDefine.DEBUG_PRINTLN("-->LAN monitor command not handled: " + parse.getCommand());
				return;
		}
		// The broadcast carries no extras and is sent only when the update method returns true, so
		// a frame that changed nothing stays silent.
		if (updated) {
			Intent intent = new Intent(action);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * The frame's fields go out as extras under udp_monitor_receive_* keys, with the payload from
	 * getPackageData.
	 */
	private static void sendDeviceDataBroadcast(Context context, String action, String ip, UDPPackageParse parse) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("udp_monitor_receive_ip", ip);
		intent.putExtra("udp_monitor_receive_device_type", parse.getDeviceType());
		intent.putExtra("udp_monitor_receive_device_mac", parse.getSourceMac());
		intent.putExtra("udp_monitor_receive_device_command", parse.getCommand());
		intent.putExtra("udp_monitor_receive_device_data_length", parse.getDataLength());
		intent.putExtra("udp_monitor_receive_device_data", parse.getPackageData());
		context.sendBroadcast(intent);
	}
}
