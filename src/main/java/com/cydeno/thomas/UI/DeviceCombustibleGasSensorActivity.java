/*
 * Supplies the sensor screen's three hooks for this sensor: its table, its icon and the text for a
 * status value.
 */
package com.cydeno.thomas.UI;

import com.cydeno.thomas.R;

/** The combustible gas sensor (type 33 project 4): safe / danger, and its battery. */
public class DeviceCombustibleGasSensorActivity extends DeviceSensorActivity {

    @Override
    protected String getDeviceTable() {
        return "combustible_gas_sensor_device";
    }

    @Override
    protected int getSensorImage() {
        return R.drawable.device_icon_combustible_gas_sensor;
    }

    @Override
    protected int getStatusText(int status) {
        // Only 0 reads as safe; every other value, including unexpected ones, reads as danger.
        return status == 0 ? R.string.device_list_device_status_safety : R.string.device_list_device_status_danger;
    }
}
