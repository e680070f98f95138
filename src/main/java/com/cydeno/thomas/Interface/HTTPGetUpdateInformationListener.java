/*
 * Two callbacks for update information: success with version name, version code and description,
 * or failure.
 */
package com.cydeno.thomas.Interface;

public interface HTTPGetUpdateInformationListener {
	void onHttpGetUpdateInformationSuccess(String version, int versioncode, String description);
	void onHttpGetUpdateInformationFailed();
}
