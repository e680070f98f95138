/*
 * Posts the MAC, type and project of a device, with the current account, to add_new_device.php on
 * the account's server domain, inside an AsyncTask. doInBackground reduces the reply to one int: 0
 * for result 0, the server's errno for any other result, and -1 when there is no reply or the JSON
 * lacks a field. onPostExecute runs on the UI thread and maps 0 to onHttpAddNewDeviceFinish and
 * every other value to onHttpAddNewDeviceFailed.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Interface.HTTPAddNewDeviceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a device found on the LAN to the current account on the server. The caller writes the
 * local row itself on onHttpAddNewDeviceFinish and shows its own failure page otherwise.
 */
public class HTTPAddNewDevice {
	private Context mContext;
	private SystemManager sysManager;
	private HTTPAddNewDeviceListener addnewdevicelistener;
	private JSONParser jsonparser = new JSONParser();
	private String devicemac;
	private int devicetype;
	private int deviceproject;

	public HTTPAddNewDevice(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPAddNewDeviceListener(HTTPAddNewDeviceListener addnewdevicelistener) {
		this.addnewdevicelistener = addnewdevicelistener;
	}

	/**
	 * mainclass is the device type and subclass its project.
	 */
	public void startHTTPAddNewDevice(String mac, byte mainclass, byte subclass) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPAddNewDevice");
		this.devicemac = mac;
		// Byte-to-int widening keeps the sign, so a class byte above 0x7F, such as 0x81, is sent
		// as -127.
		this.devicetype = mainclass;
		this.deviceproject = subclass;
		// Each call creates a new task, since an AsyncTask instance can run only once.
		new AddNewDevice().execute();
	}

	class AddNewDevice extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			params.add(new BasicNameValuePair("mac", devicemac));
			params.add(new BasicNameValuePair("type", String.valueOf(devicetype)));
			params.add(new BasicNameValuePair("project", String.valueOf(deviceproject)));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "add_new_device.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Add New Device = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					return result;
				}
				else {
					return responeobj.getInt("errno");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// With no listener set the result is dropped; the listener is read here on the UI
			// thread, after the request ends.
			if(addnewdevicelistener != null) {
				if(result == 0) {
					addnewdevicelistener.onHttpAddNewDeviceFinish();
				}
				else {
					addnewdevicelistener.onHttpAddNewDeviceFailed();
				}
			}
		}
	}
}
