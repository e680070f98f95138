/*
 * Both start methods launch a fresh AsyncTask with their three pairs, so calls may overlap. Each
 * task sends one POST to update_user_data.php on the server domain SystemManager holds when the
 * task runs.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Stores on the server, for an account, the phone's push token, or its device and system push
 * switches (1 on, 0 off), which HTTPGetUserData reads back. No one listens for the outcome, which is
 * only logged.
 */
public class HTTPUpdateUserData {
	private Context mContext;
	private SystemManager sysManager;
	private JSONParser jsonparser = new JSONParser();

	public HTTPUpdateUserData(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void startHTTPUpdatePushToken(String account, String pushtoken, int phonetype) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdatePushToken");
		// The pairs travel as execute's varargs and are sent after security_code in this order;
		// phonetype goes out as its decimal text.
		new UpdateUserData().execute(new BasicNameValuePair("account", account), new BasicNameValuePair("push_token", pushtoken),
				new BasicNameValuePair("phone_type", String.valueOf(phonetype)));
	}

	public void startHTTPUpdatePushSetting(String account, int devicepush, int systempush) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdatePushSetting");
		new UpdateUserData().execute(new BasicNameValuePair("account", account), new BasicNameValuePair("device_push", String.valueOf(devicepush)),
				new BasicNameValuePair("system_push", String.valueOf(systempush)));
	}

	class UpdateUserData extends AsyncTask<NameValuePair, String, Integer> {

		@Override
		protected Integer doInBackground(NameValuePair... values) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.addAll(Arrays.asList(values));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_user_data.php"), "POST", params);
			// No reply, or a reply that is not a JSON object, also ends as -1.
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Update User Data = " + responeobj.toString());
			// optInt gives -1 when result is missing or not a number. The task has no
			// onPostExecute, so this value stays the task's own result and reaches no caller.
			return responeobj.optInt("result", -1);
		}
	}
}
