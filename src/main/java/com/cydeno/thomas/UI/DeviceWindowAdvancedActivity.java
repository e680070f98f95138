/*
 * Shows and edits advanced settings for one window-control device, identified by the MAC address
 * passed in the launching intent. Device values are loaded from the local "window_control_device"
 * table into fields, then pushed into a journey button and three radio groups. User edits go out
 * through a SendControlCommand, which is built only once the bound TCP service connects. Incoming
 * TCP packets and local broadcasts update the database. getLocalDatabase then reloads the fields
 * and the refresh methods redraw the controls, while a flag stops those redraws from echoing back
 * out as commands.
 */
package com.cydeno.thomas.UI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomEditDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.OnCancelCustomEditDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomEditDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.DataManager;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;

public class DeviceWindowAdvancedActivity extends BaseUI implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * A command-6 TCP packet whose data length is exactly this value starts an HTTP fetch of
     * device data, while a longer one is unwrapped as an embedded UDP package and dispatched.
     */
    private final static int REMOTE_RESPONSE_RESULT_LENGTH = 1;

    private RadioButton clockwiseradiobtn;
    private RadioButton anticlockwiseradiobtn;
    private RadioButton momentaryradiobtn;
    private RadioButton toggleradiobtn;

    private Button journeybtn;
    private RadioGroup modegroup;
    private RadioGroup directiongroup;

    private ImageButton backbtn;

    /**
     * devicemac is the lookup key and is set only from the intent; the fields below it mirror one
     * database row and are overwritten each time getLocalDatabase finds that row.
     */
    private String devicemac;
    private String devicename;
    private int devicetype;
    private int deviceproject;
    private String deviceip;
    private int deviceonline;
    private int devicetotaljourney;
    private int devicemode;
    private int devicemotordirection;
    private int devicecascading;

    private Database mdatabase;
    /**
     * Stays null until the TCP service connects, so onCheckedChanged checks for null before
     * sending.
     */
    private SendControlCommand sendcommand;
    private ReceiveDataManager rcvdatamanager;
    private TCPBindService windowbindservice;
    private RelativeLayout cascadinglayout;

    private RadioGroup cascadinggroup;
    private RadioButton cascadingenableradiobtn;
    private RadioButton cascadingdisableradiobtn;

    /**
     * True while refreshDeviceSetting checks radio buttons in code, so onCheckedChanged can tell
     * those programmatic changes from user taps and does not send commands for them.
     */
    private boolean isrefreshingsetting;

    /**
     * Binding is asynchronous, so these callbacks run after onCreate has returned. Registering
     * tcpserverlistener here is what routes received TCP packets into this activity.
     */
    private ServiceConnection windowbindserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TCPBindService.TCPBinderService bindService = (TCPBindService.TCPBinderService) service;

            windowbindservice = bindService.getService();

            windowbindservice.setTCPServiceListener(tcpserverlistener);

            // The send helper is created here rather than in onCreate because SendControlCommand
            // takes the bound service instance as an argument.
            initSendControlCommand();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Handles the three app-defined actions registered in initBroadcastReceiver; each branch
     * re-reads values from the database rather than taking them from the intent.
     */
    private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("udp_monitor_receive_setting_status")) {
                // A setting-status broadcast means the table may hold new values, so all fields
                // are reloaded and both the journey button and the radio groups are redrawn.
                getLocalDatabase();

                refreshDeviceJourney();
                refreshDeviceSetting();
            } else if (intent.getAction().equals("udp_monitor_receive_scan_information")) {
                // Scan information only touches the online column, so just that value is re-read
                // before the send helper refreshes its network status. The null check covers
                // broadcasts that arrive before the service has connected.
                mdatabase.open();
                Cursor cursor = mdatabase.queryData("window_control_device", "online", "mac", devicemac);
                if (cursor.moveToFirst()) {
                    deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
                }
                cursor.close();
                mdatabase.close();

                if (sendcommand != null) {
                    sendcommand.refreshNetworkStatus();
                }

            } else if (intent.getAction().equals("check_network_status_change")) {
                mdatabase.open();
                Cursor cursor = mdatabase.queryData("window_control_device", "online", "mac", devicemac);
                if (cursor.moveToFirst()) {
                    deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
                }
                cursor.close();
                mdatabase.close();

                if (sendcommand != null) {
                    sendcommand.refreshNetworkStatus();
                }

                // Both extras default to 0 when absent, so the no-network toast appears only when
                // status is -1 and num_ is at least 3; for example num_ 2 shows nothing and num_ 3
                // shows the toast.
                if (intent.getIntExtra("network_status", 0) == -1) {
                    if (intent.getIntExtra("num_", 0) >= 3) {
                        MainDefine.toastNoNetwork(DeviceWindowAdvancedActivity.this);
                    }
                }
            }
        }
    };

    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
        @Override
        public void SendCommandTimeout() {
        }

        @Override
        public void SendCommandSuccess(UDPPackageParse UDPpackageParse) {
        }

        @Override
        public void SendRemoteCommand() {
        }
    };

    private TCPServiceListener tcpserverlistener = new TCPServiceListener() {
        @Override
        public void TCPReceiveTimeout() {
        }

        // Only command 6 is acted on and other commands are ignored. A payload of length one
        // triggers an HTTP refresh, while a longer payload is unwrapped and dispatched on the
        // inner UDP command.
        @Override
        public void TCPReceiveData(TCPPackageParse packageParse) {
            if (packageParse.getCommand() == 6) {
                if (packageParse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
                    HTTPGetDeviceData gethttpdevicedata = new HTTPGetDeviceData(DeviceWindowAdvancedActivity.this, devicemac);

                    gethttpdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                    gethttpdevicedata.startHTTPGetDeviceData();
                } else if (packageParse.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH) {
                    UDPPackageParse UDPpackageParse = packageParse.getUDPPackageData();

                    // Each case hands the package to rcvdatamanager to store, and reloads and
                    // redraws only when that store returns true. Each case refreshes only the
                    // controls tied to it: 0x2201 updates the journey button and leaves the radio
                    // groups alone, while 0x2200 updates both. Unlisted inner commands pass
                    // through without effect.
                    switch (UDPpackageParse.getCommand()) {
                        case 0x2200:
                            if (rcvdatamanager.updateSettingToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceJourney();
                                refreshDeviceSetting();
                            }

                            break;

                        case 0x2201:
                            if (rcvdatamanager.updateTotalJourneyToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceJourney();
                            }

                            break;

                        case 0x2208:
                            if (rcvdatamanager.updateDeviceModeToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceSetting();
                            }

                            break;

                        case 0x2230:
                            if (rcvdatamanager.updateDeviceCascadingToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceSetting();
                            }

                            break;

                        case 0x2211:
                            if (rcvdatamanager.updateMotorDirectionToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceSetting();
                            }

                            break;
                    }
                }
            }
        }
    };

    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
        @Override
        public void onHttpGetDeviceDataFailed() {
        }

        @Override
        public void onHttpGetDeviceDataSuccess() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_window_advanced);

        // Order matters here. The MAC from the intent is the key getLocalDatabase uses inside
        // initDatabase, and initView reads deviceproject and the loaded settings, so it must run
        // after the database load.
        getIntentExtra();
        initDatabase();
        initReceiveDataManager();
        initTCPService();
        initBroadcastReceiver();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the bind and the receiver registration made in onCreate, so service callbacks and
        // broadcasts stop reaching this activity once it is destroyed.
        unbindService(windowbindserviceconn);
        unregisterReceiver(monitorReceiveBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_window_advanced_back_btn:
                finish();
                break;

            // Opens an edit dialog prefilled with the current total journey. On invalid input the
            // dialog stays open and shows an error in place of the prompt.
            case R.id.device_window_advanced_journey_time_btn: {
                final CustomEditDialog mdialog = new CustomEditDialog(this);
                mdialog.setTitle(R.string.device_door_advanced_dialog_journey_title);
                mdialog.setMessage(R.string.device_door_advanced_dialog_journey_dialog_message);
                mdialog.setEditText(String.valueOf(devicetotaljourney), R.string.device_door_advanced_dialog_journey_edit_message, 2);
                mdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener() {
                    @Override
                    public void onClick(CustomEditDialog Dialog, String text) {
                        // Input must be all digits and within 15 to 255. For example, "abc" gives
                        // the format error, "10" or "300" gives the range error, and "120" is
                        // accepted.
                        if (DataManager.isStringAllNumber(text)) {
                            if (DataManager.isNumberInRange(text, 15, 255)) {
                                devicetotaljourney = Integer.valueOf(text);

                                // The value is sent as one byte, so values up to 255 fit: 200
                                // casts to (byte) -56, whose bit pattern 0xC8 still carries 200.
                                sendcommand.startSendControlCommand(769, (byte) devicetotaljourney, 3);

                                // The button is updated straight from the typed text rather than
                                // waiting for the device to report the new value back.
                                journeybtn.setText(text + getResources().getString(R.string.device_door_advanced_time_unit));

                                Dialog.dismiss();
                            } else {
                                Dialog.setMessage(R.string.device_door_advanced_dialog_journey_range_error_message);
                            }
                        } else {
                            Dialog.setMessage(R.string.device_door_advanced_dialog_journey_format_error_message);
                        }
                    }
                });
                mdialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener() {
                    @Override
                    public void onClick(CustomEditDialog Dialog) {
                        Dialog.dismiss();
                    }
                });
                // Only the OK and Cancel buttons close the dialog, so a stray touch outside cannot
                // discard the typed value.
                mdialog.setCanceledOnTouchOutside(false);
                mdialog.show();

                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips the programmatic checks made by refreshDeviceSetting, and any taps made before the
        // service has connected and sendcommand exists.
        if (isrefreshingsetting || sendcommand == null) {
            return;
        }

        // Each pair of radio buttons shares one command code and differs only in the byte value.
        // The byte sent is the same value refreshDeviceSetting maps back to that button; for
        // example, toggle sends 2, and a devicemode of 2 checks toggle.
        switch (checkedId) {
            case R.id.device_window_advanced_device_mode_momentary:
                sendcommand.startSendControlCommand(776, (byte) 1, 3);

                break;

            case R.id.device_window_advanced_device_mode_toggle:
                sendcommand.startSendControlCommand(776, (byte) 2, 3);

                break;

            case R.id.device_window_advanced_motor_direction_clockwise:
                sendcommand.startSendControlCommand(785, (byte) 0, 3);

                break;

            case R.id.device_window_advanced_motor_direction_anticlockwise:
                sendcommand.startSendControlCommand(785, (byte) 1, 3);

                break;

            case R.id.device_window_advanced_settings_cascading_enable:
                sendcommand.startSendControlCommand(816, (byte) 1, 3);

                break;

            case R.id.device_window_advanced_settings_cascading_disable:
                sendcommand.startSendControlCommand(816, (byte) 0, 3);

                break;
        }
    }

    private void initView() {
        backbtn = (ImageButton) findViewById(R.id.device_window_advanced_back_btn);
        if (backbtn != null) {
            backbtn.setOnClickListener(this);
        }

        journeybtn = (Button) findViewById(R.id.device_window_advanced_journey_time_btn);
        if (journeybtn != null) {
            journeybtn.setOnClickListener(this);
        }

        modegroup = (RadioGroup) findViewById(R.id.device_window_advanced_device_mode_radio_group);
        momentaryradiobtn = (RadioButton) findViewById(R.id.device_window_advanced_device_mode_momentary);
        toggleradiobtn = (RadioButton) findViewById(R.id.device_window_advanced_device_mode_toggle);

        directiongroup = (RadioGroup) findViewById(R.id.device_window_advanced_motor_direction_radio_group);
        clockwiseradiobtn = (RadioButton) findViewById(R.id.device_window_advanced_motor_direction_clockwise);
        anticlockwiseradiobtn = (RadioButton) findViewById(R.id.device_window_advanced_motor_direction_anticlockwise);

        cascadinglayout = (RelativeLayout) findViewById(R.id.device_window_advanced_settings_cascading);
        cascadinggroup = (RadioGroup) findViewById(R.id.device_window_advanced_settings_cascading_radio_group);
        cascadingenableradiobtn = (RadioButton) findViewById(R.id.device_window_advanced_settings_cascading_enable);
        cascadingdisableradiobtn = (RadioButton) findViewById(R.id.device_window_advanced_settings_cascading_disable);

        // Project 1 hides the cascading row and project 2 shows it. Any other value keeps the
        // visibility set in the layout.
        if (deviceproject == 1) {
            cascadinglayout.setVisibility(View.GONE);
        } else if (deviceproject == 2) {
            cascadinglayout.setVisibility(View.VISIBLE);
        }

        // Runs before the radio groups get their listeners, so filling in the stored values here
        // cannot send commands.
        refreshDeviceJourney();
        refreshDeviceSetting();

        if (modegroup != null) {
            modegroup.setOnCheckedChangeListener(this);
        }

        if (directiongroup != null) {
            directiongroup.setOnCheckedChangeListener(this);
        }

        if (cascadinggroup != null) {
            cascadinggroup.setOnCheckedChangeListener(this);
        }
    }

    private void getIntentExtra() {
        Intent intent = getIntent();

        devicemac = intent.getStringExtra("device_mac");
        // Defaults to 3 when the extra is missing, and is replaced by the table's type whenever
        // getLocalDatabase finds the row.
        devicetype = intent.getIntExtra("device_type", 3);
    }

    private void initDatabase() {
        mdatabase = new Database(this);

        getLocalDatabase();
    }

    /**
     * Loads the row whose mac equals devicemac into the fields. If no row matches, the fields keep
     * their previous values, which on the first load are 0 or null.
     */
    private void getLocalDatabase() {
        mdatabase.open();

        String webdeviceinfo[] = new String[]{"name", "type", "project", "place", "ip", "online", "current_journey", "total_journey", "mode", "direction", "cascading"};
        Cursor cursor = mdatabase.queryData("window_control_device", webdeviceinfo, "mac", devicemac);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                devicename = cursor.getString(cursor.getColumnIndex("name"));
                devicetype = cursor.getInt(cursor.getColumnIndex("type"));
                deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
                deviceip = cursor.getString(cursor.getColumnIndex("ip"));
                deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
                // Masking keeps the value within 0 to 255 even if it was stored as a signed byte;
                // for example, a stored -56 becomes 200.
                devicetotaljourney = cursor.getInt(cursor.getColumnIndex("total_journey")) & 0xff;
                devicemode = cursor.getInt(cursor.getColumnIndex("mode"));
                devicemotordirection = cursor.getInt(cursor.getColumnIndex("direction"));
                devicecascading = cursor.getInt(cursor.getColumnIndex("cascading"));
            }
            cursor.close();
        }

        mdatabase.close();
    }

    private void initReceiveDataManager() {
        rcvdatamanager = new ReceiveDataManager(this);
    }

    private void initSendControlCommand() {
        // Uses the loaded type, project and MAC, so getLocalDatabase must already have run. It
        // has, because initDatabase runs in onCreate before the connection callback can fire.
        sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, windowbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    private void initTCPService() {
        bindService(new Intent(this, TCPBindService.class), windowbindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initBroadcastReceiver() {
        IntentFilter monitorReceiveFilter = new IntentFilter();
        monitorReceiveFilter.addAction("udp_monitor_receive_setting_status");
        monitorReceiveFilter.addAction("check_network_status_change");
        monitorReceiveFilter.addAction("udp_monitor_receive_scan_information");
        registerReceiver(monitorReceiveBroadcastReceiver, monitorReceiveFilter);
    }

    /**
     * Called after each reload that can change the total journey, and writes only the bare number.
     */
    private void refreshDeviceJourney() {
        journeybtn.setText(String.valueOf(devicetotaljourney));
    }

    /**
     * The flag stays set for the whole update, so each setChecked call, which fires
     * onCheckedChanged through its radio group, returns early instead of sending. Unexpected
     * stored values fall back to momentary, clockwise and disabled; for example, a devicemode of 0
     * checks momentary.
     */
    private void refreshDeviceSetting() {
        isrefreshingsetting = true;

        if (devicemode == 1) {
            momentaryradiobtn.setChecked(true);
        } else if (devicemode == 2) {
            toggleradiobtn.setChecked(true);
        } else {
            momentaryradiobtn.setChecked(true);
        }

        if (devicemotordirection == 0) {
            clockwiseradiobtn.setChecked(true);
        } else if (devicemotordirection == 1) {
            anticlockwiseradiobtn.setChecked(true);
        } else {
            clockwiseradiobtn.setChecked(true);
        }

        if(devicecascading == 0){
            cascadingdisableradiobtn.setChecked(true);
        }else if(devicecascading == 1){
            cascadingenableradiobtn.setChecked(true);
        }else{
            cascadingdisableradiobtn.setChecked(true);
        }

        isrefreshingsetting = false;
    }
}
