/*
 * Posts the account and a phone type to get_update_information.php on a worker thread. On result 0
 * it takes the first object of the message array and keeps its version, version_code and
 * description in fields. It then saves version_code to shared preferences and inserts one row of
 * per-model firmware numbers for the account. onPostExecute passes the three kept fields to the
 * listener's success callback, or calls the failure callback for any nonzero result. The fields
 * are written on the worker thread and read in onPostExecute, which AsyncTask runs only after
 * doInBackground has returned.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetUpdateInformationListener;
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
 * Fetches the newest app version (stored as global_variable/server_version_code) and the newest
 * firmware version of every device model (device_version_table, read by FirmwareUpdate).
 */
public class HTTPGetUpdateInformation {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetUpdateInformationListener getupdateinformationlistener;
	private JSONParser jsonparser = new JSONParser();
	/**
	 * Set by startHTTPUpdateInformation just before execute, so each task sends the value of the
	 * start that launched it.
	 */
	private int phonetype;
	/**
	 * Together with versioncode and description, this holds the values of the last parse; the
	 * failure callback does not read them, so stale values there are never reported.
	 */
	private String version;
	private int versioncode;
	private String description;

	public HTTPGetUpdateInformation(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetUpdateInformationListener(HTTPGetUpdateInformationListener getupdateinformationlistener) {
		this.getupdateinformationlistener = getupdateinformationlistener;
	}

	public void startHTTPGetUpdateInformation(int phonetype) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetUpdateInformation");
		this.phonetype = phonetype;
		// The phone type is stored before execute because doInBackground reads it from the field,
		// not from the task's arguments.
		new GetUpdateInformation().execute();
	}

	/**
	 * Opened and closed here on the worker thread.
	 */
	private void ParseVersionJsonToDatabase(JSONArray messagearray) throws JSONException {
		mDatabase.open();
		try {
			// Only index 0 is read and any further entries are ignored; an empty array makes
			// getJSONObject throw JSONException, which doInBackground returns as -1.
			JSONObject o = messagearray.getJSONObject(0);
			version = o.getString("version");
			versioncode = o.getInt("version_code");
			description = o.getString("description");
			// The preference is written before the firmware insert, so if a later getInt throws,
			// the new server version code is already saved even though the task reports -1.
			sysManager.setSharedPreferences("global_variable", "server_version_code", versioncode);
			// Every one of the listed keys must be present as an integer; a single missing key
			// aborts the insert and the whole call fails through the catch in doInBackground.
			mDatabase.insertDeviceNewVersion(sysManager.getSharedCurrentAccount(), o.getInt("yet6950_version"),
					o.getInt("yet6955_version"), o.getInt("yet6956_version"), o.getInt("yet6956_2_version"),
					o.getInt("yet6955_2_version"), o.getInt("yet6956_3_version"), o.getInt("yet6956_3_s12_version"),
					o.getInt("yet866_version"), o.getInt("yet866_3_version"), o.getInt("yet868_version"), o.getInt("yet845_version"),
					o.getInt("yet863_version"), o.getInt("yet6002_version"), o.getInt("yet6003_version"), o.getInt("yet6004_version"),
					o.getInt("yet6005_version"), o.getInt("yet401_version"), o.getInt("yet402_version"), o.getInt("yet402t_version"),
					o.getInt("yetsc403_version"), o.getInt("yet402jy_version"), o.getInt("yet404_version"), o.getInt("yet404_2_version"),
					o.getInt("yet404_3_version"), o.getInt("yet404_3_s36_version"), o.getInt("yet402_3_version"),
					o.getInt("yet846_version"), o.getInt("yet847_version"), o.getInt("yet848_version"), o.getInt("yet858_version"),
					o.getInt("yet6200_version"), o.getInt("yet6201_version"), o.getInt("yet6202_version"), o.getInt("yet6203_version"),
					o.getInt("yet6204_version"), o.getInt("yet6131_version"), o.getInt("yet6006_version"));
		} finally {
			mDatabase.close();
		}
	}

	class GetUpdateInformation extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			// The int phone type is sent as its decimal string, e.g. 1 becomes "1".
			params.add(new BasicNameValuePair("phone_type", String.valueOf(phonetype)));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_update_information.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get Update Information = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// Parsing sits inside the try, so a short or malformed first object is
					// reported as -1 rather than crashing the worker thread.
					ParseVersionJsonToDatabase(responeobj.getJSONArray("message"));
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

			if(getupdateinformationlistener != null) {
				if(result == 0) {
					// These fields were filled by ParseVersionJsonToDatabase in doInBackground,
					// which has finished by the time this runs.
					getupdateinformationlistener.onHttpGetUpdateInformationSuccess(version, versioncode, description);
				}
				else {
					getupdateinformationlistener.onHttpGetUpdateInformationFailed();
				}
			}
		}
	}
}
