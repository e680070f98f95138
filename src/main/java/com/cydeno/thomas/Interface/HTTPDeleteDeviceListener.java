/*
 * A single callback telling that a device deletion has finished.
 */
package com.cydeno.thomas.Interface;

public interface HTTPDeleteDeviceListener {
	void onHttpDeleteDeviceFinish();
}
