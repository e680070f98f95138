/*
 * Two callbacks for updating place data: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPUpdatePlaceListener {
	void onHttpUpdatePlaceDataSuccess();
	void onHttpUpdatePlaceDataFailed();
}
