/*
 * Two callbacks for fetching user data: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetUserDataListener {
	void onHttpGetUserDataSuccess();
	void onHttpGetUserDataFailed();
}
