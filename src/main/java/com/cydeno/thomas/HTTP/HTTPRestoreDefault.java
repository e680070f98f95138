/*
 * Posts one device's mac, type and project to restore_default.php while a wait dialog covers the
 * screen. onPreExecute shows the dialog, doInBackground returns 0, an errno or -1, and
 * onPostExecute dismisses the dialog. On success it calls the listener at once. On failure it
 * shows a warning dialog whose OK button closes it and only then calls the failure callback, so
 * the caller's flow waits for the user. No local database is touched here.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.HTTPRestoreDefaultListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that a device went back to its factory settings, so the server resets the
 * name, place, push and related camera it keeps for it. The caller then fetches the device again
 * with HTTPGetDeviceData.
 */
public class HTTPRestoreDefault {
	private Context mContext;
	private SystemManager sysManager;
	private HTTPRestoreDefaultListener restoredefaultlistener;
	private JSONParser jsonparser = new JSONParser();
	/**
	 * Holds the wait dialog of the most recent run; it is created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private CustomDialog progressdialog;
	private String devicemac;
	private int devicetype;
	private int deviceproject;

	public HTTPRestoreDefault(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPRestoreDefaultListener(HTTPRestoreDefaultListener restoredefaultlistener) {
		this.restoredefaultlistener = restoredefaultlistener;
	}

	/**
	 * The three values go into fields because doInBackground reads them from there rather than
	 * from the task's arguments.
	 */
	public void startHTTPRestoreDefault(String mac, int type, int project) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPRestoreDefault");
		this.devicemac = mac;
		this.devicetype = type;
		this.deviceproject = project;
		new RestoreDefault().execute();
	}

	class RestoreDefault extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = new CustomDialog(mContext);
			progressdialog.setTitle(R.string.custom_dialog_wait_title_text);
			progressdialog.setWaitProgressBar();
			progressdialog.setCanceledOnTouchOutside(false);
			// Back can close the wait dialog, but no cancel listener is set, so the request still
			// runs and onPostExecute still follows.
			progressdialog.setCancelable(true);
			progressdialog.show();
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("mac", devicemac));
			// Type and project are sent as decimal strings, e.g. type 3 becomes "3".
			params.add(new BasicNameValuePair("type", String.valueOf(devicetype)));
			params.add(new BasicNameValuePair("project", String.valueOf(deviceproject)));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "restore_default.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Restore Default = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// A successful restore returns 0 without reading any message array, since
					// nothing here is stored.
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
			// The wait dialog is dismissed before branching so that neither outcome leaves it on
			// screen.
			progressdialog.dismiss();

			if(result == 0) {
				if(restoredefaultlistener != null) {
					restoredefaultlistener.onHttpRestoreDefaultSuccess();
				}
			}
			else {
				// -1 is no reply or an unreadable one; any other value is the server's errno.
				CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle(R.string.custom_dialog_warn_title_text);
				// Only -1 picks the network message; any other nonzero value, e.g. errno 2, picks
				// the query-failed message.
				mDialog.setMessage(result == -1 ? R.string.http_error_network_abnormal : R.string.http_error_sql_query_failed);
				mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();

						if(restoredefaultlistener != null) {
							// The failure callback runs only after the user presses OK, not when
							// the error first arrives.
							restoredefaultlistener.onHttpRestoreDefaultFailed();
						}
					}
				});
				mDialog.show();
			}
		}
	}
}
