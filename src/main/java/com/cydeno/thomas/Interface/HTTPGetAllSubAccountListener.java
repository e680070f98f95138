/*
 * One callback telling that fetching all sub-accounts has finished.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetAllSubAccountListener {
	void onHttpGetAllSubAccountFinish();
}
