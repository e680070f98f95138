package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Stores the phone's push token for an account on the server. No one listens for the outcome,
 * which is only logged.
 */
public class HTTPUpdateUserData {
	private Context mContext;
	private SystemManager sysManager;
	private JSONParser jsonparser = new JSONParser();
	private String account;
	private String pushtoken;
	private int phonetype;

	public HTTPUpdateUserData(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void startHTTPUpdatePushToken(String account, String pushtoken, int phonetype) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdatePushToken");
		this.account = account;
		this.pushtoken = pushtoken;
		this.phonetype = phonetype;
		new UpdatePushToken().execute();
	}

	class UpdatePushToken extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("push_token", pushtoken));
			params.add(new BasicNameValuePair("phone_type", String.valueOf(phonetype)));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_user_data.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Update Push Token = " + responeobj.toString());
			return responeobj.optInt("result", -1);
		}
	}
}
