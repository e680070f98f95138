/*
 * Three callbacks for fetching all devices: success with the list as rows of key-to-value maps, no
 * device, or failure.
 */
package com.cydeno.thomas.Interface;

import java.util.ArrayList;
import java.util.HashMap;

public interface HTTPGetAllDevicesListener {
	void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list);
	void onHttpGetAllDevicesNoDevice();
	void onHttpGetAllDevicesFailed();
}
