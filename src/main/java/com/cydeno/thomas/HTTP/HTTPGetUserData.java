/*
 * Posts the current account to get_user_data.php on a worker thread. On result 0 it inserts every
 * object of the message array into the user table. It also copies that object's device_push,
 * system_push and max_place_type into shared preferences through SystemManager. onPostExecute then
 * calls the listener's success callback for 0 and the failure callback for -1 or any server errno.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetUserDataListener;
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
 * Fetches the data of the current account into table_user and the push and place settings.
 */
public class HTTPGetUserData {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetUserDataListener getuserdatalistener;
	private JSONParser jsonparser = new JSONParser();

	public HTTPGetUserData(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetUserDataListener(HTTPGetUserDataListener getuserdatalistener) {
		this.getuserdatalistener = getuserdatalistener;
	}

	public void startHTTPGetUserData() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetUserData");
		new GetUserData().execute();
	}

	/**
	 * Opened and closed here on the worker thread.
	 */
	private void ParseUserJsonToDatabase(JSONArray messagearray) throws JSONException {
		mDatabase.open();
		try {
			// The shared settings are overwritten for each entry, so with several entries the last
			// one wins: entries with device_push 1 then 0 leave the preference at 0.
			for(int i=0;i<messagearray.length();i++) {
				JSONObject object = messagearray.getJSONObject(i);
				// Each entry needs all eleven keys; a missing one throws after earlier entries are
				// already inserted, and the task reports -1.
				mDatabase.insertUserData(object.getString("user_name"), object.getString("user_account"),
						object.getString("user_password"), object.getString("user_phone"), object.getString("user_email"),
						object.getString("server_domain"), object.getString("server_ip"), object.getInt("login_method"),
						object.getInt("device_push"), object.getInt("system_push"), object.getInt("max_place_type"));
				// These three values are read again from the same object, so the preferences
				// always match what was just inserted for that entry.
				sysManager.setSharedUserDevicePush(object.getInt("device_push"));
				sysManager.setSharedUserSystemPush(object.getInt("system_push"));
				sysManager.setSharedPlaceMaxType(object.getInt("max_place_type"));
			}
		} finally {
			mDatabase.close();
		}
	}

	class GetUserData extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			// The account comes from shared preferences at run time; whatever account is current
			// when the task runs is the one fetched.
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_user_data.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get User Data = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// Parsing inside the try turns a malformed entry into -1 instead of an
					// uncaught exception.
					ParseUserJsonToDatabase(responeobj.getJSONArray("message"));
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

			if(getuserdatalistener != null) {
				// Only 0 counts as success; both -1 and server errnos reach
				// onHttpGetUserDataFailed.
				if(result == 0) {
					getuserdatalistener.onHttpGetUserDataSuccess();
				}
				else {
					getuserdatalistener.onHttpGetUserDataFailed();
				}
			}
		}
	}
}
