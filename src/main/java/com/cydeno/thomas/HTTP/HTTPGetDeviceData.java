/*
 * Posts one device's mac to get_device_data.php on a background AsyncTask. When the reply's result
 * is 0, each object of its message array goes to HTTPGetAllDevices.ParseDeviceJsonToDatabase while
 * the database is held open. doInBackground turns every outcome into one integer: 0 for success,
 * the server's errno for a reported failure, and -1 for no reply or a JSON error. onPostExecute
 * runs on the UI thread and maps that integer to the listener's success or failure callback.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the data of one device and writes it into the local table of its type, where the
 * calling screen reads it again on success.
 */
public class HTTPGetDeviceData {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetDeviceDataListener getdevicedatalistener;
	/**
	 * One parser per instance, shared by every task this object starts.
	 */
	private JSONParser jsonparser = new JSONParser();
	private String devicemac;

	public HTTPGetDeviceData(Context context, String mac) {
		this.mContext = context;
		// The mac is fixed at construction, so every start of this object asks for the same
		// device.
		this.devicemac = mac;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetDeviceDataListener(HTTPGetDeviceDataListener getdevicedatalistener) {
		this.getdevicedatalistener = getdevicedatalistener;
	}

	public void startHTTPGetDeviceData() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetDeviceData");
		// Each call builds a new task, because an AsyncTask instance can execute only once; runs
		// started back to back share mDatabase and the listener.
		new GetDeviceData().execute();
	}

	class GetDeviceData extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("mac", devicemac));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_device_data.php"), "POST", params);
			// A null reply means the request itself produced nothing; -1 carries that to
			// onPostExecute as a failure.
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get Device Data = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					JSONArray messagearray = responeobj.getJSONArray("message");
					// The database stays open for the whole loop, and the finally closes it even
					// when a getJSONObject call throws; rows already written before the throw stay
					// written and the task returns -1.
					mDatabase.open();
					try {
						for(int i=0;i<messagearray.length();i++) {
							HTTPGetAllDevices.ParseDeviceJsonToDatabase(mDatabase, messagearray.getJSONObject(i));
						}
					} finally {
						mDatabase.close();
					}
					return result;
				}
				else {
					// A missing errno key throws here too and ends in the catch, so the caller
					// sees -1.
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

			if(getdevicedatalistener != null) {
				// The boxed Integer is unboxed for the comparison; 0 is the only success value, so
				// an errno or -1 both land in onHttpGetDeviceDataFailed.
				if(result == 0) {
					getdevicedatalistener.onHttpGetDeviceDataSuccess();
				}
				else {
					getdevicedatalistener.onHttpGetDeviceDataFailed();
				}
			}
		}
	}
}
