/*
 * One callback telling that updating the active device has finished.
 */
package com.cydeno.thomas.Interface;

public interface HTTPUpdateActiveListener {
	void onHttpUpdateActiveDeviceFinish();
}
