/*
 * Posts the current account and a place type to delete_place_data.php from a background task while
 * a wait dialog is up. startHTTPDeletePlaceData stores the place type in a field the task then
 * reads. A 0 reply calls onHttpDeletePlaceDataSuccess; any other value shows a warning and calls
 * onHttpDeletePlaceDataFailed after OK is pressed. No local table is touched here.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.HTTPDeletePlaceListener;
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
 * Deletes one place of the account on the server, which also moves its devices to place 0. The
 * caller has already done both locally.
 */
public class HTTPDeletePlaceData {
	private Context mContext;
	private SystemManager sysManager;
	private HTTPDeletePlaceListener deleteplacelistener;
	private JSONParser jsonparser = new JSONParser();
	private CustomDialog progressdialog;
	/**
	 * Set by each start before the task executes; sent as place_type.
	 */
	private int placetype;

	public HTTPDeletePlaceData(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPDeletePlaceDataListener(HTTPDeletePlaceListener deleteplacelistener) {
		this.deleteplacelistener = deleteplacelistener;
	}

	public void startHTTPDeletePlaceData(int placetype) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPDeletePlaceData");
		this.placetype = placetype;
		new DeletePlaceData().execute();
	}

	/**
	 * Returns 0 on success, -1 when the reply is missing or lacks a key, otherwise the server's
	 * errno; only onPostExecute acts on it.
	 */
	class DeletePlaceData extends AsyncTask<String, String, Integer> {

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
			params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			params.add(new BasicNameValuePair("place_type", String.valueOf(placetype)));

			// Blocks the worker thread; null means no JSON came back and becomes -1.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "delete_place_data.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->Delete Place = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					return result;
				}
				else {
					// The errno is passed on, so any value other than -1 selects the SQL failure
					// message below.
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
			// The wait dialog closes before either branch, so the warning never sits on top of it.
			progressdialog.dismiss();

			if(result == 0) {
				if(deleteplacelistener != null) {
					deleteplacelistener.onHttpDeletePlaceDataSuccess();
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
						if(deleteplacelistener != null) {
							deleteplacelistener.onHttpDeletePlaceDataFailed();
						}
					}
				});
				mDialog.show();
			}
		}
	}
}
