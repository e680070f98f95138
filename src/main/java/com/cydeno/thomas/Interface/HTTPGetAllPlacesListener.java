/*
 * Two callbacks for fetching all places: success or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetAllPlacesListener {
	void onHttpGetAllPlacesSuccess();
	void onHttpGetAllPlacesFailed();
}
