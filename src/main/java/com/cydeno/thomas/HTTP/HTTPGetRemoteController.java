/*
 * Downloads infrared remote controller definitions and their keys for one device mac from
 * get_remote_controller.php, and mirrors them into the remote_controller and remote_controller_key
 * tables. The two start overloads store the mac, optionally a remote order, and the mode in
 * getmethod as fields. They then run a GetRemoteController task that reads those fields on the
 * worker thread to build the request and to choose which local rows to delete before inserting.
 * onPostExecute maps the result code to the listener, showing a warning dialog first for network
 * or query errors. Because the task reads the fields when it runs, starting again before an
 * earlier task finishes changes what that task uses.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetRemoteControllerListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : get remote controller data by JSON
 */
public class HTTPGetRemoteController {
	/**
	 * Request modes stored in getmethod: one remote chosen by order, or all remotes of a mac.
	 */
	private static final int GET_ONE_REMOTE_CONTROLLER = 0;
	private static final int GET_ALL_REMOTE_CONTROLLER = 1;
	
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetRemoteControllerListener getremotecontrollerlistener;
	private JSONParser jsonparser = new JSONParser();
	private CustomDialog progressdialog;
	private String device_mac;
	private int remote_order;
	private int getmethod = GET_ALL_REMOTE_CONTROLLER;
	
	public HTTPGetRemoteController(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}
	
	public void setHTTPGetRemoteControllerListener(HTTPGetRemoteControllerListener getremotecontrollerlistener) {
		this.getremotecontrollerlistener = getremotecontrollerlistener;
	}
	
	/**
	 * Single-remote mode. The request also sends r_order, and only that remote's local rows are
	 * replaced.
	 */
	public void startHTTPGetRemoteController(String device_mac, int remote_order) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateRemoteController");
		this.device_mac = device_mac;
		this.remote_order = remote_order;
		getmethod = GET_ONE_REMOTE_CONTROLLER;
		new GetRemoteController().execute();
	}
	
	/**
	 * All-remotes mode. remote_order keeps any earlier value but is not sent, because the task
	 * checks getmethod first.
	 */
	public void startHTTPGetRemoteController(String device_mac) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateRemoteController");
		this.device_mac = device_mac;
		getmethod = GET_ALL_REMOTE_CONTROLLER;
		new GetRemoteController().execute();
	}
	
	/**
	 * Called from doInBackground, so it runs on the worker thread and does its own open and close.
	 * Rows are deleted within the scope of the mode, key rows before controller rows. Each
	 * controller is then inserted, followed by its key list.
	 */
	private void ParseRemoteControllerJsonToDatabase(JSONArray messagearray ) {
		JSONObject object = null;
		String mac;
		int r_order;
		String r_name;
		int id;
		int brand;
		int frequency;
		int speed;
		
		mDatabase.open();
		
		if(getmethod == GET_ONE_REMOTE_CONTROLLER) {
			String[] where = {"mac", "r_order"};
			String[] wherevalue = {device_mac, String.valueOf(remote_order)};
			// For example, mac M with remote_order 3 deletes only the rows where mac = M and
			// r_order = "3"; the other remotes of M stay.
			mDatabase.deleteData("remote_controller_key", where, wherevalue);
			mDatabase.deleteData("remote_controller", where, wherevalue);
		}
		else if(getmethod == GET_ALL_REMOTE_CONTROLLER) {
			String[] where = {"mac"};
			String[] wherevalue = {device_mac};
			mDatabase.deleteData("remote_controller_key", where, wherevalue);
			mDatabase.deleteData("remote_controller", where, wherevalue);
		}
		
		try {
			for(int i=0;i<messagearray.length();i++) {
				object = messagearray.getJSONObject(i);
				mac = object.getString("mac");
				r_order = object.getInt("r_order");
				r_name = object.getString("r_name");
				id = object.getInt("id");
				brand = object.getInt("brand");
				frequency = object.getInt("frequency");
				speed = object.getInt("speed");
				mDatabase.insertRemoteControllerData(mac, r_order, r_name, id, brand, frequency, speed);
				
				// Keys carry the parent's mac and r_order, which ties them to the controller row
				// just inserted. A JSONException stops all further inserts, but the deletions
				// above stay in effect.
				JSONArray keyarray = object.getJSONArray("key");
				for(int j=0;j<keyarray.length();j++) {
					JSONObject keyobject = keyarray.getJSONObject(j);
					int key_order = keyobject.getInt("k_order");
					String k_name = keyobject.getString("k_name");
					int image = keyobject.getInt("image");
					int type = keyobject.getInt("type");
					int value = keyobject.getInt("value");
					mDatabase.insertRemoteControllerKeyData(mac, r_order, key_order, k_name, image, type, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mDatabase.close();
	}
	
	class GetRemoteController extends AsyncTask<String, String, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> getparams = new ArrayList<NameValuePair>();
			getparams.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			getparams.add(new BasicNameValuePair("mac", device_mac));
			// r_order is added only in single mode, so only then does the request name one remote.
			if(getmethod == GET_ONE_REMOTE_CONTROLLER) {
				getparams.add(new BasicNameValuePair("r_order", String.valueOf(remote_order)));
			}
			
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_remote_controller.php"), "POST", getparams);
			if(responeobj == null) {
				return -1;
			}
			
			MainDefine.DEBUG_PRINTLN("->Get Remote Controller = "+responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				// A result of 0 parses message into the database before returning. Other results
				// become the server's errno, and a missing field gives -1.
				if(result == 0) {
					JSONArray messagearray = responeobj.getJSONArray("message");
					ParseRemoteControllerJsonToDatabase(messagearray);
					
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

			// -1 covers both a null response and a JSON error. The failure callback runs only
			// after the user presses OK, and touching outside the dialog does not close it.
			if(result == -1) {
				CustomDialog errordialog = new CustomDialog(mContext);
				errordialog.setTitle(R.string.custom_dialog_warn_title_text);
				errordialog.setMessage(R.string.http_error_network_abnormal);
				errordialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
						if(getremotecontrollerlistener != null) {
							getremotecontrollerlistener.onHttpGetRemoteControllerFailed();
						}
					}
				});
				errordialog.setCanceledOnTouchOutside(false);
				errordialog.show();
			}
			else if(result == 0){
				if(getremotecontrollerlistener != null) {
					getremotecontrollerlistener.onHttpGetRemoteControllerSuccess();
				}
			}
			else if(result == 41 || result == 42) {
				// Codes 41 and 42 clear every remote of the mac, even in single mode, because this
				// where clause uses only mac.
				mDatabase.open();
				
				String[] where = {"mac"};
				String[] wherevalue = {device_mac};
				mDatabase.deleteData("remote_controller_key", where, wherevalue);
				mDatabase.deleteData("remote_controller", where, wherevalue);
				mDatabase.close();
				
				//服务器中没有红外遥控器相关数据
				if(getremotecontrollerlistener != null) {
					getremotecontrollerlistener.onHttpGetRemoteControllerFailed();
				}
			}
			else {
				// Any other errno shows the query-failed message and, as with -1, reports failure
				// only after OK is pressed.
				CustomDialog errordialog = new CustomDialog(mContext);
				errordialog.setTitle(R.string.custom_dialog_warn_title_text);
				errordialog.setMessage(R.string.http_error_sql_query_failed);
				errordialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
						if(getremotecontrollerlistener != null) {
							getremotecontrollerlistener.onHttpGetRemoteControllerFailed();
						}
					}
				});
				errordialog.setCanceledOnTouchOutside(false);
				errordialog.show();
			}
		}
	}
}
