/*
 * Two callbacks for fetching remote controllers: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetRemoteControllerListener {
	void onHttpGetRemoteControllerSuccess();
	void onHttpGetRemoteControllerFailed();
}
