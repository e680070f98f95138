/*
 * Two callbacks for updating an operation timer: finished or failed.
 */
package com.cydeno.thomas.Interface;

public interface HTTPUpdateOperationTimerListener {
	void onHttpUpdateOperationTimerFinish();
	void onHttpUpdateOperationTimerFailed();
}
