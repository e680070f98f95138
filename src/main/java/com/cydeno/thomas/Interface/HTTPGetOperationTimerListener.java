/*
 * One callback telling that fetching operation timers has finished.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetOperationTimerListener {
	void onHttpGetOperationTimerFinish();
}
