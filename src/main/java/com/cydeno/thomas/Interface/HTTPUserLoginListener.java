/*
 * Success comes after the session is stored; failure comes after the warning dialog's OK is
 * pressed.
 */
package com.cydeno.thomas.Interface;

public interface HTTPUserLoginListener {
	void onHttpUserLoginSuccess();
	void onHttpUserLoginFailed();
}
