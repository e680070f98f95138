/*
 * HTTPUpdateSystemMessage calls these on the main thread: success for result 0, failure otherwise.
 */
package com.cydeno.thomas.Interface;

public interface HTTPUpdateSystemMessageListener {
	void onHttpUpdateSystemMessageSuccess();
	void onHttpUpdateSystemMessageFailed();
}
