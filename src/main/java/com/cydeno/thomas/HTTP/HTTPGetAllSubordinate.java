/*
 * Posts the current account to get_all_subordinate.php from a background task and, on a 0 result,
 * rewrites subsite_account through ParseSubAccountJsonToDatabase. The stored sub-account count is
 * set in the same step, so it follows the rows just inserted. onPostExecute does not look at the
 * result.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetAllSubAccountListener;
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
 * Fetches the sub-accounts of the current account into subsite_account and stores their count.
 * The listener hears onHttpGetAllSubAccountFinish whatever the result.
 */
public class HTTPGetAllSubordinate {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetAllSubAccountListener getallsubaccountlistener;
	private JSONParser jsonparser = new JSONParser();

	public HTTPGetAllSubordinate(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetAllSubAccountListener(HTTPGetAllSubAccountListener getallsubaccountlistener) {
		this.getallsubaccountlistener = getallsubaccountlistener;
	}

	public void startHTTPAllSubordinate() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPAllSubordinate");
		new GetAllSubordinate().execute();
	}

	/**
	 * Opened and closed here on the worker thread.
	 */
	private void ParseSubAccountJsonToDatabase(JSONArray messagearray) throws JSONException {
		mDatabase.open();
		try {
			// Cleared first so sub-accounts removed on the server disappear locally.
			mDatabase.deleteData("subsite_account");
			for(int i=0;i<messagearray.length();i++) {
				JSONObject object = messagearray.getJSONObject(i);
				// A missing key throws here, ending the loop with only the rows before it and
				// returning -1.
				mDatabase.insertSubAccountData(object.getString("sub_name"), object.getString("sub_account"),
						object.getString("sub_password"), object.getString("sub_phone"), object.getString("sub_email"),
						object.getString("devicetoken"), object.getString("valid_date"));
			}
			// Set only after every row went in, e.g. 3 elements give a count of 3 and an empty
			// array gives 0; a throw above leaves the previous count.
			sysManager.setSharedSubAccountCount(messagearray.length());
		} finally {
			mDatabase.close();
		}
	}

	/**
	 * Returns 0, -1 for no or an unreadable reply, or the server errno, though onPostExecute
	 * ignores it.
	 */
	class GetAllSubordinate extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));

			// Blocks the worker thread; a null reply returns -1 before anything local changes.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_all_subordinate.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get All Subordinate = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// getJSONArray is evaluated first, so a reply without message leaves both the
					// table and the count unchanged.
					ParseSubAccountJsonToDatabase(responeobj.getJSONArray("message"));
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

			if(getallsubaccountlistener != null) {
				getallsubaccountlistener.onHttpGetAllSubAccountFinish();
			}
		}
	}
}
