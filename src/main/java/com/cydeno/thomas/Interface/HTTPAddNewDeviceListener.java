/*
 * Two callbacks for adding a new device: one when it finishes, one on failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPAddNewDeviceListener {
	void onHttpAddNewDeviceFinish();
	void onHttpAddNewDeviceFailed();
}
