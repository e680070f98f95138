/*
 * Two callbacks for restoring defaults: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPRestoreDefaultListener {
	void onHttpRestoreDefaultSuccess();
	void onHttpRestoreDefaultFailed();
}
