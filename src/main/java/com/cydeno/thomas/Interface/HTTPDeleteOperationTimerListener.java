/*
 * Two callbacks for deleting an operation timer: finished or failed.
 */
package com.cydeno.thomas.Interface;

public interface HTTPDeleteOperationTimerListener {
	void onHttpDeleteOperationTimerFinish();
	void onHttpDeleteOperationTimerFailed();
}
