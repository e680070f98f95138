/*
 * Saves one device timer on the server through update_operation_timer_data.php, then mirrors it in
 * the local operation_timer table. Each of the two start overloads fills the shared fields, sets
 * enableonly and runs one task. onPreExecute shows a wait dialog, and doInBackground posts the
 * device and timer fields, only the first six when enableonly is set. On result 0, onPostExecute
 * writes the local row on the UI thread and calls the finish callback. Otherwise it shows a
 * warning whose OK button leads to the failure callback. The local table changes only after the
 * server has accepted the change.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;
import android.content.ContentValues;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPUpdateOperationTimerListener;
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
 * Saves one timer of a device on the server and, on success, in the local operation_timer table.
 * The short form changes only whether the timer is enabled.
 */
public class HTTPUpdateOperationTimer {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPUpdateOperationTimerListener updatetimerlistener;
	private JSONParser jsonparser = new JSONParser();
	private CustomDialog progressdialog;
	/**
	 * Selects both the request form in doInBackground and the kind of local write in
	 * onPostExecute; each start sets it before executing.
	 */
	private boolean enableonly;
	private String devicemac;
	private int devicetype;
	private int deviceproject;
	/**
	 * With devicemac, this is the key of the local row the short form updates.
	 */
	private int timertype;
	private int timerenable;
	/**
	 * This and the schedule fields below are used only by the full form; after a short-form start
	 * they keep older values but are neither sent nor written.
	 */
	private int timeroperation;
	private int timerhour;
	private int timerminute;
	private int timermonday;
	private int timertuesday;
	private int timerwednesday;
	private int timerthursday;
	private int timerfriday;
	private int timersaturday;
	private int timersunday;
	private int timercirculate;

	public HTTPUpdateOperationTimer(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPUpdateOperationTimerListener(HTTPUpdateOperationTimerListener updatetimerlistener) {
		this.updatetimerlistener = updatetimerlistener;
	}

	public void startHTTPUpdateOperationTimer(String mac, int type, int project, int timertype, int enable, int operation,
			int hour, int minute, int monday, int tuesday, int wednesday, int thursday, int friday, int saturday, int sunday,
			int circulate) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateOperationTimer");
		// Reset to false so that a full call made after a short one sends and stores every field.
		this.enableonly = false;
		this.devicemac = mac;
		this.devicetype = type;
		this.deviceproject = project;
		this.timertype = timertype;
		this.timerenable = enable;
		this.timeroperation = operation;
		this.timerhour = hour;
		this.timerminute = minute;
		this.timermonday = monday;
		this.timertuesday = tuesday;
		this.timerwednesday = wednesday;
		this.timerthursday = thursday;
		this.timerfriday = friday;
		this.timersaturday = saturday;
		this.timersunday = sunday;
		this.timercirculate = circulate;
		// The task reads all of these fields, so they must be assigned before execute.
		new UpdateOperationTimer().execute();
	}

	public void startHTTPUpdateOperationTimer(String mac, int type, int project, int timertype, int enable) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateOperationTimer");
		// Set to true so that only mac, type, project, timer type and enable are sent, and only
		// the enable column is changed locally.
		this.enableonly = true;
		this.devicemac = mac;
		this.devicetype = type;
		this.deviceproject = project;
		this.timertype = timertype;
		this.timerenable = enable;
		new UpdateOperationTimer().execute();
	}

	class UpdateOperationTimer extends AsyncTask<String, String, Integer> {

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
			params.add(new BasicNameValuePair("enable", String.valueOf(timerenable)));
			// The short form leaves out the eleven schedule parameters, so the server receives
			// only identity and the enable flag.
			if(!enableonly) {
				params.add(new BasicNameValuePair("operation", String.valueOf(timeroperation)));
				params.add(new BasicNameValuePair("hour", String.valueOf(timerhour)));
				params.add(new BasicNameValuePair("minute", String.valueOf(timerminute)));
				params.add(new BasicNameValuePair("monday", String.valueOf(timermonday)));
				params.add(new BasicNameValuePair("tuesday", String.valueOf(timertuesday)));
				params.add(new BasicNameValuePair("wednesday", String.valueOf(timerwednesday)));
				params.add(new BasicNameValuePair("thursday", String.valueOf(timerthursday)));
				params.add(new BasicNameValuePair("friday", String.valueOf(timerfriday)));
				params.add(new BasicNameValuePair("saturday", String.valueOf(timersaturday)));
				params.add(new BasicNameValuePair("sunday", String.valueOf(timersunday)));
				params.add(new BasicNameValuePair("circulate", String.valueOf(timercirculate)));
			}

			// Both forms post to the same script; they differ only in which parameters are
			// present.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_operation_timer_data.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Update Timer = " + responeobj.toString());

			try {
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
			// The wait dialog is dismissed before branching so that neither outcome leaves it
			// showing.
			progressdialog.dismiss();

			if(result == 0) {
				// The database is opened here on the UI thread, after the server has accepted the
				// change.
				mDatabase.open();
				if(enableonly) {
					ContentValues value = new ContentValues();
					value.put("enable", timerenable);
					// Rows are matched on mac and the "type" column, which holds the timer type
					// here; e.g. mac X with timer type 2 updates the row where mac = X and type =
					// "2".
					String[] where = {"mac", "type"};
					String[] wherevalue = {devicemac, String.valueOf(timertype)};
					mDatabase.updateData("operation_timer", value, where, wherevalue);
				}
				else {
					// The full form passes every timer field to insertOperationTimerData, the same
					// values that were just sent to the server.
					mDatabase.insertOperationTimerData(devicemac, timertype, timerenable, timeroperation, timerhour, timerminute,
							timermonday, timertuesday, timerwednesday, timerthursday, timerfriday, timersaturday, timersunday,
							timercirculate);
				}
				mDatabase.close();
				// The finish callback is reached only on success; failures go through the warning
				// dialog instead.
				if(updatetimerlistener != null) {
					updatetimerlistener.onHttpUpdateOperationTimerFinish();
				}
			}
			else {
				// -1 is no reply or an unreadable one; any other value is the server's errno.
				CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle(R.string.custom_dialog_warn_title_text);
				// Only -1 shows the network message; any server errno shows the query-failed
				// message.
				mDialog.setMessage(result == -1 ? R.string.http_error_network_abnormal : R.string.http_error_sql_query_failed);
				mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();

						if(updatetimerlistener != null) {
							// The failure callback runs only once the user presses OK on the
							// warning.
							updatetimerlistener.onHttpUpdateOperationTimerFailed();
						}
					}
				});
				mDialog.show();
			}
		}
	}
}
