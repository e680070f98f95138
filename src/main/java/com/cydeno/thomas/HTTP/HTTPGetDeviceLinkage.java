/*
 * Posts the current account to get_device_linkage.php on a worker thread and, on result 0,
 * replaces the whole device_linkage table with the rows in the reply's message array. No listener
 * exists: onPostExecute only calls super, so callers learn nothing of the outcome and see the new
 * rows only when they next read the table. No reply, a server errno or a JSON error before parsing
 * leaves the table untouched.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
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
 * Fetches the linkage rules of the account's gateways and makes the local device_linkage table
 * match them.
 */
public class HTTPGetDeviceLinkage {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private JSONParser jsonparser = new JSONParser();

	public HTTPGetDeviceLinkage(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void startHTTPGetDeviceLinkage() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetDeviceLinkage");
		new GetDeviceLinkage().execute();
	}

	/**
	 * Opened and closed here on the worker thread.
	 */
	private void ParseLinkageJsonToDatabase(JSONArray messagearray) throws JSONException {
		mDatabase.open();
		try {
			// The table is cleared before inserting so that rules removed on the server also
			// vanish locally; an empty message array therefore leaves the table empty. If a later
			// object lacks a key, the JSONException thrown after this delete leaves only the rows
			// inserted so far.
			mDatabase.deleteData("device_linkage");
			for(int i=0;i<messagearray.length();i++) {
				JSONObject object = messagearray.getJSONObject(i);
				// Each object must carry all twelve keys with the shown types; getString and
				// getInt throw JSONException on a missing key, and that becomes -1 in
				// doInBackground.
				mDatabase.insertDeviceLinkageData(object.getString("g_mac"), object.getInt("l_order"), object.getString("i_name"),
						object.getString("i_mac"), object.getInt("i_type"), object.getInt("i_project"), object.getInt("i_action"),
						object.getString("p_name"), object.getString("p_mac"), object.getInt("p_type"), object.getInt("p_project"),
						object.getInt("p_action"));
			}
		} finally {
			mDatabase.close();
		}
	}

	class GetDeviceLinkage extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			// The account is read from shared preferences when the task runs on the worker thread,
			// not when start is called.
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_device_linkage.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get Device Linkage = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// Parsing happens inside the try, so a malformed row is reported as -1 like an
					// unreadable reply.
					ParseLinkageJsonToDatabase(responeobj.getJSONArray("message"));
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
			// The result is discarded; nothing outside this class is told whether the sync worked.
			super.onPostExecute(result);
		}
	}
}
