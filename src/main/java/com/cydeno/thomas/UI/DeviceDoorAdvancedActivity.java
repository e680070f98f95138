/*
 * Shows and edits the advanced settings of one door controller, picked out by the MAC passed in
 * the launching intent. The stored row for that MAC in the local door_control_device table fills
 * the device fields, which choose the layout and drive the radio groups and value buttons. User
 * edits become control commands through a SendControlCommand, which exists only after the TCP
 * service binding completes. Replies from the TCP listener, and setting or network broadcasts, are
 * first written to the database; the activity then re-reads the row and redraws the affected
 * controls. The refreshingsettings flag keeps those redraws from sending commands back.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Custom.CustomEditDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.OnCancelCustomEditDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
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
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPRequest;

/**
 * The activity is its own click listener for the back and value buttons and its own checked-change
 * listener for all eight radio groups. Both handlers switch on view ids, so a new control in
 * either layout needs a matching case here.
 */
public class DeviceDoorAdvancedActivity extends BaseUI implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Payload length of a bare result reply. A command-6 TCP package whose data length equals this
     * starts an HTTP fetch of the device data, while any longer payload carries an inner package
     * that is handled per setting.
     */
    public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;

    public static final int DEVICE_CONTROL_SEND_TIMES = 1;
    /**
     * Passed as the final argument of every startSendControlCommand call in this class, so
     * changing it affects all settings and the journey command at once.
     */
    public static final int DEVICE_CONTROL_RESEND_TIMES = 3;
    public static final int DEVICE_CONTROL_SEND_HOLDTIME = 3;

    /**
     * Opened and closed around each query. getLocalDatabase and the broadcast receiver each open
     * it, read one cursor and close both, so no connection stays open between events.
     */
    private Database mdatabase; // 数据库管理类
    private ReceiveDataManager rcvdatamanager; // 接收数据管理类
    private UDPRequest sendRequest; // UDP发送请求类
    private UDPPackageBinder sendPackage; // UDP数据包绑定类
    private SendControlCommand sendcommand; // 发送控制指令类
    /**
     * Null until onServiceConnected runs. It is handed to SendControlCommand at that point, which
     * is why the sender cannot be built any earlier.
     */
    private TCPBindService doorbindservice; // TCP服务

    private int resendtimes = 0; // 重新发送次数
    private boolean receiveflag = false; // 接收标志位
    private boolean disabledremote = false; // 禁止遥控器操作标志位
    private boolean showsettingdialog = true;
    private boolean upgradeflag = false;
    /**
     * True while a refresh method checks radio buttons from stored values.
     */
    private boolean refreshingsettings = false;

    private int deviceonline; // 设备在线
    /**
     * Chooses the layout in initLayout and decides what the journey button does. Only project 4
     * gets its radio buttons checked from stored values, because every radio refresh method
     * switches on it.
     */
    private int deviceproject; // 设备项目类型
    private int devicetype; // 设备类型
    /**
     * Kept within 0..255: the stored value is masked with 0xff on load, and the edit dialog only
     * accepts input that passes the 15 to 255 range check.
     */
    private int devicetotaljourney; // 总圈数
    private int devicecurrentjourney; // 当前圈数
    private int deviceautoclose; // 自动关门
    private int deviceautoclosetime; // 自动关门时间
    /**
     * Shown on the delay button and sent as a 16-bit value. The dialog range check uses 0 and
     * 65535 as its bounds, the full unsigned span of those bits.
     */
    private int devicekeylock; // 按键锁定
    private int devicemotorspeed; // 电机速度
    private int devicemotordirection; // 电机方向
    private int devicesoftstartstop; // 软启停
    private int devicesoftstarttime; // 软启时间
    private int devicesoftstoptime; // 软停时间
    private int devicelimitswitch; // 限位开关
    private int deviceirswitch; // 红外开关
    private int devicerfmethod; // 遥控按键方式
    /**
     * Read from the set_method column. For project 4, 0 disables every setting control and 1
     * enables them again (see refreshSetMethod).
     */
    private int devicesetmethod;
    private String devicemac; // 设备mac地址
    private String devicename; // 设备名称
    private String deviceip; // 设备ip

    private ImageButton backbtn;
    private Button journeybtn;
    private RadioGroup autoclosegroup;
    private RadioButton autocloseenableradio;
    private RadioButton autoclosedisableradio;
    private LinearLayout autocloselayout;
    private Button autoclosetimebtn;
    private RadioGroup keylockgroup;
    private RadioButton keylockenableradio;
    private RadioButton keylockdisableradio;
    private RadioGroup motorspeedgroup;
    private RadioButton motorspeedslowradio;
    private RadioButton motorspeedmediumradio;
    private RadioButton motorspeedfastradio;
    private RadioGroup motordirectiongroup;
    private RadioButton motorclockwiseradio;
    private RadioButton motoranticlockwiseradio;
    private RadioGroup softgroup;
    private RadioButton softenableradio;
    private RadioButton softdisableradio;
    private LinearLayout softstarttimelayout;
    private Button softstarttimebtn;
    private LinearLayout softstoptimelayout;
    private Button softstoptimebtn;
    private RadioGroup limitswitchgroup;
    private RadioButton limitswitchopenradio;
    private RadioButton limitswitchcloseradio;
    private RadioGroup irswitchgroup;
    private RadioButton irswitchopenradio;
    private RadioButton irswitchcloseradio;
    private RadioGroup rfmethodgroup;
    private RadioButton rfmethodseparateradio;
    private RadioButton rfmethodcircularradio;

    private CustomDialog upgradewaitdialog;

    /**
     * The call order carries dependencies. The MAC from the intent is the database key, the loaded
     * project picks the layout, and views exist only after setContentView, so initView must follow
     * initLayout. bindService returns at once; the connection callback arrives later, so
     * sendcommand is still null when initView runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentExtra();
        initDatabase();
        initReceiveDataManager();
        initTCPService();
        initBroadcastReceiver();
        initLayout();
        initView();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Undoes the bindService and registerReceiver calls from onCreate. Both are made
        // unconditionally there, so both are released unconditionally here.
        unbindService(doorbindserviceconn);
        unregisterReceiver(monitorReceiveBroadcastReceiver);
    }

    /**
     * Handles the back button and the four value buttons. Each value button opens an edit dialog
     * whose OK handler validates the text, stores it in a field, sends it and relabels the button.
     * Invalid text only swaps the dialog message and leaves the dialog open.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_door_advanced_back_btn:
                finish();
                break;
            case R.id.device_door_advanced_journey_time_btn:
                // Projects 1 and 5 let the user type a total. Projects 4 and 7 instead send the
                // command with no value and show a calibrating label. Any other project, such as 6
                // or 8 which share the first layout, makes this button do nothing.
                switch (deviceproject) {
                    case 1:
                    case 5:
                        // A new dialog is built on every click, so nothing from an earlier edit
                        // carries over except the field value it is seeded with.
                        CustomEditDialog settotaldialog = new CustomEditDialog(this);
                        settotaldialog.setTitle(R.string.device_door_advanced_dialog_journey_title);
                        settotaldialog.setMessage(R.string.device_door_advanced_dialog_journey_dialog_message);
                        settotaldialog.setEditText(String.valueOf(devicetotaljourney),
                                R.string.device_door_advanced_dialog_journey_edit_message,
                                2);
                        settotaldialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                                new OnOKCustomEditDialogListener() {
                                    public void onClick(CustomEditDialog customeditdialog, String settotal) {
                                        // Two checks run in order. A non-numeric string shows the
                                        // format message; a number failing the 15 to 255 range
                                        // check shows the range message. In both cases the dialog
                                        // stays open and nothing is sent.
                                        if (DataManager.isStringAllNumber(settotal) == true) {
                                            if (DataManager.isNumberInRange(settotal, 15, 255)) {
                                                // Example: input 200 is stored as 200 and sent as
                                                // (byte)200. Java holds that byte as -56, but its
                                                // eight bits are still 0xC8. If the column ever
                                                // holds -56, the 0xff mask in getLocalDatabase turns
                                                // it back into 200.
                                                devicetotaljourney = Integer.valueOf(settotal);
                                                disabledremote = false;
                                                sendcommand.startSendControlCommand(
                                                        769,
                                                        (byte) devicetotaljourney, DEVICE_CONTROL_RESEND_TIMES);
                                                // The label changes at once, before any reply. A
                                                // later total-journey reply redraws it from the
                                                // database through refreshDeviceTotalJourney.
                                                journeybtn.setText(settotal + getResources().
                                                        getString(R.string.device_door_advanced_time_unit));
                                                customeditdialog.dismiss();
                                            } else {
                                                customeditdialog.setMessage(R.string.
                                                        device_door_advanced_dialog_journey_range_error_message);
                                            }
                                        } else {
                                            customeditdialog.setMessage(R.string.
                                                    device_door_advanced_dialog_journey_format_error_message);
                                        }
                                    }
                                });
                        // Cancel only dismisses, so the field and the button label keep their
                        // earlier values.
                        settotaldialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,
                                new OnCancelCustomEditDialogListener() {
                                    public void onClick(CustomEditDialog customeditdialog) {
                                        customeditdialog.dismiss();
                                    }
                                });
                        // Touches outside the dialog do not close it. It ends only through OK with
                        // valid input or through Cancel.
                        settotaldialog.setCanceledOnTouchOutside(false);
                        settotaldialog.show();
                        break;
                    case 4:
                    case 7:
                        // This overload takes no value argument. The calibrating label stays until
                        // refreshDeviceTotalJourney runs again on a reply, a setting broadcast or
                        // a full refresh.
                        sendcommand.startSendControlCommand(
                                769, DEVICE_CONTROL_RESEND_TIMES);
                        journeybtn.setText(getResources()
                                .getString(R.string.device_door_advanced_calibrating_journey_text));
                        break;
                }
                break;
            case R.id.device_door_advanced_auto_close_delay_btn:
                // Edits the auto-close delay. It uses the same build, validate, send and relabel
                // flow as the journey dialog, but sends a 16-bit value under its own command code.
                CustomEditDialog settimedialog = new CustomEditDialog(this);
                settimedialog.setTitle(R.string.device_door_advanced_dialog_auto_close_delay_title);
                settimedialog.setMessage(R.string.device_door_advanced_dialog_auto_close_delay_message);
                settimedialog.setEditText(String.valueOf(deviceautoclosetime),
                        R.string.device_door_advanced_dialog_auto_close_delay_edit_message,
                        2);
                settimedialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                        new OnOKCustomEditDialogListener() {
                            public void onClick(CustomEditDialog customeditdialog, String settimetext) {
                                if (DataManager.isStringAllNumber(settimetext) == true) {
                                    // The range test is negated, so the success path is the else
                                    // branch. Its bounds, 0 and 65535, match what an unsigned
                                    // 16-bit value can carry.
                                    if (!DataManager.isNumberInRange(settimetext, 0, 65535)) {
                                        customeditdialog.setMessage(R.string.
                                                device_door_advanced_dialog_delay_range_error_message);
                                    } else {
                                        deviceautoclosetime = Integer.valueOf(settimetext);
                                        disabledremote = false;
                                        // Example: 40000 passes the check and is sent as
                                        // (short)40000. Java holds that as -25536, but the sixteen
                                        // bits are the same 0x9C40.
                                        sendcommand.startSendControlCommand(
                                                770,
                                                (short) deviceautoclosetime, DEVICE_CONTROL_RESEND_TIMES);
                                        autoclosetimebtn.setText(settimetext + getResources().
                                                getString(R.string.device_door_advanced_time_unit));
                                        customeditdialog.dismiss();
                                    }
                                } else {
                                    customeditdialog.setMessage(R.string.
                                            device_door_advanced_dialog_delay_format_error_message);
                                }
                            }
                        });
                settimedialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,
                        new OnCancelCustomEditDialogListener() {
                            public void onClick(CustomEditDialog customeditdialog) {
                                customeditdialog.dismiss();
                            }
                        });
                settimedialog.setCanceledOnTouchOutside(false);
                settimedialog.show();
                break;
            case R.id.device_door_advanced_soft_start_time_btn:
                // Edits the soft start time. It follows the delay dialog's flow, but with 0 and 3
                // as range bounds and a byte-sized value, and it reuses the delay format and range
                // error messages.
                CustomEditDialog settimedialogstart = new CustomEditDialog(this);
                settimedialogstart.setTitle(R.string.custom_dialog_warn_title_text);
                settimedialogstart.setMessage(R.string.device_door_advanced_dialog_soft_start_time_message);
                settimedialogstart.setEditText(String.valueOf(devicesoftstarttime),
                        R.string.device_door_advanced_dialog_soft_start_stop_edit_message,
                        2);
                settimedialogstart.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                        new OnOKCustomEditDialogListener() {
                            public void onClick(CustomEditDialog customeditdialog, String settimetext) {
                                if (DataManager.isStringAllNumber(settimetext) == true) {
                                    if (!DataManager.isNumberInRange(settimetext, 0, 3)) {
                                        customeditdialog.setMessage(R.string.
                                                device_door_advanced_dialog_delay_range_error_message);
                                    } else {
                                        // Example: input 2 is stored as 2, sent as (byte)2 and
                                        // shown on the button, while input 9 fails the range check
                                        // and only changes the message.
                                        devicesoftstarttime =  Integer.valueOf(settimetext);
                                        disabledremote = false;
                                        sendcommand.startSendControlCommand(
                                                790,
                                                (byte) devicesoftstarttime, DEVICE_CONTROL_RESEND_TIMES);
                                        softstarttimebtn.setText(String.valueOf(devicesoftstarttime)+getResources().
                                                getString(R.string.device_door_advanced_time_unit));
                                        customeditdialog.dismiss();
                                    }
                                } else {
                                    customeditdialog.setMessage(R.string.
                                            device_door_advanced_dialog_delay_format_error_message);
                                }
                            }
                        });
                settimedialogstart.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,
                        new OnCancelCustomEditDialogListener() {
                            public void onClick(CustomEditDialog customeditdialog) {
                                customeditdialog.dismiss();
                            }
                        });
                settimedialogstart.setCanceledOnTouchOutside(false);
                settimedialogstart.show();
                break;
            case R.id.device_door_advanced_soft_stop_time_btn:
                // Mirrors the soft start dialog with its own field, button and command code.
                // refreshDeviceSoftStartStop redraws both time labels together whenever either
                // reply arrives.
                CustomEditDialog settimedialogstop = new CustomEditDialog(this);
                settimedialogstop.setTitle(R.string.custom_dialog_warn_title_text);
                settimedialogstop.setMessage(R.string.device_door_advanced_dialog_soft_stop_time_message);
                settimedialogstop.setEditText(String.valueOf(devicesoftstoptime),
                        R.string.device_door_advanced_dialog_soft_start_stop_edit_message,
                        2);
                settimedialogstop.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                        new OnOKCustomEditDialogListener() {
                            public void onClick(CustomEditDialog customeditdialog, String settimetext) {
                                if (DataManager.isStringAllNumber(settimetext) == true) {
                                    if (!DataManager.isNumberInRange(settimetext, 0, 3)) {
                                        customeditdialog.setMessage(R.string.
                                                device_door_advanced_dialog_delay_range_error_message);
                                    } else {
                                        devicesoftstoptime =  Integer.valueOf(settimetext);
                                        disabledremote = false;
                                        sendcommand.startSendControlCommand(
                                                791,
                                                (byte) devicesoftstoptime, DEVICE_CONTROL_RESEND_TIMES);
                                        // devicesoftstoptime is an int on the left of +, so this
                                        // is string concatenation with the unit text. It gives the
                                        // same label form as the other value buttons.
                                        softstoptimebtn.setText(devicesoftstoptime+ getResources().
                                                getString(R.string.device_door_advanced_time_unit));
                                        customeditdialog.dismiss();
                                    }
                                } else {
                                    customeditdialog.setMessage(R.string.
                                            device_door_advanced_dialog_delay_format_error_message);
                                }
                            }
                        });
                settimedialogstop.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,
                        new OnCancelCustomEditDialogListener() {
                            public void onClick(CustomEditDialog customeditdialog) {
                                customeditdialog.dismiss();
                            }
                        });
                settimedialogstop.setCanceledOnTouchOutside(false);
                settimedialogstop.show();
                break;
        }
    }

    /**
     * Maps each checked radio id to a command code and a byte value. Within each group the value
     * follows the order the refresh methods use: the medium speed radio, for example, sends 1, the
     * same stored value that makes refreshDeviceMotorSpeed check it.
     */
    public void onCheckedChanged(RadioGroup radiogroup, int checkedid) {
        // Both guards drop the event. During a refresh the check comes from stored data, not the
        // user. Before the service binds there is no sender, so a check made then is never sent
        // and is not retried once the connection arrives.
        if (refreshingsettings || sendcommand == null) {
            return;
        }
        // Switching on the radio id alone works because the ids differ across groups; the
        // radiogroup argument is not consulted.
        switch (checkedid) {
            case R.id.device_door_advanced_set_auto_close_enable:
                sendcommand.startSendControlCommand(
                        773,
                        (byte) 1,DEVICE_CONTROL_RESEND_TIMES);
                // The delay row is shown or hidden both here and in refreshDeviceAutoClose. This
                // handler returns early during refreshes, so each path has to set the visibility
                // itself.
                autocloselayout.setVisibility(View.VISIBLE);
                break;
            case R.id.device_door_advanced_set_auto_close_disable:
                sendcommand.startSendControlCommand(
                        773,
                        (byte) 0,DEVICE_CONTROL_RESEND_TIMES);
                autocloselayout.setVisibility(View.GONE);
                break;
            case R.id.device_door_advanced_set_key_lock_enable:
                sendcommand.startSendControlCommand(
                        774,
                        (byte) 1,DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_key_lock_disable:
                sendcommand.startSendControlCommand(
                        774,
                        (byte) 0,DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_motor_direction_clockwise:
                sendcommand.startSendControlCommand(
                        785,
                        (byte) 0, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_motor_direction_anticlockwise:
                sendcommand.startSendControlCommand(
                        785,
                        (byte) 1, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_motor_speed_slow:
                sendcommand.startSendControlCommand(
                        784,
                        (byte) 0, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_motor_speed_medium:
                sendcommand.startSendControlCommand(
                        784,
                        (byte) 1, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_motor_speed_fast:
                sendcommand.startSendControlCommand(
                        784,
                        (byte) 2, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_soft_start_stop_disable:
                sendcommand.startSendControlCommand(
                        789,
                        (byte) 0, DEVICE_CONTROL_RESEND_TIMES);
                // As with auto close, the time rows are hidden here for user changes and in
                // refreshDeviceSoftStartStop for stored values. Disabling sends 0 and hides both
                // rows together.
                softstarttimelayout.setVisibility(View.GONE);
                softstoptimelayout.setVisibility(View.GONE);
                break;
            case R.id.device_door_advanced_set_soft_start_stop_enable:
                sendcommand.startSendControlCommand(
                        789,
                        (byte) 1, DEVICE_CONTROL_RESEND_TIMES);
                softstarttimelayout.setVisibility(View.VISIBLE);
                softstoptimelayout.setVisibility(View.VISIBLE);
                break;
            // 0 and 1 here match the stored limit_switch values that refreshDeviceLimitSwitch maps
            // onto these same two radios.
            case R.id.device_door_advanced_set_limit_normally_open:
                sendcommand.startSendControlCommand(
                        787,
                        (byte) 0, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_limit_normally_close:
                sendcommand.startSendControlCommand(
                        787,
                        (byte) 1, DEVICE_CONTROL_RESEND_TIMES);
                break;
            // 0 and 1 here match the stored ir_switch values that refreshDeviceIrSwitch maps onto
            // these same two radios.
            case R.id.device_door_advanced_set_ir_normally_open:
                sendcommand.startSendControlCommand(
                        788,
                        (byte) 0, DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_ir_normally_close:
                sendcommand.startSendControlCommand(
                        788,
                        (byte) 1, DEVICE_CONTROL_RESEND_TIMES);
                break;
            // 0 and 1 here match the stored rf_key values that refreshDeviceRfMethod maps onto
            // these same two radios.
            case R.id.device_door_advanced_set_remote_control_separate_key:
                sendcommand.startSendControlCommand(
                        817,
                        (byte) 0,DEVICE_CONTROL_RESEND_TIMES);
                break;
            case R.id.device_door_advanced_set_remote_control_circular_key:
                sendcommand.startSendControlCommand(
                        817,
                        (byte) 1,DEVICE_CONTROL_RESEND_TIMES);
                break;
        }
    }

    /*
     * 初始化布局文件
     */
    private void initLayout() {
        // Projects 1, 5, 6, 7 and 8 share one layout, and project 4 gets its own. Any other value
        // sets no content view here, including the 0 that deviceproject keeps when no database row
        // matched.
        switch (deviceproject) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
                setContentView(R.layout.activity_device_door_advanced);
                break;
            case 4:
                setContentView(R.layout.activity_device_sliding_door_advanced);
                break;
        }
    }

    /*
     * 初始化界面布局
     */
    private void initView() {
        // Only the listener attachments are guarded with null checks. The plain lookups store
        // whatever findViewById returns for the chosen layout.
        backbtn = (ImageButton) findViewById(R.id.device_door_advanced_back_btn);
        if (backbtn != null) {
            backbtn.setOnClickListener(this);
        }
        journeybtn = (Button) findViewById(R.id.device_door_advanced_journey_time_btn);
        if (journeybtn != null) {
            journeybtn.setOnClickListener(this);
        }
        autoclosegroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_auto_close_radio_group);
        autocloseenableradio = (RadioButton) findViewById(R.id.device_door_advanced_set_auto_close_enable);
        autoclosedisableradio = (RadioButton) findViewById(R.id.device_door_advanced_set_auto_close_disable);
        autocloselayout = (LinearLayout) findViewById(R.id.device_door_advanced_auto_close_delay);
        autoclosetimebtn = (Button) findViewById(R.id.device_door_advanced_auto_close_delay_btn);
        if (autoclosetimebtn != null) {
            autoclosetimebtn.setOnClickListener(this);
        }
        keylockgroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_key_lock_radio_group);
        keylockenableradio = (RadioButton) findViewById(R.id.device_door_advanced_set_key_lock_enable);
        keylockdisableradio = (RadioButton) findViewById(R.id.device_door_advanced_set_key_lock_disable);
        motorspeedgroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_motor_speed_radio_group);
        motorspeedslowradio = (RadioButton) findViewById(R.id.device_door_advanced_set_motor_speed_slow);
        motorspeedmediumradio = (RadioButton) findViewById(R.id.device_door_advanced_set_motor_speed_medium);
        motorspeedfastradio = (RadioButton) findViewById(R.id.device_door_advanced_set_motor_speed_fast);
        motordirectiongroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_motor_direction_radio_group);
        motorclockwiseradio = (RadioButton) findViewById(R.id.device_door_advanced_set_motor_direction_clockwise);
        motoranticlockwiseradio = (RadioButton) findViewById(R.id.device_door_advanced_set_motor_direction_anticlockwise);
        softgroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_soft_start_stop_radio_group);
        softenableradio = (RadioButton) findViewById(R.id.device_door_advanced_set_soft_start_stop_enable);
        softdisableradio = (RadioButton) findViewById(R.id.device_door_advanced_set_soft_start_stop_disable);
        softstarttimelayout = (LinearLayout) findViewById(R.id.device_door_advanced_soft_start_time);
        softstarttimebtn = (Button) findViewById(R.id.device_door_advanced_soft_start_time_btn);
        if (softstarttimebtn != null) {
            softstarttimebtn.setOnClickListener(this);
        }
        softstoptimelayout = (LinearLayout) findViewById(R.id.device_door_advanced_soft_stop_time);
        softstoptimebtn = (Button) findViewById(R.id.device_door_advanced_soft_stop_time_btn);
        if (softstoptimebtn != null) {
            softstoptimebtn.setOnClickListener(this);
        }
        limitswitchgroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_limit_status_radio_group);
        limitswitchopenradio = (RadioButton) findViewById(R.id.device_door_advanced_set_limit_normally_open);
        limitswitchcloseradio = (RadioButton) findViewById(R.id.device_door_advanced_set_limit_normally_close);
        irswitchgroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_ir_status_radio_group);
        irswitchopenradio = (RadioButton) findViewById(R.id.device_door_advanced_set_ir_normally_open);
        irswitchcloseradio = (RadioButton) findViewById(R.id.device_door_advanced_set_ir_normally_close);
        rfmethodgroup = (RadioGroup) findViewById(R.id.device_door_advanced_set_remote_control_method_radio_group);
        rfmethodseparateradio = (RadioButton) findViewById(R.id.device_door_advanced_set_remote_control_separate_key);
        rfmethodcircularradio = (RadioButton) findViewById(R.id.device_door_advanced_set_remote_control_circular_key);
        // Stored settings are applied before the checked-change listeners are attached below. This
        // way, checking the saved options does not go out as control commands. Later refreshes
        // are kept from sending commands by the refreshingsettings flag.
        refreshDeviceSettings();

        // Each group is null-checked separately, so a layout that lacks one group still gets
        // listeners on the others.
        if (autoclosegroup != null) {
            autoclosegroup.setOnCheckedChangeListener(this);
        }
        if (keylockgroup != null) {
            keylockgroup.setOnCheckedChangeListener(this);
        }
        if (motorspeedgroup != null) {
            motorspeedgroup.setOnCheckedChangeListener(this);
        }
        if (motordirectiongroup != null) {
            motordirectiongroup.setOnCheckedChangeListener(this);
        }
        if (softgroup != null) {
            softgroup.setOnCheckedChangeListener(this);
        }
        if (limitswitchgroup != null) {
            limitswitchgroup.setOnCheckedChangeListener(this);
        }
        if (irswitchgroup != null) {
            irswitchgroup.setOnCheckedChangeListener(this);
        }
        if (rfmethodgroup != null) {
            rfmethodgroup.setOnCheckedChangeListener(this);
        }
    }

    private void getIntentExtra() {
        // 获取当前IntentExtra中的参数
        Intent dataintent = getIntent();
        // The MAC is the key for every database query in this class. devicetype defaults to 2 when
        // the extra is absent, and is overwritten by the type column whenever a row is found.
        devicemac = dataintent.getStringExtra("device_mac");
        devicetype = dataintent.getIntExtra("device_type", 2);
    }

    /*
	 * 初始化数据库
     */
    private void initDatabase() {
        // Loads the stored row immediately, because initLayout and initView both depend on the
        // fields it fills.
        mdatabase = new Database(this);
        getLocalDatabase();
    }


    /*
     * 从本机数据库读取信息
     */
    private void getLocalDatabase() {
        // Reads every setting column for the row keyed by the MAC. It runs again after each
        // setting reply or setting broadcast, so the fields match the table before a refresh draws
        // them.
        mdatabase.open();
        String[] columns = new String[]{
                "name",
                "type",
                "project",
                "place",
                "ip",
                "online",
                "current_journey",
                "set_method",
                "total_journey",
                "auto_close",
                "delay_close",
                "lock_set",
                "motor_speed",
                "motor_direction",
                "soft_start_stop",
                "soft_start_time",
                "soft_stop_time",
                "limit_switch",
                "ir_switch",
                "rf_key"
        };
        // If no row matches, moveToFirst returns false and every field keeps its previous value.
        // On the first call those are the Java defaults: 0 for the ints and null for the strings.
        Cursor c = mdatabase.queryData("door_control_device", columns,
                "mac", devicemac);
        if (c.moveToFirst()) {
            devicename = c.getString(c.getColumnIndex("name"));
            devicetype = c.getInt(c.getColumnIndex("type"));
            deviceproject = c.getInt(c.getColumnIndex("project"));
            deviceip = c.getString(c.getColumnIndex("ip"));
            deviceonline = c.getInt(c.getColumnIndex("online"));
            devicecurrentjourney = c.getInt(c.getColumnIndex("current_journey"));
            devicesetmethod = c.getInt(c.getColumnIndex("set_method"));
            // The mask keeps the total within 0..255. A stored 200 passes unchanged, and a stored
            // -56 becomes 200, since its low eight bits are 0xC8.
            devicetotaljourney = c.getInt(c.getColumnIndex("total_journey"))&0xff;
            deviceautoclose = c.getInt(c.getColumnIndex("auto_close"));
            deviceautoclosetime = c.getInt(c.getColumnIndex("delay_close"));
            devicekeylock = c.getInt(c.getColumnIndex("lock_set"));
            devicemotorspeed = c.getInt(c.getColumnIndex("motor_speed"));
            devicemotordirection = c.getInt(c.getColumnIndex("motor_direction"));
            devicesoftstartstop = c.getInt(c.getColumnIndex("soft_start_stop"));
            devicesoftstarttime = c.getInt(c.getColumnIndex("soft_start_time"));
            devicesoftstoptime = c.getInt(c.getColumnIndex("soft_stop_time"));
            devicelimitswitch = c.getInt(c.getColumnIndex("limit_switch"));
            deviceirswitch = c.getInt(c.getColumnIndex("ir_switch"));
            devicerfmethod = c.getInt(c.getColumnIndex("rf_key"));
        }
        // The cursor is closed before the database, and both are closed on the no-row path as
        // well.
        c.close();
        mdatabase.close();
    }

    /**
     * 初始化接收数据管理类
     */
    private void initReceiveDataManager() {
        rcvdatamanager = new ReceiveDataManager(this);
    }

    /**
     * 初始化发送控制指令
     */
    private void initSendControlCommand() {
        // Built only from onServiceConnected, once doorbindservice exists. devicetype and
        // deviceproject are passed as int values and devicemac as a string, so a later reload that
        // reassigns these fields does not reach the existing sender.
        sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac,doorbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    /**
     * 初始化TCP服务
     */
    private void initTCPService() {
        // 开始绑定服务
        Intent startbindintent = new Intent(this, TCPBindService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The same connection object is
        // passed to unbindService in onDestroy.
        bindService(startbindintent, doorbindserviceconn, BIND_AUTO_CREATE);
    }

    /*
     * 初始化广播
     */
    private void initBroadcastReceiver() {
        // Three actions are handled, all by monitorReceiveBroadcastReceiver; onDestroy undoes the
        // registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("udp_monitor_receive_setting_status");
        intentFilter.addAction("check_network_status_change");
        intentFilter.addAction("udp_monitor_receive_scan_information");
        registerReceiver(monitorReceiveBroadcastReceiver, intentFilter);
    }


    /*
     * 刷新手机内保存的控制板设置信息，便于显示
     */
    private void refreshDeviceSettings() {
        // Runs refreshSetMethod first, then each value refresh in turn. Every value refresh raises
        // and lowers refreshingsettings on its own, so the flag is briefly down between them.
        refreshSetMethod();
        refreshDeviceTotalJourney();
        refreshDeviceAutoClose();
        refreshDeviceKeyLock();
        refreshDeviceMotorSpeed();
        refreshDeviceMotorDirection();
        refreshDeviceSoftStartStop();
        refreshDeviceLimitSwitch();
        refreshDeviceIrSwitch();
        refreshDeviceRfMethod();
    }

    /**
     * Acts only for project 4. Set method 0 disables all twenty setting controls and shows a
     * notice once per activity instance; 1 enables them again; any other value leaves their
     * enabled state as it was.
     */
    private void refreshSetMethod() {
        switch (deviceproject) {
            case 4:
                if (devicesetmethod == 0){
                    autocloseenableradio.setEnabled(false);
                    autoclosedisableradio.setEnabled(false);
                    autoclosetimebtn.setEnabled(false);
                    keylockenableradio.setEnabled(false);
                    keylockdisableradio.setEnabled(false);
                    motorspeedslowradio.setEnabled(false);
                    motorspeedmediumradio.setEnabled(false);
                    motorspeedfastradio.setEnabled(false);
                    motorclockwiseradio.setEnabled(false);
                    motoranticlockwiseradio.setEnabled(false);
                    softenableradio.setEnabled(false);
                    softdisableradio.setEnabled(false);
                    softstarttimebtn.setEnabled(false);
                    softstoptimebtn.setEnabled(false);
                    limitswitchopenradio.setEnabled(false);
                    limitswitchcloseradio.setEnabled(false);
                    irswitchopenradio.setEnabled(false);
                    irswitchcloseradio.setEnabled(false);
                    rfmethodseparateradio.setEnabled(false);
                    rfmethodcircularradio.setEnabled(false);
                    // showsettingdialog is cleared after the first notice. Later refreshes with
                    // set method 0, whether from replies or broadcasts, disable the controls again
                    // without repeating the dialog.
                    if (showsettingdialog) {
                        CustomDialog dialog = new CustomDialog(this);
                        dialog.setTitle(R.string.custom_dialog_warn_title_text);
                        dialog.setMessage(R.string.device_door_advanced_dialog_settings_by_hardware);
                        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                                new OnOKCustomDialogListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        showsettingdialog = false;
                    }
                } else if (devicesetmethod == 1){
                    autocloseenableradio.setEnabled(true);
                    autoclosedisableradio.setEnabled(true);
                    autoclosetimebtn.setEnabled(true);
                    keylockenableradio.setEnabled(true);
                    keylockdisableradio.setEnabled(true);
                    motorspeedslowradio.setEnabled(true);
                    motorspeedmediumradio.setEnabled(true);
                    motorspeedfastradio.setEnabled(true);
                    motorclockwiseradio.setEnabled(true);
                    motoranticlockwiseradio.setEnabled(true);
                    softenableradio.setEnabled(true);
                    softdisableradio.setEnabled(true);
                    softstarttimebtn.setEnabled(true);
                    softstoptimebtn.setEnabled(true);
                    limitswitchopenradio.setEnabled(true);
                    limitswitchcloseradio.setEnabled(true);
                    irswitchopenradio.setEnabled(true);
                    irswitchcloseradio.setEnabled(true);
                    rfmethodseparateradio.setEnabled(true);
                    rfmethodcircularradio.setEnabled(true);
                }
                break;
        }
    }

    private void refreshDeviceTotalJourney() {
        // Runs for every project, unlike the radio refreshes. It replaces the calibrating text
        // from onClick with the stored total plus the unit text.
        journeybtn.setText(String.valueOf(devicetotaljourney) +
                getResources().getString(R.string.device_door_advanced_time_unit));
    }

    private void refreshDeviceAutoClose() {
        // The flag is raised before any setChecked call. Checking a radio in a group that already
        // has a listener fires onCheckedChanged, which would otherwise send the stored value
        // straight back as a command.
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // A stored 1 checks enable and shows the delay row. 0, or any other value such as
                // 2, checks disable and hides it. Visibility is set here because onCheckedChanged
                // returns early while the flag is up.
                if (deviceautoclose == 0) {
                    autoclosedisableradio.setChecked(true);
                    autocloselayout.setVisibility(View.GONE);
                } else if (deviceautoclose == 1) {
                    autocloseenableradio.setChecked(true);
                    autocloselayout.setVisibility(View.VISIBLE);
                } else {
                    autoclosedisableradio.setChecked(true);
                    autocloselayout.setVisibility(View.GONE);
                }
                break;
        }
        // The delay text is written for every project, outside the switch. That is why a
        // close-delay reply is routed through this method as well.
        autoclosetimebtn.setText(String.valueOf(deviceautoclosetime) +
                getResources().getString(R.string.device_door_advanced_time_unit));
        refreshingsettings = false;
    }

    private void refreshDeviceKeyLock() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Any value other than 0 or 1 is shown as disabled; a stored 5, for example,
                // checks the disable radio.
                if (devicekeylock == 0) {
                    keylockdisableradio.setChecked(true);
                } else if (devicekeylock == 1) {
                    keylockenableradio.setChecked(true);
                } else {
                    keylockdisableradio.setChecked(true);
                }
                break;
        }
        refreshingsettings = false;
    }

    private void refreshDeviceMotorSpeed() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Example: a stored 2 checks fast, while 3 or -1 leave slow checked, the same
                // radio as 0.
                if (devicemotorspeed == 0) {
                    motorspeedslowradio.setChecked(true);
                } else if (devicemotorspeed == 1) {
                    motorspeedmediumradio.setChecked(true);
                } else if (devicemotorspeed == 2) {
                    motorspeedfastradio.setChecked(true);
                } else {
                    motorspeedslowradio.setChecked(true);
                }
                break;
        }
        refreshingsettings = false;
    }

    private void refreshDeviceMotorDirection() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Any value other than 1 is shown as clockwise, the radio that onCheckedChanged
                // pairs with sending 0.
                if (devicemotordirection == 0) {
                    motorclockwiseradio.setChecked(true);
                } else if (devicemotordirection == 1) {
                    motoranticlockwiseradio.setChecked(true);
                } else {
                    motorclockwiseradio.setChecked(true);
                }
                break;
        }
        refreshingsettings = false;
    }

    private void refreshDeviceSoftStartStop() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Values other than 0 or 1 are treated as disabled, so both time rows are hidden
                // unless the stored flag is exactly 1.
                if (devicesoftstartstop == 0) {
                    softdisableradio.setChecked(true);
                    softstarttimelayout.setVisibility(View.GONE);
                    softstoptimelayout.setVisibility(View.GONE);
                } else if (devicesoftstartstop == 1) {
                    softenableradio.setChecked(true);
                    softstarttimelayout.setVisibility(View.VISIBLE);
                    softstoptimelayout.setVisibility(View.VISIBLE);
                } else {
                    softdisableradio.setChecked(true);
                    softstarttimelayout.setVisibility(View.GONE);
                    softstoptimelayout.setVisibility(View.GONE);
                }
                // Both time labels are written together, which is why start-time and stop-time
                // replies also route here. Unlike the delay label, these are set only for project
                // 4.
                softstarttimebtn.setText(String.valueOf(devicesoftstarttime) +
                        getResources().getString(R.string.device_door_advanced_time_unit));
                softstoptimebtn.setText(String.valueOf(devicesoftstoptime) +
                        getResources().getString(R.string.device_door_advanced_time_unit));
                break;
        }
        refreshingsettings = false;
    }

    private void refreshDeviceLimitSwitch() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Any value other than 1 shows normally open, the radio that onCheckedChanged
                // pairs with sending 0.
                if (devicelimitswitch == 0) {
                    limitswitchopenradio.setChecked(true);
                } else if (devicelimitswitch == 1) {
                    limitswitchcloseradio.setChecked(true);
                } else {
                    limitswitchopenradio.setChecked(true);
                }
                break;
        }
        refreshingsettings = false;
    }

    private void refreshDeviceIrSwitch() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Any value other than 1 shows normally open, the radio that onCheckedChanged
                // pairs with sending 0.
                if (deviceirswitch == 0) {
                    irswitchopenradio.setChecked(true);
                } else if (deviceirswitch == 1) {
                    irswitchcloseradio.setChecked(true);
                } else {
                    irswitchopenradio.setChecked(true);
                }
                break;
        }
        refreshingsettings = false;
    }

    private void refreshDeviceRfMethod() {
        refreshingsettings = true;
        switch (deviceproject) {
            case 4:
                // Any value other than 1 shows separate keys, the radio that onCheckedChanged
                // pairs with sending 0.
                if (devicerfmethod == 0) {
                    rfmethodseparateradio.setChecked(true);
                } else if (devicerfmethod == 1) {
                    rfmethodcircularradio.setChecked(true);
                } else {
                    rfmethodseparateradio.setChecked(true);
                }
                break;
        }
        refreshingsettings = false;
    }

    /**
     * Bridges the asynchronous bind. The sender is created here, not in onCreate, because it needs
     * the bound service. onServiceDisconnected does nothing, so doorbindservice and sendcommand
     * keep their last values after a disconnect.
     */
    private ServiceConnection doorbindserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) iBinder;
            doorbindservice = binder.getService();
            // The listener is set on the service before the sender is built, so replies to any
            // command sent through the sender reach tcpserverlistener.
            doorbindservice.setTCPServiceListener(tcpserverlistener);

            initSendControlCommand();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * A receiver registered this way runs on the main thread, so it can call getLocalDatabase and
     * touch views directly.
     */
    private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("udp_monitor_receive_setting_status")) {

                // Reloads the whole row and redraws every control. Each refresh raises
                // refreshingsettings while it checks radios, so this redraw sends nothing back.
                getLocalDatabase();
                refreshDeviceSettings();

            } else if (intent.getAction().equals("udp_monitor_receive_scan_information")) {
                mdatabase.open();
                // Only the online column is re-read; the other fields keep their values.
                Cursor c = mdatabase.queryData("door_control_device", "online",
                        "mac", devicemac);
                if (c.moveToFirst()) {
                    deviceonline = c.getInt(c.getColumnIndex("online"));
                }
                c.close();
                mdatabase.close();

                // The sender does not exist until the service connects, so this call is skipped
                // until then.
                if (sendcommand != null) {
                    sendcommand.refreshNetworkStatus();
                }

            } else if (intent.getAction().equals("check_network_status_change")) {
                mdatabase.open();
                Cursor c = mdatabase.queryData("door_control_device", "online",
                        "mac", devicemac);
                if (c.moveToFirst()) {
                    deviceonline = c.getInt(c.getColumnIndex("online"));
                }
                c.close();
                mdatabase.close();

                if (sendcommand != null) {
                    sendcommand.refreshNetworkStatus();
                }

                // 网络断开且检测次数达到3次时提示无网络
                if (intent.getIntExtra("network_status", 0) == -1) {
                    int num = intent.getIntExtra("num_", 0);
                    if (num >= 3) {
                        MainDefine.toastNoNetwork(DeviceDoorAdvancedActivity.this);
                    }
                }
            }
        }
    };

    /*
     * 处理TCP返回的设置响应，更新数据库并刷新界面
     */
    private TCPServiceListener tcpserverlistener = new TCPServiceListener() {
        @Override
        public void TCPReceiveData(TCPPackageParse packageparse) {
            // Only command 6 packages are handled; any other command is ignored. receiveflag is
            // set for every command-6 package, whatever its length.
            if (packageparse.getCommand() == 6) {
                receiveflag = true;
                // A payload of exactly REMOTE_RESPONSE_RESULT_LENGTH bytes starts an HTTP fetch
                // for this MAC. Its listener callbacks are empty, so the fetch itself redraws
                // nothing here. A payload shorter than that matches neither branch.
                if (packageparse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
                    HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(
                            DeviceDoorAdvancedActivity.this, devicemac);
                    httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                    httpgetdevicedata.startHTTPGetDeviceData();
                } else if (packageparse.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH) {
                    // The inner package's command selects which setting changed. Each case passes
                    // null and that package to the matching rcvdatamanager update, and only when
                    // that returns true re-reads the row and redraws the part of the screen for
                    // that setting. Unknown commands have no effect.
                    switch (packageparse.getUDPPackageData().getCommand()) {
                        case 8713: // 设置方式
                            if (rcvdatamanager.updateSetMethodToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshSetMethod();
                            }
                            break;
                        case 8704: // 全部设置
                            // The whole-settings reply redraws everything, including the enabled
                            // state from refreshSetMethod.
                            if (rcvdatamanager.updateSettingToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceSettings();
                            }
                            break;
                        case 8709: // 自动关门
                            if (rcvdatamanager.updateAutoCloseToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceAutoClose();
                            }
                            break;
                        case 8706: // 关门延时
                            // Close delay shares refreshDeviceAutoClose, because that method also
                            // writes the delay button label.
                            if (rcvdatamanager.updateCloseDelayToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceAutoClose();
                            }
                            break;
                        case 8705: // 总行程
                            if (rcvdatamanager.updateTotalJourneyToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceTotalJourney();
                            }
                            break;
                        case 8710: // 按键锁定
                            if (rcvdatamanager.updateLockSetToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceKeyLock();
                            }
                            break;
                        case 8720: // 电机速度
                            if (rcvdatamanager.updateMotorSpeedToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceMotorSpeed();
                            }
                            break;
                        case 8721: // 电机方向
                            if (rcvdatamanager.updateMotorDirectionToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceMotorDirection();
                            }
                            break;
                        case 8725: // 软启停
                            if (rcvdatamanager.updateSoftStartStopToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceSoftStartStop();
                            }
                            break;
                        case 8726: // 软启时间
                            // Soft start time and soft stop time both go through
                            // refreshDeviceSoftStartStop, the only place both time labels are
                            // written.
                            if (rcvdatamanager.updateSoftStartTimeToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceSoftStartStop();
                            }
                            break;
                        case 8727: // 软停时间
                            if (rcvdatamanager.updateSoftStopTimeToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceSoftStartStop();
                            }

                            break;
                        case 8724: // 红外开关
                            if (rcvdatamanager.updateIrSwitchToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceIrSwitch();
                            }
                            break;
                        case 8723: // 限位开关
                            if (rcvdatamanager.updateLimitSwitchToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceLimitSwitch();
                            }
                            break;
                        case 8753: // 遥控按键方式
                            if (rcvdatamanager.updateRfKeyMethodToDatabase(null, packageparse.getUDPPackageData())) {
                                getLocalDatabase();
                                refreshDeviceRfMethod();
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void TCPReceiveTimeout() {
            // A timeout changes nothing on this screen; the controls keep the last values shown.
            return;
        }
    };


    /**
     * None of the three callbacks acts, so a success, a timeout or a remote send leaves the screen
     * as the user set it. Stored values come back only through the TCP listener and the
     * broadcasts.
     */
    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
        @Override
        public void SendCommandSuccess(UDPPackageParse udppackagedata) {
        }

        @Override
        public void SendCommandTimeout() {
        }

        @Override
        public void SendRemoteCommand() {
        }
    };

    /**
     * Both callbacks are empty, so neither outcome of the fetch started in tcpserverlistener
     * changes this screen directly.
     */
    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
        @Override
        public void onHttpGetDeviceDataSuccess() {
        }

        @Override
        public void onHttpGetDeviceDataFailed() {
        }
    };

}
