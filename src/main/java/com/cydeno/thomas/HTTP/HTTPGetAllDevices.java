/*
 * Posts the current account to get_all_devices.php on a background task and turns the reply's
 * message array into local rows. doInBackground calls ParseAllDevicesJsonToDatabase, which clears
 * every table in DEVICE_TABLES and hands each element to ParseDeviceJsonToDatabase, which picks
 * the insert method by type and project. The same loop builds devicelist, a summary of each parsed
 * device, which onPostExecute passes to the listener on the UI thread. No progress dialog is
 * shown, so the refresh runs without blocking the screen.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches every device of the current account and makes the local device tables match the
 * server's list: the tables are cleared, then each device is inserted into the table of its type
 * and project, so a device deleted on the server leaves the screens.
 */
public class HTTPGetAllDevices {
	/**
	 * The local device tables, one per type (and project for types 1 and 33).
	 */
	static final String[] DEVICE_TABLES = {"smart_gateway_device", "rf_converter_device", "door_control_device",
		"window_control_device", "curtain_control_device", "light_control_device", "plug_control_device",
		"switch_control_device", "ipcamera_control_device", "motion_sensor_device", "door_sensor_device",
		"smoke_sensor_device", "combustible_gas_sensor_device", "water_sensor_device"};

	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetAllDevicesListener getalldeviceslistener;
	private JSONParser jsonparser = new JSONParser();
	/**
	 * Replaced by a new list on each reply with result 0 and filled on the worker thread;
	 * onPostExecute reads it only for result 0, when it has been set.
	 */
	private ArrayList<HashMap<String, Object>> devicelist;

	public HTTPGetAllDevices(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetAllDevicesListener(HTTPGetAllDevicesListener getalldeviceslistener) {
		this.getalldeviceslistener = getalldeviceslistener;
	}

	/**
	 * The network type (NetworkDetector.getConnectedType) is only logged; the request is the same
	 * on every network.
	 */
	public void startHTTPGetAllDevices(int networktype) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetAllDevices, network type = " + networktype);
		new GetAllDevices().execute();
	}

