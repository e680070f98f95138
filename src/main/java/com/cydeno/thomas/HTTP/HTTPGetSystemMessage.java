package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetSystemMessageListener;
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
 * Fetches the system messages of the account into system_message and stores the number of unread
 * ones (status 0 or 2, the ones the notice screen reports as read) in user_personal/new_message.
 * When that number grew, the home list is refreshed too (onHttpGetSystemMessageRefresh).
 */
public class HTTPGetSystemMessage {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetSystemMessageListener getsystemmessagelistener;
	private JSONParser jsonparser = new JSONParser();
	private boolean newmessageflag;

	public HTTPGetSystemMessage(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPGetSystemMessageListener(HTTPGetSystemMessageListener getsystemmessagelistener) {
		this.getsystemmessagelistener = getsystemmessagelistener;
	}

	public void startHTTPGetSystemMessage() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetSystemMessage");
		new GetSystemMessage().execute();
	}

	/**
	 * Opened and closed here on the worker thread.
	 */
	private void ParseMessageJsonToDatabase(JSONArray messagearray) throws JSONException {
		mDatabase.open();
		try {
			int newmessage = 0;
			for(int i=0;i<messagearray.length();i++) {
				JSONObject object = messagearray.getJSONObject(i);
				int status = object.getInt("message_status");
				mDatabase.insertSystemMessage(sysManager.getSharedCurrentAccount(), object.getInt("message_index"),
						object.getInt("message_type"), object.getString("parameter1"), object.getString("parameter2"),
						object.getString("parameter3"), object.getString("parameter4"), object.getString("parameter5"),
						object.getInt("message_level"), status, object.getString("validity_period"), object.getString("updated_at"));
				if(status == 0 || status == 2) {
					newmessage++;
				}
			}
			newmessageflag = newmessage > sysManager.getIntSharedPreferences("user_personal", "new_message");
			sysManager.setSharedPreferences("user_personal", "new_message", newmessage);
		} finally {
			mDatabase.close();
		}
	}

	class GetSystemMessage extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_system_message.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Get System Message = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					ParseMessageJsonToDatabase(responeobj.getJSONArray("message"));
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

			if(getsystemmessagelistener != null) {
				if(result == 0) {
					getsystemmessagelistener.onHttpGetSystemMessageSuccess();
					if(newmessageflag) {
						getsystemmessagelistener.onHttpGetSystemMessageRefresh();
					}
				}
				else {
					getsystemmessagelistener.onHttpGetSystemMessageFailed();
				}
			}
		}
	}
}
