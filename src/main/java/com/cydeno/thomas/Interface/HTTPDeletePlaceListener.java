/*
 * Two callbacks for deleting a place's data: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPDeletePlaceListener {
	void onHttpDeletePlaceDataSuccess();
	void onHttpDeletePlaceDataFailed();
}
