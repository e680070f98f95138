/*
 * The start method stores account, password and domain in fields and launches an AsyncTask.
 * onPreExecute shows a wait dialog kept in progressdialog. doInBackground posts to the domain the
 * caller gave and, on result 0, writes the reply into SystemManager from the worker thread.
 * onPostExecute closes the wait dialog and then either reports success or shows the warning.
 * SystemManager's server domain is replaced only from a successful reply.
 */
package com.cydeno.thomas.HTTP;

import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.HTTPUserLoginListener;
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
 * Signs an account in at the server given by its domain ("host:port", user_login.php). On success
 * it keeps the session in SystemManager: current account, account type (0 master, 1 sub-account),
 * master account, and the server domain and TCP relay address ("host:port") from the reply. A
 * refusal or no reply shows a warning dialog; its OK button calls onHttpUserLoginFailed.
 */
public class HTTPUserLogin {
	private Context mContext;
	private SystemManager sysManager;
	private HTTPUserLoginListener userloginlistener;
	private JSONParser jsonparser = new JSONParser();
	private CustomDialog progressdialog;
	private String loginaccount;
	private String loginpassword;
	private String serverdomain;

	public HTTPUserLogin(Context context) {
		this.mContext = context;
		sysManager = new SystemManager(mContext);
	}

	public void setHTTPUserLoginListener(HTTPUserLoginListener userloginlistener) {
		this.userloginlistener = userloginlistener;
	}

	public void startHTTPUserLogin(String account, String password, String domain) {
		MainDefine.DEBUG_PRINTLN("->In startHTTPUserLogin");
		this.loginaccount = account;
		this.loginpassword = password;
		this.serverdomain = domain;
		new UserLogin().execute();
	}

	/**
	 * The keys are stored one at a time, so a missing later key throws after the earlier ones are
	 * written, and the task still reports -1.
	 */
	private void ParseLoginJsonToSystemManager(JSONObject object) throws JSONException {
		sysManager.setSharedCurrentAccount(object.getString("user_account"));
		sysManager.setSharedAccountType(object.getInt("account_type"));
		sysManager.setSharedMasterAccount(object.getString("master_account"));
		sysManager.setSharedCurrentServerDomain(object.getString("server_domain"));
		sysManager.setSharedCurrentServerIp(object.getString("server_ip"));
	}

	class UserLogin extends AsyncTask<String, String, Integer> {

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
			params.add(new BasicNameValuePair("account", loginaccount));
			params.add(new BasicNameValuePair("password", loginpassword));

			JSONObject responeobj = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(serverdomain, "user_login.php"), "POST", params);
			if(responeobj == null) {
				return -1;
			}

			MainDefine.DEBUG_PRINTLN("-->User Login = " + responeobj.toString());

			try {
				int result = responeobj.getInt("result");
				if(result == 0) {
					// Only the first object of the message array is read; an empty array throws
					// and ends as -1.
					ParseLoginJsonToSystemManager(responeobj.getJSONArray("message").getJSONObject(0));
					return result;
				}
				else {
					// The errno goes to onPostExecute, where any value other than 0 and -1 shows
					// the refusal text.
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
			// The wait dialog is closed before either branch, so the success listener runs after
			// it is gone.
			progressdialog.dismiss();

			if(result == 0) {
				if(userloginlistener != null) {
					userloginlistener.onHttpUserLoginSuccess();
				}
			}
			else {
				CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle(R.string.custom_dialog_warn_title_text);
				// -1 covers no reply, a reply that is not JSON, or missing keys, and shows the
				// network message; a server errno shows the refusal.
				mDialog.setMessage(result == -1 ? R.string.http_error_network_abnormal : R.string.start_user_login_dialog_refused);
				// The failure callback waits for OK, so the caller learns of the failure only
				// after the warning is acknowledged. A tap outside does not close this dialog.
				mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
						if(userloginlistener != null) {
							userloginlistener.onHttpUserLoginFailed();
						}
					}
				});
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		}
	}
}