	/**
	 * Inserts one device object of the reply into the table of its type and project. The keys are
	 * the parameter names of the insert methods. A type or project with no table is skipped.
	 */
	static void ParseDeviceJsonToDatabase(Database database, JSONObject o) throws JSONException {
		// The common keys are read first, so an object missing any of them throws before any
		// insert.
		int type = o.getInt("type");
		int project = o.getInt("project");
		String name = o.getString("name");
		int place = o.getInt("place");
		String mac = o.getString("mac");
		String ip = o.getString("ip");
		int status = o.getInt("status");
		int online = o.getInt("online");
		int active = o.getInt("active");
		int push = o.getInt("push");
		int rssi = o.getInt("rssi");
		String rmac = o.getString("rmac");
		String rssid = o.getString("rssid");
		String software_version = o.getString("software_version");
		int version_code = o.getInt("version_code");
		String updated_at = o.getString("updated_at");
		// Arguments are evaluated before each call, so a missing type-specific key also throws
		// before the insert runs and the device gets no row.
		switch(type) {
			case 1: // gateway
				// Within type 1, project 1 goes to the gateway table and projects 5 to 10 to the
				// RF converter table; any other project inserts nothing and logs nothing, unlike
				// the default branch.
				if(project == 1) {
					// A gateway row also reads its network, memory and alarm keys from the same
					// object, so every one of them must be present.
					database.insertDeviceGatewayData(name, type, project, place, mac, ip, status, o.getInt("wan_status"),
						o.getInt("lan1_status"), o.getInt("wifi_status"), o.getString("wifi_ssid"), o.getString("wifi_encrypt_type"),
						o.getString("wifi_password"), o.getInt("security_alarm"), o.getInt("alarm_delay"), o.getString("wifi_bssid"),
						o.getInt("wifi_channel"), o.getString("wifi_power"), o.getString("wan_protocol"), o.getString("wan_ip"),
						o.getString("wan_netmask"), o.getString("wan_gateway"), o.getString("wan_mac"), o.getString("lan_protocol"),
						o.getString("lan_ip"), o.getString("lan_netmask"), o.getInt("memory_total"), o.getInt("memory_used"),
						o.getInt("memory_free"), online, active, push, o.getString("related_ipc"), rssi, rmac, rssid,
						software_version, version_code, updated_at);
				}
				else if(project >= 5 && project <= 10) {
					database.insertDeviceRFConverterData(name, type, project, place, mac, ip, status, online, active, push,
						o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				}
				break;
			case 2: // door control
				database.insertDeviceDoorData(name, type, project, place, mac, ip, status, o.getInt("lock"),
					o.getInt("current_journey"), o.getInt("set_method"), o.getInt("total_journey"), o.getInt("delay_close"),
					o.getInt("auto_close"), o.getInt("lock_set"), o.getInt("motor_speed"), o.getInt("motor_direction"),
					o.getInt("limit_switch"), o.getInt("ir_switch"), o.getInt("soft_start_stop"), o.getInt("soft_start_time"),
					o.getInt("soft_stop_time"), o.getInt("rf_key"), online, active, push, o.getString("related_ipc"), rssi, rmac,
					rssid, software_version, version_code, updated_at, o.getInt("current_journey_2"), o.getInt("total_journey_2"),
					o.getInt("motor_control_state"));
				break;
			case 3: // window control
				database.insertDeviceWindowData(name, type, project, place, mac, ip, status, o.getInt("lock"),
					o.getInt("current_journey"), o.getInt("total_journey"), o.getInt("mode"), o.getInt("direction"),
					o.getInt("cascading"), online, active, push, o.getString("related_ipc"), rssi, rmac, rssid,
					software_version, version_code, updated_at);
				break;
			case 4: // curtain control
				database.insertDeviceCurtainData(name, type, project, place, mac, ip, status, o.getInt("lock"),
					o.getInt("current_journey"), o.getInt("total_journey"), o.getInt("speed"), o.getInt("direction"),
					o.getInt("touch"), o.getInt("cascading"), online, active, push, o.getString("related_ipc"), rssi, rmac,
					rssid, software_version, version_code, updated_at);
				break;
			case 5: // light control
				database.insertDeviceLightData(name, type, project, place, mac, ip, status, o.getInt("brightness"),
					o.getInt("color_temperature"), o.getInt("rgb_r"), o.getInt("rgb_g"), o.getInt("rgb_b"), o.getInt("gradual"),
					online, active, push, o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				break;
			case 6: // plug control
				database.insertDevicePlugData(name, type, project, place, mac, ip, status, o.getInt("usb_status"),
					o.getInt("voltage"), o.getInt("current"), o.getInt("power"), online, active, push, o.getString("related_ipc"),
					rssi, rmac, rssid, software_version, version_code, updated_at);
				break;
			case 7: // switch control
				database.insertDeviceSwitchData(name, type, project, place, mac, ip, o.getInt("set_method"), o.getInt("mode"),
					status, o.getInt("status1"), o.getInt("status2"), o.getInt("status3"), o.getInt("status4"), online, active,
					push, o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				break;
			case 8: // IP camera
				database.insertDeviceIPCameraData(name, type, project, place, mac, ip, status, o.getString("did"),
					o.getString("username"), o.getString("password"), online, active, push, rssi, rmac, rssid, software_version,
					version_code, updated_at);
				break;
			case 33: // sensors, kind chosen by project
				// Projects 1 to 5 map to the five sensor tables; another project inserts nothing.
				if(project == 1) {
					database.insertMotionSensorData(name, type, project, place, mac, ip, status, o.getInt("battery_energy"), online,
						active, push, o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				}
				else if(project == 2) {
					database.insertDoorSensorData(name, type, project, place, mac, ip, status, o.getInt("battery_energy"), online,
						active, push, o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				}
				else if(project == 3) {
					database.insertSmokeSensorData(name, type, project, place, mac, ip, status, o.getInt("battery_energy"), online,
						active, push, o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				}
				else if(project == 4) {
					database.insertCombustibleGasSensorData(name, type, project, place, mac, ip, status, o.getInt("battery_energy"),
						online, active, push, o.getString("related_ipc"), rssi, rmac, rssid, software_version, version_code, updated_at);
				}
				else if(project == 5) {
					database.insertWaterSensorData(name, type, project, place, mac, ip, status, o.getInt("battery_energy"),
						o.getInt("alarm_type"), o.getInt("trigger_mode"), online, active, push, o.getString("related_ipc"), rssi,
						rmac, rssid, software_version, version_code, updated_at);
				}
				break;
			// Returns without throwing, so the caller still lists this device although it has no
			// row.
			default:
				MainDefine.DEBUG_PRINTLN("->No table for device type " + type + " project " + project + ", " + mac);
				break;
		}
	}

	/**
	 * Clears all device tables, then inserts every device of the reply and lists it for the
	 * listener; a device object that lacks a key is skipped so the rest are still inserted.
	 * Opened and closed here on the worker thread.
	 */
	private void ParseAllDevicesJsonToDatabase(JSONArray messagearray) throws JSONException {
		// One open database serves the clear and all inserts; the finally closes it even if an
		// exception leaves the loop.
		mDatabase.open();
		try {
			// Clearing every table first means a device removed on the server, or now of another
			// type, leaves no old row; an empty array leaves every table empty.
			for(String table : DEVICE_TABLES) {
				mDatabase.deleteData(table);
			}
			for(int i=0;i<messagearray.length();i++) {
				try {
					JSONObject object = messagearray.getJSONObject(i);
					// Runs before the summary is built, so a device whose parse throws is neither
					// stored nor listed; e.g. three devices with one missing rssi give two rows
					// and a list of two.
					ParseDeviceJsonToDatabase(mDatabase, object);
					// Summary with name and mac plus type, project, place and online boxed as
					// Integer.
					HashMap<String, Object> device = new HashMap<String, Object>();
					device.put("name", object.getString("name"));
					device.put("mac", object.getString("mac"));
					device.put("type", Integer.valueOf(object.getInt("type")));
					device.put("project", Integer.valueOf(object.getInt("project")));
					device.put("place", Integer.valueOf(object.getInt("place")));
					device.put("online", Integer.valueOf(object.getInt("online")));
					devicelist.add(device);
				} catch (JSONException e) {
					MainDefine.DEBUG_PRINTLN("->Skipped device " + i + " of the reply: " + e.getMessage());
				}
			}
		} finally {
			mDatabase.close();
		}
	}

	/**
	 * Returns 0 after the tables are rewritten, -1 for a missing or unreadable reply, otherwise
	 * the server errno.
	 */
	class GetAllDevices extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));

			// Blocks the worker thread until the reply is read; null returns -1 and leaves the
			// tables untouched.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_all_devices.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get All Devices = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// Created before parsing so the loop has a list to add to, even for an empty
					// array.
					devicelist = new ArrayList<HashMap<String, Object>>();
					// getJSONArray runs before the call, so a reply without message throws here
					// and returns -1 with the tables untouched.
					ParseAllDevicesJsonToDatabase(responeobj.getJSONArray("message"));
					return result;
				}
				else {
					return responeobj.getInt("errno");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply with no result, or a failure with no errno, also ends here.
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// With no listener the result is dropped; the tables were already rewritten on the
			// worker thread.
			if(getalldeviceslistener == null) {
				return;
			}
			if(result == 0) {
				// An empty list takes the no-device branch, e.g. an empty message array or one
				// whose every element was skipped; the tables are empty in both cases.
				if(devicelist.size() > 0) {
					getalldeviceslistener.onHttpGetAllDevicesSuccess(devicelist);
				}
				else {
					getalldeviceslistener.onHttpGetAllDevicesNoDevice();
				}
			}
			else {
				// -1 and every server errno arrive here alike; the listener cannot tell them
				// apart.
				getalldeviceslistener.onHttpGetAllDevicesFailed();
			}
		}
	}
}
