/*
 * Sends a device's mac, type, project and timer type to delete_operation_timer_data.php off the UI
 * thread while a wait dialog is up. startHTTPDeleteOperationTimer stores the four values in fields
 * that the task then reads, so each start overwrites them for its run. On a 0 reply onPostExecute
 * removes the matching local row and calls onHttpDeleteOperationTimerFinish; on any other value it
 * shows a warning and calls onHttpDeleteOperationTimerFailed once OK is pressed.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPDeleteOperationTimerListener;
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
 * Deletes one timer of a device on the server and, on success, its local operation_timer row.
 */
public class HTTPDeleteOperationTimer {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPDeleteOperationTimerListener deletetimerlistener;
	private JSONParser jsonparser = new JSONParser();
	private CustomDialog progressdialog;
	/**
	 * Set by each startHTTPDeleteOperationTimer call before the task runs; read both by the
	 * request and by the local delete.
	 */
	private String devicemac;
	private int devicetype;
	private int deviceproject;
	private int timertype;

	public HTTPDeleteOperationTimer(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPDeleteOperationTimerListener(HTTPDeleteOperationTimerListener deletetimerlistener) {
		this.deletetimerlistener = deletetimerlistener;
	}

	/**
	 * The fields are assigned before execute, so doInBackground on the worker thread sees these
	 * values.
	 */
	public void startHTTPDeleteOperationTimer(String mac, int type, int project, int timertype) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPDeleteOperationTimer");
		this.devicemac = mac;
		this.devicetype = type;
		this.deviceproject = project;
		this.timertype = timertype;
		new DeleteOperationTimer().execute();
	}

	/**
	 * Returns 0 for success, -1 for a missing or unreadable reply, otherwise the server errno.
	 */
	class DeleteOperationTimer extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = new CustomDialog(mContext);
			progressdialog.setTitle(R.string.custom_dialog_wait_title_text);
			progressdialog.setWaitProgressBar();
			progressdialog.setCanceledOnTouchOutside(false);
			progressdialog.setCancelable(true);
			progressdialog.show();
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			params.add(new BasicNameValuePair("mac", devicemac));
			params.add(new BasicNameValuePair("type", String.valueOf(devicetype)));
			params.add(new BasicNameValuePair("project", String.valueOf(deviceproject)));
			params.add(new BasicNameValuePair("timer_type", String.valueOf(timertype)));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "delete_operation_timer_data.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Delete Timer = " + responeobj.toString());

			try {
				// A reply without result, or a failure without errno, throws and becomes -1.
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
			progressdialog.dismiss();

			if(result == 0) {
				// The local row is removed only after the server confirmed; on any failure the
				// table is left as it was.
				mDatabase.open();
				// Matches rows whose mac column equals devicemac and whose type column equals
				// timertype, so the device's rows with another value in that column stay.
				String[] where = {"mac", "type"};
				String[] wherevalue = {devicemac, String.valueOf(timertype)};
				mDatabase.deleteData("operation_timer", where, wherevalue);
				mDatabase.close();
				if(deletetimerlistener != null) {
					deletetimerlistener.onHttpDeleteOperationTimerFinish();
				}
			}
			else {
				// -1 is no reply or an unreadable one; any other value is the server's errno.
				CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle(R.string.custom_dialog_warn_title_text);
				mDialog.setMessage(result == -1 ? R.string.http_error_network_abnormal : R.string.http_error_sql_query_failed);
				mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();

						// Failure reaches the listener only when OK is pressed on the warning.
						if(deletetimerlistener != null) {
							deletetimerlistener.onHttpDeleteOperationTimerFailed();
						}
					}
				});
				mDialog.show();
			}
		}
	}
}
