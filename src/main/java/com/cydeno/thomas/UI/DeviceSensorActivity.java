package com.cydeno.thomas.UI;

import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeno.thomas.R;

/**
 * The sensor screens (type 33, projects 1 to 5): the sensor's state (status 0 or 1, in the
 * sensor's own words) and its battery level, from its table. Each sensor names its table, icon,
 * words and firmware column.
 */
public abstract class DeviceSensorActivity extends DeviceStateActivity {

    private ImageView sensorimage;
    private TextView statustext;
    private TextView batterytext;
    private int devicebatteryenergy;

    /** The sensor's icon. */
    protected abstract int getSensorImage();

    /** The words for status 0 and status 1. */
    protected abstract int getStatusText(int status);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_sensor;
    }

    @Override
    protected String getVersionColumn() {
        // Projects 1 to 5 in order, as FirmwareUpdate reads them.
        return "yet620" + (deviceproject - 1) + "_version";
    }

    @Override
    protected void readDeviceRow(Cursor cursor) {
        devicebatteryenergy = cursor.getInt(cursor.getColumnIndex("battery_energy"));
    }

    @Override
    protected void initDeviceView() {
        sensorimage = (ImageView) findViewById(R.id.device_sensor_image);
        sensorimage.setImageResource(getSensorImage());
        statustext = (TextView) findViewById(R.id.device_sensor_status_text);
        batterytext = (TextView) findViewById(R.id.device_sensor_battery_text);
    }

    @Override
    protected void refreshDeviceView() {
        if (devicestatus == 0 || devicestatus == 1)
            statustext.setText(getStatusText(devicestatus));
        else
            statustext.setText(R.string.device_list_device_status_unknown);
        batterytext.setText(devicebatteryenergy + "%");
    }
}
