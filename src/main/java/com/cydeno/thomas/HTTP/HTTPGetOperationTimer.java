/*
 * Downloads operation timers from get_operation_timer_data.php and writes them to the local
 * operation_timer table, then notifies the listener. The no-argument start posts the current
 * account and rebuilds the table from the full list. The mac overload posts one device mac and
 * only updates rows whose mac and type match. Each start runs a new AsyncTask that opens the
 * shared Database in onPreExecute, does the request and the writes in doInBackground, and closes
 * the database in onPostExecute. The listener is read in onPostExecute, so it must be set before a
 * task finishes for that task to call it.
 */
package com.cydeno.thomas.HTTP;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPGetOperationTimerListener;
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
 * HTTP Get Timer
 */
public class HTTPGetOperationTimer {
	private Context mContext;
	private Database mDatabase;
	private SystemManager sysManager;
	private HTTPGetOperationTimerListener timerlistener;
	/**
	 * Shared by every task this object starts, whichever kind.
	 */
	private JSONParser jsonparser = new JSONParser();
	
	/**
	 * Only builds the Database helper and the SystemManager and opens nothing; each task opens and
	 * closes the database itself.
	 */
	public HTTPGetOperationTimer(Context context) {
		this.mContext = context;
		mDatabase = new Database(mContext);
		sysManager = new SystemManager(mContext);
	}
	
	
	public void setHTTPGetOperationTimerListener(HTTPGetOperationTimerListener timerlistener) {
		this.timerlistener = timerlistener;
	}
	
	/**
	 * Fetches every timer for the account held by SystemManager and replaces the local table with
	 * them. No argument is passed to the task.
	 */
	public void startHTTPGetOperationTimer() {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetOperationTimer");
		new GetAllOperationTimer().execute();
	}
	
	
	/**
	 * Fetches the timers of one device and updates matching local rows in place. The mac is passed
	 * to the background task so each call fetches its own device.
	 */
	public void startHTTPGetOperationTimer(String device_mac) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPGetOperationTimer");
		new GetOperationTimer().execute(device_mac);
	}
	
	/**
	 * Rebuilds operation_timer from a full server list. The deletion comes first, then there is
	 * one insert per element, with all fourteen fields read by key.
	 */
	private void ParseAllTimerJsonToDatabase(JSONArray messagearray) {
		JSONObject object;
		String mac;
		int timer_type;
		int enable;
		int operation;
		int hour;
		int minute;
		int monday;
		int tuesday;
		int wednesday;
		int thursday;
		int friday;
		int saturday;
		int sunday;
		int circulate;
		try {
			// Runs before the loop, so an empty array still clears the table. A missing key or
			// wrong type throws JSONException, which ends the loop and keeps only the rows
			// inserted before it.
			mDatabase.deleteData("operation_timer");
			for(int i=0;i<messagearray.length();i++) {
				object = messagearray.getJSONObject(i);
				mac = object.getString("mac");
				timer_type = object.getInt("timer_type");
				enable = object.getInt("enable");
				operation = object.getInt("operation");
				hour = object.getInt("hour");
				minute = object.getInt("minute");
				monday = object.getInt("monday");
				tuesday = object.getInt("tuesday");
				wednesday = object.getInt("wednesday");
				thursday = object.getInt("thursday");
				friday = object.getInt("friday");
				saturday = object.getInt("saturday");
				sunday = object.getInt("sunday");
				circulate = object.getInt("circulate");
				mDatabase.insertOperationTimerData(mac, timer_type, enable, operation, hour, minute, monday, tuesday, wednesday, thursday, friday, saturday, sunday, circulate);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only updates existing rows, so a timer with no matching local row is not added. Every field
	 * except mac and timer_type goes into ContentValues under its column name.
	 */
	private void ParseTimerJsonToDatabase(JSONArray messagearray) {
		JSONObject object;
		try {
			for(int i=0;i<messagearray.length();i++) {
				object = messagearray.getJSONObject(i);
				ContentValues value = new ContentValues();
				
				String mac = object.getString("mac");
				int timer_type = object.getInt("timer_type");
				value.put("enable", object.getInt("enable"));
				value.put("operation", object.getInt("operation"));
				value.put("hour", object.getInt("hour"));
				value.put("minute", object.getInt("minute"));
				value.put("monday", object.getInt("monday"));
				value.put("tuesday", object.getInt("tuesday"));
				value.put("wednesday", object.getInt("wednesday"));
				value.put("thursday", object.getInt("thursday"));
				value.put("friday", object.getInt("friday"));
				value.put("saturday", object.getInt("saturday"));
				value.put("sunday", object.getInt("sunday"));
				value.put("circulate", object.getInt("circulate"));

				// The JSON key timer_type is matched against the column named type. For example,
				// mac M with timer_type 2 updates the rows where mac = M and type = "2".
				String[] where = {"mac", "type"};
				String[] wherevalue = {mac, String.valueOf(timer_type)};
				mDatabase.updateData("operation_timer", value, where, wherevalue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Per-device fetch. params[0] must be the device mac, as passed by
	 * startHTTPGetOperationTimer(String).
	 */
	class GetOperationTimer extends AsyncTask<String, String, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opened on the UI thread before doInBackground writes to it, and closed in
			// onPostExecute after those writes are done.
			mDatabase.open();
		}

		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> Params = new ArrayList<NameValuePair>();
			Params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			Params.add(new BasicNameValuePair("mac", params[0]));
			
			// The URL is built each run from the domain held by SystemManager. If makeHttpRequest
			// returns null, the task ends with -1.
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_operation_timer_data.php"), "POST", Params);
			if(responeobj == null) {
				return -1;
			}
			
			MainDefine.DEBUG_PRINTLN("->Get Timer Response = "+responeobj.toString());
			
			try {
				int result = responeobj.getInt("result");
				// A result of 0 means message holds the timer array. Any other result returns the
				// server's errno, and a missing key gives -1. A parse error inside
				// ParseTimerJsonToDatabase is caught there, so this branch still returns 0.
				if(result == 0) {
					JSONArray messagearray = responeobj.getJSONArray("message");
					ParseTimerJsonToDatabase(messagearray);
					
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
			mDatabase.close();

			// The returned code is not checked. The same finish callback fires for 0, an errno or
			// -1, after the database is closed.
			if(timerlistener != null) {
				timerlistener.onHttpGetOperationTimerFinish();
			}
		}
	}
	
	class GetAllOperationTimer extends AsyncTask<String, String, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDatabase.open();
		}

		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> Params = new ArrayList<NameValuePair>();
			Params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
			// Posts the account rather than a mac, to the same endpoint the per-device task uses.
			Params.add(new BasicNameValuePair("account", sysManager.getSharedCurrentAccount()));
			
			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "get_operation_timer_data.php"), "POST", Params);
			if(responeobj == null) {
				return -1;
			}
			
			MainDefine.DEBUG_PRINTLN("->Get All Timer = "+responeobj.toString());
			
			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					JSONArray messagearray = responeobj.getJSONArray("message");
					ParseAllTimerJsonToDatabase(messagearray);
					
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
			mDatabase.close();
			
			if(timerlistener != null) {
				timerlistener.onHttpGetOperationTimerFinish();
			}
		}
	}
}
