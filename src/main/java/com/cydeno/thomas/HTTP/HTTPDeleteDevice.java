/*
 * Posts the current account and one device mac to delete_device.php on a background task while a
 * wait dialog is shown. The constructor fixes the mac, the listener is set before
 * startHTTPDeleteDevice, and each start runs a new task. The Integer the task returns picks the
 * ending in onPostExecute: 0 reaches the listener, any other value shows a warning.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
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
 * Removes one device from the current account on the server. The local tables follow through
 * HTTPGetAllDevices, which every caller starts from onHttpDeleteDeviceFinish. A failure shows a
 * warning dialog and calls no listener.
 */
public class HTTPDeleteDevice {
	private Context mContext;
	private SystemManager sysManager;
	private HTTPDeleteDeviceListener deletedevicelistener;
	private JSONParser jsonparser = new JSONParser();
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private CustomDialog progressdialog;
	private String devicemac;

	public HTTPDeleteDevice(Context context, String mac) {
		this.mContext = context;
		this.devicemac = mac;
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPDeleteDeviceListener(HTTPDeleteDeviceListener deletedevicelistener) {
		this.deletedevicelistener = deletedevicelistener;
	}

	public void startHTTPDeleteDevice() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPDeleteDevice");
		new DeleteDevice().execute();
	}

	/**
	 * Returns 0 for success, -1 when the reply is missing or lacks a key it reads, otherwise the
	 * server's errno.
	 */
	class DeleteDevice extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = new CustomDialog(mContext);
			progressdialog.setTitle(R.string.custom_dialog_wait_title_text);
			progressdialog.setWaitProgressBar();
			progressdialog.setCanceledOnTouchOutside(false);
			// Back can close the wait dialog, but that does not cancel the task, so onPostExecute
			// still runs.
			progressdialog.setCancelable(true);
			progressdialog.show();
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			params.add(new BasicNameValuePair("mac", devicemac));

			// makeHttpRequest blocks the worker thread until the reply is read; null means no
			// usable JSON came back and becomes -1.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "delete_device.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Delete Device = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					return result;
				}
				else {
					// Errno is returned so onPostExecute can tell a server error from -1; e.g. a
					// reply with result 1 and errno 3 returns 3 and selects the SQL failure text.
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
			progressdialog.dismiss();

			if(result == 0) {
				if(deletedevicelistener != null) {
					deletedevicelistener.onHttpDeleteDeviceFinish();
				}
			}
			else {
				CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle(R.string.custom_dialog_warn_title_text);
				// -1 is no reply or an unreadable one; any other value is the server's errno.
				mDialog.setMessage(result == -1 ? R.string.http_error_network_abnormal : R.string.http_error_sql_query_failed);
				mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				mDialog.show();
			}
		}
	}
}
