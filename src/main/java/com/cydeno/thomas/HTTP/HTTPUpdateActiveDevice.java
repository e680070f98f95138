/*
 * Builds a POST of the account plus exactly five mac slots taken from the caller's list and sends
 * it to update_active_device.php on a worker thread. On result 0 it sets active to 1 for each
 * listed mac in every table of HTTPGetAllDevices.DEVICE_TABLES. onPostExecute ignores the result
 * and just tells the listener the call is finished.
 */
package com.cydeno.thomas.HTTP;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPUpdateActiveListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the list of frequently used devices (at most five, shown on the home page) to the server
 * as mac1..mac5, "" for an unused slot. On success the listed devices get active = 1 locally.
 * The listener hears onHttpUpdateActiveDeviceFinish whatever the result, so the caller's flow
 * goes on.
 */
public class HTTPUpdateActiveDevice {
	/**
	 * The request always carries this many mac parameters, whatever the list length.
	 */
	private static final int MAX_ACTIVE_DEVICES = 5;

	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPUpdateActiveListener updateactivelistener;
	private JSONParser jsonparser = new JSONParser();
	/**
	 * The caller's list is kept by reference and read later on the worker thread, so its contents
	 * at run time are what gets sent.
	 */
	private ArrayList<HashMap<String, Object>> activedevices;

	public HTTPUpdateActiveDevice(Context context, ArrayList<HashMap<String, Object>> activedevices) {
		this.mContext = context;
		this.activedevices = activedevices;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPUpdateActiveListener(HTTPUpdateActiveListener updateactivelistener) {
		this.updateactivelistener = updateactivelistener;
	}

	public void startHTTPUpdateActiveDevice() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateActiveDevice");
		new UpdateActiveDevice().execute();
	}

	class UpdateActiveDevice extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			for(int i=0;i<MAX_ACTIVE_DEVICES;i++) {
				String mac = "";
				// The size check allows lists shorter than five: with two entries, mac1 and mac2
				// carry their macs and mac3 to mac5 stay "". An entry without a "mac" key also
				// gives "".
				if(i < activedevices.size() && activedevices.get(i).get("mac") != null) {
					mac = (String)activedevices.get(i).get("mac");
				}
				// Parameter names are 1-based, so list index 0 is sent as mac1.
				params.add(new BasicNameValuePair("mac" + (i + 1), mac));
			}

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_active_device.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Update Active Device = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					mDatabase.open();
					ContentValues value = new ContentValues();
					value.put("active", 1);
					// This loop walks the whole list, so any entry past the fifth is also marked
					// active locally even though it was not sent.
					for(HashMap<String, Object> device : activedevices) {
						// Each mac is updated in every device table, because which table holds the
						// device is not known here.
						for(String table : HTTPGetAllDevices.DEVICE_TABLES) {
							mDatabase.updateData(table, value, "mac", (String)device.get("mac"));
						}
					}
					mDatabase.close();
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

			if(updateactivelistener != null) {
				// The result is not passed on; success, an errno and -1 all end in this one
				// callback.
				updateactivelistener.onHttpUpdateActiveDeviceFinish();
			}
		}
	}
}
