/*
 * Runs one POST, with the fields in the order shown, on an AsyncTask. The start method only stores
 * the index and launches the task. When the task runs, it reads messageindex, the account and the
 * server domain from SystemManager. The outcome reaches the listener in onPostExecute, on the main
 * thread: result 0 is success, and every other value, including -1, is failure.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Interface.HTTPUpdateSystemMessageListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks one system message as read (status 1) on the server. The caller updates the local row
 * and the unread count on success.
 */
public class HTTPUpdateSystemMessage {
	private Context mContext;
	private SystemManager sysManager;
	private HTTPUpdateSystemMessageListener updatesystemmessagelistener;
	private JSONParser jsonparser = new JSONParser();
	private int messageindex;

	public HTTPUpdateSystemMessage(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPUpdateSystemMessageListener(HTTPUpdateSystemMessageListener updatesystemmessagelistener) {
		this.updatesystemmessagelistener = updatesystemmessagelistener;
	}

	public void startHTTPUpdateSystemMessage(int messageindex) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateSystemMessage");
		this.messageindex = messageindex;
		new UpdateSystemMessage().execute();
	}

	class UpdateSystemMessage extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			params.add(new BasicNameValuePair("message_index", String.valueOf(messageindex)));
			params.add(new BasicNameValuePair("message_status", "1"));

			// JSONParser blocks here on the worker thread. It returns null when there is no reply
			// or the reply is not a JSON object, and that becomes -1.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_system_message.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Update System Message = " + responeobj.toString());

			try {
				// A missing or non-numeric result or errno throws JSONException and ends as -1. On
				// refusal the server's errno is passed on, but the listener only tells 0 from
				// non-zero.
				int result = responeobj.getInt("result");
				if(result == 0) {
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

			// Without a listener the outcome is dropped. The listener is read only here, so it can
			// be set any time before the task finishes.
			if(updatesystemmessagelistener != null) {
				if(result == 0) {
					updatesystemmessagelistener.onHttpUpdateSystemMessageSuccess();
				}
				else {
					updatesystemmessagelistener.onHttpUpdateSystemMessageFailed();
				}
			}
		}
	}
}
