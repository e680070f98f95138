package com.cydeno.thomas.UI;

import android.content.Intent;
import android.os.Bundle;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

/**
 * The launcher. An account is signed in when pref user_personal/login_mode is 1 (MainActivity sets
 * it, logout clears it) and SystemManager holds a current account: then it opens MainActivity,
 * otherwise UserLoginActivity. Either way it finishes.
 */
public class StartActivity extends BaseUI {

	// Set by MainActivity once it has started for a signed-in account.
	public static boolean islogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemManager sysManager = new SystemManager(this);
		Intent intent = new Intent();
		if(sysManager.getIntSharedPreferences("user_personal", "login_mode") == 1
				&& sysManager.getSharedCurrentAccount() != null) {
			MainDefine.DEBUG_PRINTLN("-->In StartActivity logged in: " + sysManager.getSharedCurrentAccount());
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, UserLoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
