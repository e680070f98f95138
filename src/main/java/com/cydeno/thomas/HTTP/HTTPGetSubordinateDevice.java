/*
 * Fetches the subordinate device records of an account from get_subordinate_device.php and inserts
 * each record into the local database: an account plus twenty mac strings.
 * startHTTPUpdateSubordinateDevice stores the account in a field and runs a GetSubordinateDevice
 * task. That task posts the account, parses the reply on the worker thread and reports to the
 * listener in onPostExecute. Only result 0 counts as success, and no dialog is shown for any
 * outcome.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetSubordinateDeviceListener;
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
 * @Description : get subordinate device by JSON
 */
public class HTTPGetSubordinateDevice {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetSubordinateDeviceListener getsubordinatedevicelistener;
	private JSONParser jsonparser = new JSONParser();
	private CustomDialog progressdialog;
	/**
	 * Set by the start method and read by the task when it builds the request.
	 */
	private String account;
	
	public HTTPGetSubordinateDevice(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}
	
	public void setHTTPGetSubordinateDeviceListener(HTTPGetSubordinateDeviceListener getsubordinatedevicelistener) {
		this.getsubordinatedevicelistener = getsubordinatedevicelistener;
	}
	
	public void startHTTPUpdateSubordinateDevice(String account) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateSubordinateDevice");
		this.account = account;
		new GetSubordinateDevice().execute();
	}
	
	/**
	 * Inserts one row per array element; no local rows are deleted first. Every key from mac1 to
	 * mac20 must be present, because getString throws JSONException on a missing key; that stops
	 * the loop and keeps earlier inserts. The database is opened and closed here, on the worker
	 * thread.
	 */
	private void ParseDeviceJsonToDatabase(JSONArray messagearray) {
		JSONObject object = null;
		String user_account;
		String mac1;
		String mac2;
		String mac3;
		String mac4;
		String mac5;
		String mac6;
		String mac7;
		String mac8;
		String mac9;
		String mac10;
		String mac11;
		String mac12;
		String mac13;
		String mac14;
		String mac15;
		String mac16;
		String mac17;
		String mac18;
		String mac19;
		String mac20;
		
		mDatabase.open();
		try {
			for(int i=0;i<messagearray.length();i++) {
				object = messagearray.getJSONObject(i);
				user_account = object.getString("account");
				mac1 = object.getString("mac1");
				mac2 = object.getString("mac2");
				mac3 = object.getString("mac3");
				mac4 = object.getString("mac4");
				mac5 = object.getString("mac5");
				mac6 = object.getString("mac6");
				mac7 = object.getString("mac7");
				mac8 = object.getString("mac8");
				mac9 = object.getString("mac9");
				mac10 = object.getString("mac10");
				mac11 = object.getString("mac11");
				mac12 = object.getString("mac12");
				mac13 = object.getString("mac13");
				mac14 = object.getString("mac14");
				mac15 = object.getString("mac15");
				mac16 = object.getString("mac16");
				mac17 = object.getString("mac17");
				mac18 = object.getString("mac18");
				mac19 = object.getString("mac19");
				mac20 = object.getString("mac20");
				mDatabase.insertSubordinateDevice(user_account, mac1, mac2, mac3, mac4, mac5, mac6, mac7, mac8, mac9, mac10, mac11, mac12, mac13, mac14, mac15, mac16, mac17, mac18, mac19, mac20);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mDatabase.close();
	}
	
	class GetSubordinateDevice extends AsyncTask<String, String, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... arg0) {
			List<NameValuePair> getparams = new ArrayList<NameValuePair>();
			getparams.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			// The account comes from the field, not from the execute arguments, which are empty.
			getparams.add(new BasicNameValuePair("account", account));
			
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_subordinate_device.php"), "POST", getparams);
			if(responeobj == null) {
				return -1;
			}
			
			MainDefine.DEBUG_PRINTLN("-->Get Subordinate device = "+responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				// A result of 0 means message holds the records. Otherwise the server's errno is
				// returned, and a null response or a missing field gives -1.
				if(result == 0) {
					JSONArray messagearray = responeobj.getJSONArray("message");
					ParseDeviceJsonToDatabase(messagearray);
					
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

			// Codes -1, 1 and 17 each have a branch, but all of them call the same failure
			// callback, so the listener cannot tell them apart. Only 0 reaches
			// onHttpGetSubordinateDeviceSuccess.
			if(result == -1) {
				if(getsubordinatedevicelistener != null) {
					getsubordinatedevicelistener.onHttpGetSubordinateDeviceFailed();
				}
			}
			else if(result == 0){
				if(getsubordinatedevicelistener != null) {
					getsubordinatedevicelistener.onHttpGetSubordinateDeviceSuccess();
				}
			}
			else if((result == 1)){
				if(getsubordinatedevicelistener != null) {
					getsubordinatedevicelistener.onHttpGetSubordinateDeviceFailed();
				}
			}
			else if((result == 17)){
				if(getsubordinatedevicelistener != null) {
					getsubordinatedevicelistener.onHttpGetSubordinateDeviceFailed();
				}
			}
			// any other error code is also reported as a failure
			else {
				if(getsubordinatedevicelistener != null) {
					getsubordinatedevicelistener.onHttpGetSubordinateDeviceFailed();
				}
			}
		}
	}
}
