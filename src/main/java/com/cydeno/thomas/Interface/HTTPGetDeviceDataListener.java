/*
 * Two callbacks for fetching device data: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetDeviceDataListener {
	void onHttpGetDeviceDataSuccess();
	void onHttpGetDeviceDataFailed();
}
