/*
 * Posts the current account to get_all_places.php off the UI thread and, on a 0 result, rewrites
 * place_type from the message array through ParsePlaceJsonToDatabase. onPostExecute then calls the
 * listener's success method, or its failure method for -1 and for any server errno.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetAllPlacesListener;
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
 * Fetches the places of the account (a sub-account gets its master's) and makes the local
 * place_type table match them.
 */
public class HTTPGetAllPlaces {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetAllPlacesListener getallplaceslistener;
	private JSONParser jsonparser = new JSONParser();

	public HTTPGetAllPlaces(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetAllPlacesListener(HTTPGetAllPlacesListener getallplaceslistener) {
		this.getallplaceslistener = getallplaceslistener;
	}

	public void startHTTPGetAllPlaces() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetAllPlaces");
		new GetAllPlaces().execute();
	}

	/**
	 * Opened and closed here on the worker thread.
	 */
	private void ParsePlaceJsonToDatabase(JSONArray messagearray) throws JSONException {
		// The delete and all inserts run on one open database; the finally closes it even when a
		// key is missing.
		mDatabase.open();
		try {
			// Cleared first so places removed on the server disappear; an empty array leaves the
			// table empty.
			mDatabase.deleteData("place_type");
			for(int i=0;i<messagearray.length();i++) {
				// A missing key or a non-object element throws and ends the loop: the rows
				// inserted so far stay, the later ones are absent, and the task reports failure.
				JSONObject object = messagearray.getJSONObject(i);
				mDatabase.insertPlaceTypeData(object.getString("place_name"), object.getString("place_image"),
						object.getString("description"), object.getInt("place_type"), object.getInt("device_number"));
			}
		} finally {
			mDatabase.close();
		}
	}

	/**
	 * Returns 0 after the table is rewritten, -1 for no reply or a missing key, otherwise the
	 * server errno.
	 */
	class GetAllPlaces extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_all_places.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get All Places = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// A reply without message throws while this argument is evaluated, before the
					// table is cleared.
					ParsePlaceJsonToDatabase(responeobj.getJSONArray("message"));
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

			// Without a listener the table is still rewritten; only the callback is skipped.
			if(getallplaceslistener != null) {
				if(result == 0) {
					getallplaceslistener.onHttpGetAllPlacesSuccess();
				}
				else {
					getallplaceslistener.onHttpGetAllPlacesFailed();
				}
			}
		}
	}
}
