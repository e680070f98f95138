/*
 * Loads the curtain's row into fields, shows them on the journey button and the four radio groups,
 * and turns each user change into a one-byte control command. Start-up order matters: the row is
 * read before the view so the first redraw shows stored values, and the command sender exists only
 * after the TCP service binds, so radio changes made before that are ignored. Answers arrive by
 * two paths that end the same way: the row is updated, getLocalDatabase reloads the fields, and
 * the refresh methods redraw. The refreshingsetting flag keeps that redraw from sending commands
 * back to the device.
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

/**
 * Advanced settings of one curtain (curtain_control_device row of the intent's device_mac): total
 * journey, motor speed, motor direction, touch mode and cascading. Each change goes out as its
 * 0x03NN command; the device's 0x22NN answer is stored (LAN: by the monitor, which broadcasts
 * udp_monitor_receive_setting_status; relay: here) and shown again.
 */
public class DeviceCurtainAdvancedActivity extends BaseUI implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * This is the data length of a reply that carries only a result byte and no embedded package.
     */
    private final static int REMOTE_RESPONSE_RESULT_LENGTH = 1;

    /**
     * Buttons of each radio group, checked one by one in refreshDeviceSetting to mirror the stored
     * values.
     */
    private RadioButton slowradiobtn;
    private RadioButton mediumradiobtn;
    private RadioButton fastradiobtn;
    private RadioButton clockwiseradiobtn;
    private RadioButton anticlockwiseradiobtn;
    private RadioButton touchenableradiobtn;
    private RadioButton touchdisableradiobtn;
    private RadioButton cascadingenableradiobtn;
    private RadioButton cascadingdisableradiobtn;

    private Button journeybtn;
    private RadioGroup speedgroup;
    private RadioGroup directiongroup;
    private RadioGroup touchgroup;
    private RadioGroup cascadinggroup;

    private ImageButton backbtn;

    /**
     * Key of the curtain_control_device row; every query and the command sender use it.
     */
    private String devicemac;
    /**
     * Starts from the intent (4 when absent) and is replaced by the row's type once the row is
     * read.
     */
    private int devicetype;
    private int deviceproject;
    /**
     * Cached copies of the row's columns; only getLocalDatabase sets them, except the journey,
     * which the dialog sets before any answer comes back.
     */
    private int devicetotaljourney;
    private int devicemotorspeed;
    private int devicemotordirection;
    private int devicetouchmode;
    private int devicecascading;

    private Database mdatabase;
    /**
     * Null until the service binds; onCheckedChanged checks for that before sending.
     */
    private SendControlCommand sendcommand;
    private ReceiveDataManager rcvdatamanager;
    private TCPBindService curtainbindservice;
    /**
     * True while refreshDeviceSetting is checking buttons, so the callbacks this causes are not
     * taken as user changes.
     */
    private boolean refreshingsetting;

    /**
     * Bound once from onCreate; the listener set here routes every relay reply into
     * tcpserverlistener.
     */
    private ServiceConnection curtainbindserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TCPBindService.TCPBinderService bindService = (TCPBindService.TCPBinderService) service;

            curtainbindservice = bindService.getService();

            curtainbindservice.setTCPServiceListener(tcpserverlistener);

            // The command sender needs the bound service, so it is created only here.
            initSendControlCommand();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; it handles the monitor's setting
     * broadcast and the two network broadcasts.
     */
    private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The monitor has already written the row, so a reload and a full redraw are all that
            // is needed here.
            if (intent.getAction().equals("udp_monitor_receive_setting_status")) {
                getLocalDatabase();

                refreshDeviceJourney();
                refreshDeviceSetting();
            } else if (intent.getAction().equals("udp_monitor_receive_scan_information")
                    || intent.getAction().equals("check_network_status_change")) {
                // The sender reads the online state and ip again from the row.
                if (sendcommand != null) {
                    // Null before the service binds, in which case only the toast check below
                    // runs.
                    sendcommand.refreshNetworkStatus();
                }

                // A network_status of -1 alone shows nothing; the num_ extra must also be at least
                // 3, e.g. -1 with num_ 2 stays silent.
                if (intent.getIntExtra("network_status", 0) == -1) {
                    if (intent.getIntExtra("num_", 0) >= 3) {
                        MainDefine.toastNoNetwork(DeviceCurtainAdvancedActivity.this);
                    }
                }
            }
        }
    };

    /**
     * Every callback is empty: results reach this screen through the relay listener and the
     * broadcasts instead.
     */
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

        @Override
        public void TCPReceiveData(TCPPackageParse packageParse) {
            // Only relay frames with command 6 are handled; any other command is dropped.
            if (packageParse.getCommand() == 6) {
                // A one-byte reply carries only a result, so the device data is fetched over HTTP.
                // Longer replies embed the device's UDP package.
                if (packageParse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
                    HTTPGetDeviceData gethttpdevicedata = new HTTPGetDeviceData(DeviceCurtainAdvancedActivity.this, devicemac);

                    gethttpdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                    gethttpdevicedata.startHTTPGetDeviceData();
                } else if (packageParse.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH) {
                    // The embedded package's command tells which setting was answered; the fields
                    // are reloaded only when the matching update method returns true.
                    UDPPackageParse UDPpackageParse = packageParse.getUDPPackageData();

                    switch (UDPpackageParse.getCommand()) {
                        // 0x2200 carries the whole setting, so both the journey button and the
                        // radio groups are redrawn.
                        case 0x2200:
                            if (rcvdatamanager.updateSettingToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceJourney();
                                refreshDeviceSetting();
                            }

                            break;

                        case 0x2201:
                            // 0x2201 answers the journey command 0x0301, so only the journey
                            // button is redrawn.
                            if (rcvdatamanager.updateTotalJourneyToDatabase(null, UDPpackageParse)) {
                                getLocalDatabase();

                                refreshDeviceJourney();
                            }

                            break;

                        case 0x2210:
                            // Speed, direction, touch and cascading answers each redraw only the
                            // radio groups.
                            if (rcvdatamanager.updateMotorSpeedToDatabase(null, UDPpackageParse)) {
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

                        case 0x2212:
                            if (rcvdatamanager.updateMotorTouchModeToDatabase(null, UDPpackageParse)) {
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
                    }
                }
            }
        }
    };

    /**
     * Used after the HTTP fetch that follows a result-only relay reply; success reloads the row
     * and redraws everything, and failure leaves the screen as it is.
     */
    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
        @Override
        public void onHttpGetDeviceDataFailed() {
        }

        @Override
        public void onHttpGetDeviceDataSuccess() {
            getLocalDatabase();

            refreshDeviceJourney();
            refreshDeviceSetting();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_curtain_advanced);

        // The mac must be known before the row is read, and the row must be read before initView
        // draws it; the sender is created later, asynchronously, once the bind completes.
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

        // Each call undoes the matching bindService or registerReceiver from onCreate.
        unbindService(curtainbindserviceconn);
        unregisterReceiver(monitorReceiveBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_curtain_advanced_back_btn:
                finish();
                break;

            case R.id.device_curtain_advanced_journey_time_btn: {
                final CustomEditDialog mdialog = new CustomEditDialog(this);
                mdialog.setTitle(R.string.device_door_advanced_dialog_journey_title);
                mdialog.setMessage(R.string.device_door_advanced_dialog_journey_dialog_message);
                // Pre-fills the dialog with the cached journey value.
                mdialog.setEditText(String.valueOf(devicetotaljourney), R.string.device_door_advanced_dialog_journey_edit_message, 2);
                mdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener() {
                    @Override
                    public void onClick(CustomEditDialog Dialog, String text) {
                        // The text must be all digits first, then within 15..255; e.g. "300"
                        // passes the first check, fails the second, and shows the range message
                        // while the dialog stays open.
                        if (DataManager.isStringAllNumber(text)) {
                            if (DataManager.isNumberInRange(text, 15, 255)) {
                                // (byte) 200 is -56 in Java, the same bits as unsigned 200;
                                // getLocalDatabase undoes this with & 0xff when the answer is
                                // stored and read back.
                                devicetotaljourney = Integer.valueOf(text);

                                // 0x0301 with one unsigned byte, answered by 0x2201.
                                sendcommand.startSendControlCommand(0x0301, (byte) devicetotaljourney, 3);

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
                // Only OK with a valid value, or Cancel, closes the dialog.
                mdialog.setCanceledOnTouchOutside(false);
                mdialog.show();

                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Returns while a redraw is in progress, and before the service has bound, so in both
        // cases no command goes out.
        if (refreshingsetting || sendcommand == null) {
            return;
        }

        // checkedId is the newly checked button; each one maps to a command and a one-byte value.
        switch (checkedId) {
            // 0x0310 motor speed (0x2210): 0 slow, 1 medium, 2 fast.
            case R.id.device_curtain_advanced_motor_speed_slow:
                sendcommand.startSendControlCommand(0x0310, (byte) 0, 3);
                break;

            case R.id.device_curtain_advanced_motor_speed_medium:
                sendcommand.startSendControlCommand(0x0310, (byte) 1, 3);
                break;

            case R.id.device_curtain_advanced_motor_speed_fast:
                sendcommand.startSendControlCommand(0x0310, (byte) 2, 3);
                break;

            // 0x0311 motor direction (0x2211): 0 clockwise, 1 anticlockwise.
            case R.id.device_curtain_advanced_motor_direction_clockwise:
                sendcommand.startSendControlCommand(0x0311, (byte) 0, 3);
                break;

            case R.id.device_curtain_advanced_motor_direction_anticlockwise:
                sendcommand.startSendControlCommand(0x0311, (byte) 1, 3);
                break;

            // 0x0312 touch mode (0x2212): 1 on, 0 off.
            case R.id.device_curtain_advanced_touch_mode_enable:
                sendcommand.startSendControlCommand(0x0312, (byte) 1, 3);
                break;

            case R.id.device_curtain_advanced_touch_mode_disable:
                sendcommand.startSendControlCommand(0x0312, (byte) 0, 3);
                break;

            // 0x0330 cascading (0x2230): 1 on, 0 off.
            case R.id.device_curtain_advanced_cascading_enable:
                sendcommand.startSendControlCommand(0x0330, (byte) 1, 3);
                break;

            case R.id.device_curtain_advanced_cascading_disable:
                sendcommand.startSendControlCommand(0x0330, (byte) 0, 3);
                break;
        }
    }

    private void initView() {
        backbtn = (ImageButton) findViewById(R.id.device_curtain_advanced_back_btn);
        if (backbtn != null) {
            backbtn.setOnClickListener(this);
        }

        journeybtn = (Button) findViewById(R.id.device_curtain_advanced_journey_time_btn);
        if (journeybtn != null) {
            journeybtn.setOnClickListener(this);
        }

        // Each group and its buttons must be looked up before the first refresh below, which
        // checks the buttons directly.
        speedgroup = (RadioGroup) findViewById(R.id.device_curtain_advanced_motor_speed_radio_group);
        slowradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_motor_speed_slow);
        mediumradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_motor_speed_medium);
        fastradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_motor_speed_fast);

        directiongroup = (RadioGroup) findViewById(R.id.device_curtain_advanced_motor_direction_radio_group);
        clockwiseradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_motor_direction_clockwise);
        anticlockwiseradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_motor_direction_anticlockwise);

        touchgroup = (RadioGroup) findViewById(R.id.device_curtain_advanced_touch_mode_radio_group);
        touchenableradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_touch_mode_enable);
        touchdisableradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_touch_mode_disable);

        cascadinggroup = (RadioGroup) findViewById(R.id.device_curtain_advanced_cascading_radio_group);
        cascadingenableradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_cascading_enable);
        cascadingdisableradiobtn = (RadioButton) findViewById(R.id.device_curtain_advanced_cascading_disable);

        // The stored values are shown before the listeners are attached, so showing them sends
        // nothing.
        refreshDeviceJourney();
        refreshDeviceSetting();

        speedgroup.setOnCheckedChangeListener(this);
        directiongroup.setOnCheckedChangeListener(this);
        touchgroup.setOnCheckedChangeListener(this);
        cascadinggroup.setOnCheckedChangeListener(this);
    }

    private void getIntentExtra() {
        Intent intent = getIntent();

        devicemac = intent.getStringExtra("device_mac");
        // 4 is used as the type only until the row is read.
        devicetype = intent.getIntExtra("device_type", 4);
    }

    private void initDatabase() {
        mdatabase = new Database(this);

        getLocalDatabase();
    }

    /**
     * Opens and closes the database around one query by mac; if no row matches, every field keeps
     * its previous value.
     */
    private void getLocalDatabase() {
        mdatabase.open();

        String curtaindeviceinfo[] = new String[]{"type", "project", "total_journey", "speed", "direction", "touch", "cascading"};
        Cursor cursor = mdatabase.queryData("curtain_control_device", curtaindeviceinfo, "mac", devicemac);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                devicetype = cursor.getInt(cursor.getColumnIndex("type"));
                deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
                // The journey travels as one unsigned byte, so a stored -56 reads back as 200.
                devicetotaljourney = cursor.getInt(cursor.getColumnIndex("total_journey")) & 0xff;
                // Speed, direction, touch and cascading are kept as stored; refreshDeviceSetting
                // maps values it does not know to a default button.
                devicemotorspeed = cursor.getInt(cursor.getColumnIndex("speed"));
                devicemotordirection = cursor.getInt(cursor.getColumnIndex("direction"));
                devicetouchmode = cursor.getInt(cursor.getColumnIndex("touch"));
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
        // Built from the fields as they stand when the service binds; by then the row has been
        // read, because initDatabase runs earlier in onCreate and the bind callback comes only
        // after onCreate returns.
        sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, curtainbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    private void initTCPService() {
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected is called
        // later on the main thread.
        bindService(new Intent(this, TCPBindService.class), curtainbindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initBroadcastReceiver() {
        IntentFilter monitorReceiveFilter = new IntentFilter();
        // These actions match the branches in monitorReceiveBroadcastReceiver.onReceive.
        monitorReceiveFilter.addAction("udp_monitor_receive_setting_status");
        monitorReceiveFilter.addAction("check_network_status_change");
        monitorReceiveFilter.addAction("udp_monitor_receive_scan_information");
        registerReceiver(monitorReceiveBroadcastReceiver, monitorReceiveFilter);
    }

    private void refreshDeviceJourney() {
        // Writes the bare number, e.g. 200 for a stored -56.
        journeybtn.setText(String.valueOf(devicetotaljourney));
    }

    private void refreshDeviceSetting() {
        // Each setChecked below fires the group's onCheckedChanged, which returns early while this
        // flag is set.
        refreshingsetting = true;

        // Unknown stored values show slow, clockwise, touch off and cascading off.
        if (devicemotorspeed == 1) {
            mediumradiobtn.setChecked(true);
        } else if (devicemotorspeed == 2) {
            fastradiobtn.setChecked(true);
        } else {
            slowradiobtn.setChecked(true);
        }

        if (devicemotordirection == 1) {
            anticlockwiseradiobtn.setChecked(true);
        } else {
            clockwiseradiobtn.setChecked(true);
        }

        if (devicetouchmode == 1) {
            touchenableradiobtn.setChecked(true);
        } else {
            touchdisableradiobtn.setChecked(true);
        }

        if (devicecascading == 1) {
            cascadingenableradiobtn.setChecked(true);
        } else {
            cascadingdisableradiobtn.setChecked(true);
        }

        refreshingsetting = false;
    }
}
