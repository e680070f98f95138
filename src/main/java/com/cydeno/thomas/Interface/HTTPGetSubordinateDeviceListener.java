/*
 * Two callbacks for fetching subordinate devices: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetSubordinateDeviceListener {
	void onHttpGetSubordinateDeviceSuccess();
	void onHttpGetSubordinateDeviceFailed();
}
