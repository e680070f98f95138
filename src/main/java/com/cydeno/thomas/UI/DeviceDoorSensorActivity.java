/*
 * Supplies the sensor screen's three hooks for this sensor: its table, its icon and the text for a
 * status value.
 */
package com.cydeno.thomas.UI;

import com.cydeno.thomas.R;

/** The door sensor (type 33 project 2): closed / open, and its battery. */
public class DeviceDoorSensorActivity extends DeviceSensorActivity {

    @Override
    protected String getDeviceTable() {
        return "door_sensor_device";
    }

    @Override
    protected int getSensorImage() {
        return R.drawable.device_icon_door_sensor;
    }

    @Override
    protected int getStatusText(int status) {
        // Only 0 reads as closed; every other value reads as open.
        return status == 0 ? R.string.device_list_device_status_close : R.string.device_list_device_status_open;
    }
}
