package com.cydeno.thomas.UI;

import com.cydeno.thomas.R;

/** The water sensor (type 33 project 5): safe / danger, and its battery; its advanced settings (alarm type, trigger mode) are DeviceWaterSensorAdvancedActivity. */
public class DeviceWaterSensorActivity extends DeviceSensorActivity {

    @Override
    protected String getDeviceTable() {
        return "water_sensor_device";
    }

    @Override
    protected int getSensorImage() {
        return R.drawable.device_icon_water_sensor;
    }

    @Override
    protected int getStatusText(int status) {
        return status == 0 ? R.string.device_list_device_status_safety : R.string.device_list_device_status_danger;
    }

    @Override
    protected Class<?> getAdvancedSettingClass() {
        return DeviceWaterSensorAdvancedActivity.class;
    }
}
