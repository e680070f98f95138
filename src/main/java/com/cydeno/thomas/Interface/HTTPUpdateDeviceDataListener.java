/*
 * Two callbacks for updating device data: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPUpdateDeviceDataListener {
	void onHttpUpdateDeviceDataSuccess();
	void onHttpUpdateDeviceDataFailed();
}
