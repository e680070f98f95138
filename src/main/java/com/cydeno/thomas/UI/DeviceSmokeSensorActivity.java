/*
 * Supplies the shared sensor screen with the smoke sensor's table, its icon and how its status
 * value reads.
 */
package com.cydeno.thomas.UI;

import com.cydeno.thomas.R;

/** The smoke sensor (type 33 project 3): safe / danger, and its battery. */
public class DeviceSmokeSensorActivity extends DeviceSensorActivity {

    @Override
    protected String getDeviceTable() {
        return "smoke_sensor_device";
    }

    @Override
    protected int getSensorImage() {
        return R.drawable.device_icon_smoke_sensor;
    }

    @Override
    protected int getStatusText(int status) {
        // Status 0 reads as safe, and any other value reads as danger.
        return status == 0 ? R.string.device_list_device_status_safety : R.string.device_list_device_status_danger;
    }
}
