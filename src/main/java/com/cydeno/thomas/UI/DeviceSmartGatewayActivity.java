/*
 * Shows a gateway's WAN, LAN, Wi-Fi name, security alarm and alarm delay from its row in
 * smart_gateway_device, and lets the user change the last two. readDeviceRow fills the fields,
 * refreshDeviceView turns them into text, and the alarm button and the delay row send commands
 * through sendcommand. The controls never write the fields themselves; updateSettingToDatabase
 * stores incoming setting reports in the table, and the fields change only when readDeviceRow runs
 * again. Clicks on any other view go to the base class.
 */
package com.cydeno.thomas.UI;

import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Custom.CustomEditDialog;
import com.cydeno.thomas.Interface.OnCancelCustomEditDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomEditDialogListener;
import com.cydeno.thomas.R;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * The smart gateway (type 1 project 1): its WAN, LAN and Wi-Fi state, and its security alarm
 * (command 0x0340 + 0 off / 1 on) and alarm delay (command 0x0341 + seconds, one byte). The device
 * answers with the stored value, which reaches the table as report 0x2240 / 0x2241.
 */
public class DeviceSmartGatewayActivity extends DeviceStateActivity {

    public static final int GATEWAY_SET_SECURITY_ALARM = 0x0340;
    public static final int GATEWAY_SET_ALARM_DELAY = 0x0341;

    private TextView wanstatustext;
    private TextView lanstatustext;
    private TextView wifissidtext;
    private TextView securityalarmtext;
    private Button securityalarmbtn;
    private TextView alarmdelaytext;
    private RelativeLayout alarmdelaylayout;

    /**
     * Filled by readDeviceRow; 1 means connected, and any other value is shown as disconnected.
     */
    private int devicewanstatus;
    private int devicelanstatus;
    private String devicewifissid;
    /**
     * 1 is on; any other value is shown as off, and the toggle then sends 1.
     */
    private int devicesecurityalarm;
    private int devicealarmdelay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_smart_gateway;
    }

    @Override
    protected String getDeviceTable() {
        return "smart_gateway_device";
    }

    @Override
    protected String getVersionColumn() {
        return "yet6950_version";
    }

    @Override
    protected void readDeviceRow(Cursor cursor) {
        devicewanstatus = cursor.getInt(cursor.getColumnIndex("wan_status"));
        // The LAN line shows lan1_status only.
        devicelanstatus = cursor.getInt(cursor.getColumnIndex("lan1_status"));
        devicewifissid = cursor.getString(cursor.getColumnIndex("wifi_ssid"));
        devicesecurityalarm = cursor.getInt(cursor.getColumnIndex("security_alarm"));
        // The delay is stored as the report's byte, signed: 200 s reads back as -56.
        devicealarmdelay = cursor.getInt(cursor.getColumnIndex("alarm_delay")) & 0xFF;
    }

    @Override
    protected void initDeviceView() {
        wanstatustext = (TextView) findViewById(R.id.device_smart_gateway_wan_status_text);
        lanstatustext = (TextView) findViewById(R.id.device_smart_gateway_lan_status_text);
        wifissidtext = (TextView) findViewById(R.id.device_smart_gateway_wifi_ssid_text);
        securityalarmtext = (TextView) findViewById(R.id.device_smart_gateway_security_alarm_text);
        securityalarmbtn = (Button) findViewById(R.id.device_smart_gateway_security_alarm_btn);
        // Clicks on the button and on the delay row both go to this activity's onClick.
        securityalarmbtn.setOnClickListener(this);
        alarmdelaytext = (TextView) findViewById(R.id.device_smart_gateway_alarm_delay_text);
        alarmdelaylayout = (RelativeLayout) findViewById(R.id.device_smart_gateway_alarm_delay_layout);
        alarmdelaylayout.setOnClickListener(this);
    }

    @Override
    protected void refreshDeviceView() {
        wanstatustext.setText(devicewanstatus == 1 ? R.string.device_smart_gateway_connected : R.string.device_smart_gateway_disconnected);
        lanstatustext.setText(devicelanstatus == 1 ? R.string.device_smart_gateway_connected : R.string.device_smart_gateway_disconnected);
        wifissidtext.setText(devicewifissid);
        // The button offers the opposite of the current state; with the alarm on, it reads turn
        // off.
        if (devicesecurityalarm == 1) {
            securityalarmtext.setText(R.string.device_smart_gateway_security_alarm_on);
            securityalarmbtn.setText(R.string.device_smart_gateway_security_alarm_turn_off);
        } else {
            securityalarmtext.setText(R.string.device_smart_gateway_security_alarm_off);
            securityalarmbtn.setText(R.string.device_smart_gateway_security_alarm_turn_on);
        }
        // Shows the delay with the unit string appended, for example 30 followed by the unit.
        alarmdelaytext.setText(devicealarmdelay + getResources().getString(R.string.device_smart_gateway_alarm_delay_unit));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_smart_gateway_security_alarm_btn) {
            // Sends the opposite of the stored state, 0 when it is 1 and otherwise 1; the field
            // stays as it is until readDeviceRow reads the table again.
            if (sendcommand != null)
                sendcommand.startSendControlCommand(GATEWAY_SET_SECURITY_ALARM, (byte) (devicesecurityalarm == 1 ? 0 : 1), 3);
        } else if (v.getId() == R.id.device_smart_gateway_alarm_delay_layout) {
            showAlarmDelayDialog();
        } else {
            // Any other view is handled by the base class.
            super.onClick(v);
        }
    }

    private void showAlarmDelayDialog() {
        CustomEditDialog dialog = new CustomEditDialog(this);
        dialog.setTitle(R.string.device_smart_gateway_alarm_delay);
        // Opens pre-filled with the current delay, with number-only input.
        dialog.setEditText(String.valueOf(devicealarmdelay), R.string.device_smart_gateway_alarm_delay_edit, InputType.TYPE_CLASS_NUMBER);
        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener() {
            @Override
            public void onClick(CustomEditDialog dialog, String input) {
                // -1 marks input that would not parse, so empty or non-numeric text fails the
                // range check below.
                int delay = -1;
                try {
                    delay = Integer.parseInt(input.trim());
                } catch (NumberFormatException e) {
                }
                // The edit dialog closes before the check, so an out-of-range entry shows the
                // warning and the user must open the editor again.
                dialog.dismiss();
                // The delay travels as one byte.
                if (delay < 0 || delay > 255) {
                    // For example, 300 or -5 reach this warning, while 0 and 255 are accepted.
                    CustomDialog warn = new CustomDialog(DeviceSmartGatewayActivity.this);
                    warn.setTitle(R.string.custom_dialog_warn_title_text);
                    warn.setMessage(R.string.device_smart_gateway_alarm_delay_range);
                    warn.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    warn.show();
                } else if (sendcommand != null) {
                    // The cast keeps the low 8 bits, so 200 goes out as the byte 0xC8, which is
                    // -56 as a Java byte.
                    sendcommand.startSendControlCommand(GATEWAY_SET_ALARM_DELAY, (byte) delay, 3);
                }
            }
        });
        dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener() {
            @Override
            public void onClick(CustomEditDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected boolean updateSettingToDatabase(UDPPackageParse udppackage) {
        // Only the two gateway setting reports are handled, each returning the data manager's
        // result; any other command returns false.
        if (udppackage.getCommand() == 0x2240)
            return rcvdatamanager.updateSecurityAlarmToDatabase(null, udppackage);
        if (udppackage.getCommand() == 0x2241)
            return rcvdatamanager.updateAlarmDelayToDatabase(null, udppackage);
        return false;
    }
}
