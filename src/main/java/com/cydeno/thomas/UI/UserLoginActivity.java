/*
 * Pre-fills the account and server fields from SystemManager's last session. On a tap it checks
 * that all three fields are non-empty, then hands them to HTTPUserLogin with userloginlistener.
 * Only the success callback acts: it opens MainActivity and finishes this screen, while a failure
 * leaves the fields as they are for another try.
 */
package com.cydeno.thomas.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.HTTP.HTTPUserLogin;
import com.cydeno.thomas.Interface.HTTPUserLoginListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

/**
 * Sign-in: account, password and the server's address ("host:port"). An empty field is refused
 * here; the server's refusal is shown by HTTPUserLogin. On success HTTPUserLogin has stored the
 * session in SystemManager, and this screen opens MainActivity and finishes.
 */
public class UserLoginActivity extends BaseUI implements View.OnClickListener {

	private EditText accountedit;
	private EditText passwordedit;
	private EditText serveredit;
	private Button loginbtn;
	private SystemManager sysManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		sysManager = new SystemManager(this);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.user_login_btn:
			// Account and server are trimmed, but the password is taken as typed, so its leading
			// or trailing spaces are sent, and a password of only spaces passes the empty check.
			String account = accountedit.getText().toString().trim();
			String password = passwordedit.getText().toString();
			String server = serveredit.getText().toString().trim();
			// For account and server, a field of only spaces counts as empty: "  " trims to length
			// 0 and gets the warning dialog instead of a request.
			if(account.length() == 0 || password.length() == 0 || server.length() == 0) {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.custom_dialog_warn_title_text);
				dialog.setMessage(R.string.start_user_login_dialog_empty_field);
				dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				// A new HTTPUserLogin is made for each tap that passes the check.
				HTTPUserLogin httpuserlogin = new HTTPUserLogin(this);
				httpuserlogin.setHTTPUserLoginListener(userloginlistener);
				httpuserlogin.startHTTPUserLogin(account, password, server);
			}
			break;
		}
	}

	private void initView() {
		accountedit = (EditText)findViewById(R.id.user_login_account_edit);
		passwordedit = (EditText)findViewById(R.id.user_login_password_edit);
		serveredit = (EditText)findViewById(R.id.user_login_server_edit);
		// The last session's account and server are offered again.
		if(sysManager.getSharedCurrentAccount() != null) {
			accountedit.setText(sysManager.getSharedCurrentAccount());
		}
		if(sysManager.getSharedCurrentServerDomain() != null) {
			serveredit.setText(sysManager.getSharedCurrentServerDomain());
		}
		loginbtn = (Button)findViewById(R.id.user_login_btn);
		loginbtn.setOnClickListener(this);
	}

	/**
	 * Assigned when the activity is constructed, before onCreate, so it is already set when
	 * onClick passes it on.
	 */
	private HTTPUserLoginListener userloginlistener = new HTTPUserLoginListener() {
		@Override
		public void onHttpUserLoginSuccess() {
			Intent intent = new Intent();
			intent.setClass(UserLoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onHttpUserLoginFailed() {}
	};
}
