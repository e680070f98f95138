/*
 * Gives the sensor screen the motion sensor's table, icon and the words for its two states.
 */
package com.cydeno.thomas.UI;

import com.cydeno.thomas.R;

/** The motion sensor (type 33 project 1): nobody / somebody, and its battery. */
public class DeviceMotionSensorActivity extends DeviceSensorActivity {

    @Override
    protected String getDeviceTable() {
        return "motion_sensor_device";
    }

    @Override
    protected int getSensorImage() {
        return R.drawable.device_icon_motion_sensor;
    }

    @Override
    protected int getStatusText(int status) {
        // Only status 0 reads as nobody; refreshDeviceView in DeviceSensorActivity calls this only
        // for status 0 or 1.
        return status == 0 ? R.string.device_list_device_status_nobody : R.string.device_list_device_status_somebody;
    }
}
