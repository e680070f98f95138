/*
 * Three callbacks for fetching system messages: success, failure or refresh.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetSystemMessageListener {
	void onHttpGetSystemMessageSuccess();
	void onHttpGetSystemMessageFailed();
	void onHttpGetSystemMessageRefresh();
}
