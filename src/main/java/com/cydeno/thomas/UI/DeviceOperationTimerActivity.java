/*
 * Edits one scheduled on/off timer for a device. It loads the timer's saved settings from the
 * local database and shows them in a time picker, day checkboxes and two radio groups. On save it
 * both uploads them over HTTP and sends them to the device through a bound TCP service. The timer
 * is picked by the device MAC and a timer type from the launching intent; type 0x00ffffff, also
 * the default when no type is passed, makes the screen start blank at the current time and save
 * under the max timer type with enable set to 1. UI listeners copy every change into int fields
 * that save and delete read, and both actions do nothing until the service connection has built
 * the command sender.
 */
package com.cydeno.thomas.UI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteOperationTimer;
import com.cydeno.thomas.HTTP.HTTPUpdateOperationTimer;
import com.cydeno.thomas.Interface.HTTPDeleteOperationTimerListener;
import com.cydeno.thomas.Interface.HTTPUpdateOperationTimerListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.Util.PhoneBase;

/**
 * Acts as its own click listener for back, save and delete, and as the time picker's listener, so
 * the chosen hour and minute are kept in fields.
 */
public class DeviceOperationTimerActivity extends BaseUI implements View.OnClickListener, TimePicker.OnTimeChangedListener
{
    private ImageButton backbtn;
    private RadioGroup operationgroup;
    private RadioButton onradiobtn, offradiobtn;
    private TimePicker timerpicker;
    private CheckBox mondaybox, tuesdaybox, wednesdaybox, thursdaybox, fridaybox, saturdaybox, sundaybox;
    private RadioGroup circulategroup;
    private RadioButton circulateradiobtn, onceradiobtn;
    private Button savebtn, deletebtn;

    /**
     * Identity of the timer being edited, read from the intent. devicetype and deviceproject are
     * passed unchanged to the HTTP requests and the command sender. enablestatus is only loaded
     * from the database and is never changed on this screen.
     */
    private String devicemac;
    private int devicetype, deviceproject, timertype, maxtimertype, enablestatus;
    /**
     * Each status field holds 0 or 1, while hour and minute hold the picked time; these are the
     * values save sends. The defaults stay in place when no database row matches, so a
     * non-sentinel type with no row shows off, once and no days.
     */
    private int operationstatus = 0;
    private int hourdata = 0;
    private int minutedata = 0;
    private int mondaystatus = 0;
    private int tuesdaystatus = 0;
    private int wednesdaystatus = 0;
    private int thursdaystatus = 0;
    private int fridaystatus = 0;
    private int saturdaystatus = 0;
    private int sundaystatus = 0;
    private int circulatestatus = 0;

    /**
     * Opened only while initDatabase reads the stored timer, then closed again.
     */
    private Database mdatabase;

    /**
     * Both stay null until onServiceConnected runs, which is why save and delete check sendcontrol
     * first.
     */
    private TCPBindService plugbindservice;
    private SendControlCommand sendcontrol;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_operation_timer);

        // Order matters: the intent extras supply the MAC and type the database query needs, and
        // the loaded values must be in the fields before initView pushes them into the widgets.
        // The service bind completes later, so sendcontrol is not ready when onCreate returns.
        getIntentExtra();

        initDatabase();
        initView();
        initTCPService();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the binding made in initTCPService, which onCreate always calls once.
        unbindService(plugbindserviceconn);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.device_operation_timer_back_btn:
                finish();
                break;

            case R.id.device_operation_timer_save_btn:
                // The three checks run left to right and stop at the first failure, so at most one
                // warning dialog appears per tap.
                if(checkoperation() && checkweek() && checkcirculate()) savetimer();
                break;

            case R.id.device_operation_timer_delete_btn:
                // Deletion happens only after the user confirms in this dialog; touching outside
                // does not dismiss it.
                CustomDialog dialog_delete = new CustomDialog(this);
                dialog_delete.setTitle(R.string.custom_dialog_warn_title_text);
                dialog_delete.setMessage(R.string.device_operation_timer_dialog_delete_timer);
                dialog_delete.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog customDialog)
                    {
                        deletetimer();
                        customDialog.dismiss();
                    }
                });
                dialog_delete.setCanceledOnTouchOutside(false);
                dialog_delete.show();
                break;

            default:
                break;
        }
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.device_operation_timer_back_btn);
        if(backbtn != null) backbtn.setOnClickListener(this);

        savebtn = (Button)findViewById(R.id.device_operation_timer_save_btn);
        if(savebtn != null) savebtn.setOnClickListener(this);

        operationgroup = (RadioGroup)findViewById(R.id.device_operation_timer_operation_radio_group);
        if(operationgroup != null) operationgroup.setOnCheckedChangeListener(operationgrouplistener);
        onradiobtn = (RadioButton)findViewById(R.id.device_operation_timer_operation_on);
        offradiobtn = (RadioButton)findViewById(R.id.device_operation_timer_operation_off);

        timerpicker = (TimePicker)findViewById(R.id.device_operation_timer_time_picker);
        if(timerpicker != null)
        {
            // For the sentinel type the picker keeps its initial time and that time is copied into
            // the fields, because onTimeChanged only fires on later changes; otherwise the stored
            // hour and minute are shown. The listener is attached after this, so these setup calls
            // do not go through onTimeChanged.
            timerpicker.setIs24HourView(true);
            if(timertype == 0x00ffffff)
            {
                hourdata = timerpicker.getCurrentHour();
                minutedata = timerpicker.getCurrentMinute();
            }
            else
            {
                timerpicker.setCurrentHour(hourdata);
                timerpicker.setCurrentMinute(minutedata);
            }
            timerpicker.setOnTimeChangedListener(this);
        }

        mondaybox = (CheckBox)findViewById(R.id.device_operation_timer_monday);
        if(mondaybox != null) mondaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        tuesdaybox = (CheckBox)findViewById(R.id.device_operation_timer_tuesday);
        if(tuesdaybox != null) tuesdaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        wednesdaybox = (CheckBox)findViewById(R.id.device_operation_timer_wednesday);
        if(wednesdaybox != null) wednesdaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        thursdaybox = (CheckBox)findViewById(R.id.device_operation_timer_thursday);
        if(thursdaybox != null) thursdaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        fridaybox = (CheckBox)findViewById(R.id.device_operation_timer_friday);
        if(fridaybox != null) fridaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        saturdaybox = (CheckBox)findViewById(R.id.device_operation_timer_saturday);
        if(saturdaybox != null) saturdaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        sundaybox = (CheckBox)findViewById(R.id.device_operation_timer_sunday);
        if(sundaybox != null) sundaybox.setOnCheckedChangeListener(weekcheckboxlistener);

        circulategroup = (RadioGroup)findViewById(R.id.device_operation_timer_circulate_radio_group);
        if(circulategroup != null) circulategroup.setOnCheckedChangeListener(circulategrouplistener);
        circulateradiobtn = (RadioButton)findViewById(R.id.device_operation_timer_circulate_circulate);
        onceradiobtn = (RadioButton)findViewById(R.id.device_operation_timer_circulate_once);

        deletebtn = (Button)findViewById(R.id.device_operation_timer_delete_btn);
        if(deletebtn != null) deletebtn.setOnClickListener(this);

        // Stored state is pushed into the widgets only for a non-sentinel type. The group and
        // checkbox listeners are already attached, so each setChecked call runs them and writes
        // the same value back into its field, leaving the fields unchanged.
        if(timertype != 0x00ffffff)
        {
            if(operationstatus == 1) onradiobtn.setChecked(true);
            else offradiobtn.setChecked(true);

            if(mondaystatus == 1) mondaybox.setChecked(true);
            if(tuesdaystatus == 1) tuesdaybox.setChecked(true);
            if(wednesdaystatus == 1) wednesdaybox.setChecked(true);
            if(thursdaystatus == 1) thursdaybox.setChecked(true);
            if(fridaystatus == 1) fridaybox.setChecked(true);
            if(saturdaystatus == 1) saturdaybox.setChecked(true);
            if(sundaystatus == 1) sundaybox.setChecked(true);

            if(circulatestatus == 1) circulateradiobtn.setChecked(true);
            else onceradiobtn.setChecked(true);
        }
    }

    private void getIntentExtra()
    {
        Intent intent = getIntent();
        devicemac = intent.getStringExtra("operation_timer_device_mac");
        // Defaults when an extra is missing: device type 0x06, project 0x01, timer type 0x00ffffff
        // (the sentinel tested by initView and savetimer) and max type 0.
        devicetype = intent.getIntExtra("operation_timer_device_type", 0x06);
        deviceproject = intent.getIntExtra("operation_timer_device_project", 0x01);
        timertype = intent.getIntExtra("operation_timer_type", 0x00ffffff);
        maxtimertype = intent.getIntExtra("operation_timer_max_type", 0x00);
        MainDefine.DEBUG_PRINTLN("->Timer devicemac = " + devicemac + "; timertype =" + timertype);
    }

    private void initDatabase()
    {
        mdatabase = new Database(this);
        mdatabase.open();

        // Selects the row whose mac and type columns match; the type is compared as its decimal
        // string, e.g. type 3 becomes "3".
        String[] wherecoloumn = {"mac", "type"};
        String[] wherevalue = {devicemac, String.valueOf(timertype)};

        Cursor mcursor = mdatabase.queryData("operation_timer", wherecoloumn, wherevalue);
        // Only the first matching row is read. With no match every field keeps its default of 0,
        // enablestatus included.
        if(mcursor.moveToFirst())
        {
            operationstatus = mcursor.getInt(mcursor.getColumnIndex("operation"));
            enablestatus = mcursor.getInt(mcursor.getColumnIndex("enable"));
            hourdata = mcursor.getInt(mcursor.getColumnIndex("hour"));
            minutedata = mcursor.getInt(mcursor.getColumnIndex("minute"));
            mondaystatus = mcursor.getInt(mcursor.getColumnIndex("monday"));
            tuesdaystatus = mcursor.getInt(mcursor.getColumnIndex("tuesday"));
            wednesdaystatus = mcursor.getInt(mcursor.getColumnIndex("wednesday"));
            thursdaystatus = mcursor.getInt(mcursor.getColumnIndex("thursday"));
            fridaystatus = mcursor.getInt(mcursor.getColumnIndex("friday"));
            saturdaystatus = mcursor.getInt(mcursor.getColumnIndex("saturday"));
            sundaystatus = mcursor.getInt(mcursor.getColumnIndex("sunday"));
            circulatestatus = mcursor.getInt(mcursor.getColumnIndex("circulate"));
        }
        mcursor.close();

        mdatabase.close();
    }

    private void initTCPService()
    {
        Intent plugbindintent = new Intent(this, TCPBindService.class);
        bindService(plugbindintent, plugbindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initSendControlCommand()
    {
        // Called only from onServiceConnected, after plugbindservice has been set, so the sender
        // is always built with the bound service.
        sendcontrol = new SendControlCommand(this, devicetype, deviceproject, devicemac, plugbindservice);
    }

    private RadioGroup.OnCheckedChangeListener operationgrouplistener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i)
        {
            // i is the id of the checked button; any other id, such as -1 when the group is
            // cleared, leaves operationstatus as it was.
            switch(i)
            {
                case R.id.device_operation_timer_operation_on:
                    operationstatus = 1;
                    break;

                case R.id.device_operation_timer_operation_off:
                    operationstatus = 0;
                    break;

                default:
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener weekcheckboxlistener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            // Each day box maps to its own field, 1 when checked and 0 when not, so after initView
            // the fields follow the boxes.
            switch (compoundButton.getId())
            {
                case R.id.device_operation_timer_monday:
                    if(b) mondaystatus = 1;
                    else mondaystatus = 0;
                    break;

                case R.id.device_operation_timer_tuesday:
                    if(b) tuesdaystatus = 1;
                    else tuesdaystatus = 0;
                    break;

                case R.id.device_operation_timer_wednesday:
                    if(b) wednesdaystatus = 1;
                    else wednesdaystatus = 0;
                    break;

                case R.id.device_operation_timer_thursday:
                    if(b) thursdaystatus = 1;
                    else thursdaystatus = 0;
                    break;

                case R.id.device_operation_timer_friday:
                    if(b) fridaystatus = 1;
                    else fridaystatus = 0;
                    break;

                case R.id.device_operation_timer_saturday:
                    if(b) saturdaystatus = 1;
                    else saturdaystatus = 0;
                    break;

                case R.id.device_operation_timer_sunday:
                    if(b) sundaystatus = 1;
                    else sundaystatus = 0;
                    break;

                default:
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener circulategrouplistener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i)
        {
            // Same pattern as the operation group: 1 for repeating, 0 for once, other ids ignored.
            switch(i)
            {
                case R.id.device_operation_timer_circulate_circulate:
                    circulatestatus = 1;
                    break;

                case R.id.device_operation_timer_circulate_once:
                    circulatestatus = 0;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns true when either operation button is checked. Otherwise it shows a warning whose
     * button only closes it, and returns false so save is skipped. A sentinel screen starts with
     * neither button checked, so the user must pick one.
     */
    private boolean checkoperation()
    {
        if(onradiobtn.isChecked() || offradiobtn.isChecked()) return true;

        CustomDialog dialog_checkoperation = new CustomDialog(this);
        dialog_checkoperation.setTitle(R.string.custom_dialog_warn_title_text);
        dialog_checkoperation.setMessage(R.string.device_operation_timer_dialog_not_check_operation);
        dialog_checkoperation.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
        {
            @Override
            public void onClick(CustomDialog customDialog)
            {
                customDialog.dismiss();
            }
        });
        dialog_checkoperation.setCanceledOnTouchOutside(false);
        dialog_checkoperation.show();
        return false;
    }

    private boolean checkweek()
    {
        // Reads the checkboxes themselves, not the day fields; at least one day must be ticked.
        if(mondaybox.isChecked() || tuesdaybox.isChecked() || wednesdaybox.isChecked() || thursdaybox.isChecked() || fridaybox.isChecked() || saturdaybox.isChecked() || sundaybox.isChecked()) return true;

        CustomDialog dialog_checkweek = new CustomDialog(this);
        dialog_checkweek.setTitle(R.string.custom_dialog_warn_title_text);
        dialog_checkweek.setMessage(R.string.device_operation_timer_dialog_not_check_week);
        dialog_checkweek.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
        {
            @Override
            public void onClick(CustomDialog customDialog)
            {
                customDialog.dismiss();
            }
        });
        dialog_checkweek.setCanceledOnTouchOutside(false);
        dialog_checkweek.show();
        return false;
    }

    private boolean checkcirculate()
    {
        // A sentinel screen starts with neither option checked, so the user must choose repeating
        // or once before saving.
        if(circulateradiobtn.isChecked() || onceradiobtn.isChecked()) return true;

        CustomDialog dialog_checkcirculate = new CustomDialog(this);
        dialog_checkcirculate.setTitle(R.string.custom_dialog_warn_title_text);
        dialog_checkcirculate.setMessage(R.string.device_operation_timer_dialog_not_check_circulate);
        dialog_checkcirculate.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
        {
            @Override
            public void onClick(CustomDialog customDialog)
            {
                customDialog.dismiss();
            }
        });
        dialog_checkcirculate.setCanceledOnTouchOutside(false);
        dialog_checkcirculate.show();
        return false;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute)
    {
        // Keeps the fields in step with the picker, so savetimer never has to read the widget.
        hourdata = hour;
        minutedata = minute;
    }

    private void savetimer()
    {
        // Without a bound service nothing is sent and no HTTP request is made either, so the tap
        // has no effect.
        if(sendcontrol == null) return;

        byte[] commanddata = new byte[13];											//HTTP服务器更新并命令发送

        HTTPUpdateOperationTimer httpupdatetimer = new HTTPUpdateOperationTimer(this);
        httpupdatetimer.setHTTPUpdateOperationTimerListener(updatetimerlistener);

        // For the sentinel type the timer is stored under maxtimertype and sent with enable 1; an
        // existing timer reuses its own type and the enable value loaded from the database.
        if(timertype == 0x00ffffff)
        {
            httpupdatetimer.startHTTPUpdateOperationTimer(devicemac, devicetype, deviceproject, maxtimertype,
                    1, operationstatus, hourdata, minutedata, mondaystatus, tuesdaystatus, wednesdaystatus,
                    thursdaystatus, fridaystatus, saturdaystatus, sundaystatus, circulatestatus);

            // The 13 bytes are: timer type, operation, enable, repeat flag, the seven days
            // starting with Sunday (unlike the Monday-first HTTP argument order), then hour and
            // minute. Each cast keeps the low 8 bits; e.g. type 2, on, enabled, repeating, Monday
            // and Friday at 07:30 gives 2,1,1,1,0,1,0,0,0,1,0,7,30.
            commanddata[0] = (byte)maxtimertype;
            commanddata[1] = (byte)operationstatus;
            commanddata[2] = (byte)1;
            commanddata[3] = (byte)circulatestatus;
            commanddata[4] = (byte)sundaystatus;
            commanddata[5] = (byte)mondaystatus;
            commanddata[6] = (byte)tuesdaystatus;
            commanddata[7] = (byte)wednesdaystatus;
            commanddata[8] = (byte)thursdaystatus;
            commanddata[9] = (byte)fridaystatus;
            commanddata[10] = (byte)saturdaystatus;
            commanddata[11] = (byte)hourdata;
            commanddata[12] = (byte)minutedata;
        }
        else
        {
            httpupdatetimer.startHTTPUpdateOperationTimer(devicemac, devicetype, deviceproject, timertype,
                    enablestatus, operationstatus, hourdata, minutedata, mondaystatus, tuesdaystatus, wednesdaystatus,
                    thursdaystatus, fridaystatus, saturdaystatus, sundaystatus, circulatestatus);

            // Same layout as above, with the existing type in byte 0 and the stored enable value
            // in byte 2.
            commanddata[0] = (byte)timertype;
            commanddata[1] = (byte)operationstatus;
            commanddata[2] = (byte)enablestatus;
            commanddata[3] = (byte)circulatestatus;
            commanddata[4] = (byte)sundaystatus;
            commanddata[5] = (byte)mondaystatus;
            commanddata[6] = (byte)tuesdaystatus;
            commanddata[7] = (byte)wednesdaystatus;
            commanddata[8] = (byte)thursdaystatus;
            commanddata[9] = (byte)fridaystatus;
            commanddata[10] = (byte)saturdaystatus;
            commanddata[11] = (byte)hourdata;
            commanddata[12] = (byte)minutedata;
        }

        // The timer goes out as command 0x0303 and is followed by command 0x0108 carrying the
        // phone's local time zone ID; both are issued after the HTTP update call has returned.
        sendcontrol.startSendControlCommand(0x0303, commanddata, 3);

        sendcontrol.startSendControlCommandTimeZone(0x0108, PhoneBase.getLocalTimeZoneID(this), 3);
    }

    private void deletetimer()
    {
        // Like save, delete is skipped entirely until the service is bound.
        if(sendcontrol == null) return;

        HTTPDeleteOperationTimer httpdeletetimer = new HTTPDeleteOperationTimer(this);
        httpdeletetimer.setHTTPDeleteOperationTimerListener(deletetimerlistener);
        // The server delete and command 0x0304 both name the timer by timertype; the command
        // carries it as a single byte cut from the int.
        httpdeletetimer.startHTTPDeleteOperationTimer(devicemac, devicetype, deviceproject, timertype);

        sendcontrol.startSendControlCommand(0x0304, (byte)timertype, 3);
    }

    /**
     * Registered on the service when it connects. Both callbacks are empty, so device replies and
     * timeouts are ignored on this screen.
     */
    private TCPServiceListener sendremotecontrollistener = new TCPServiceListener()
    {
        @Override
        public void TCPReceiveData(TCPPackageParse tcppackageparse)
        {

        }

        @Override
        public void TCPReceiveTimeout()
        {

        }
    };

    private ServiceConnection plugbindserviceconn = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder is cast to the service's own binder class to reach the service instance;
            // only after that can the command sender be built.
            TCPBindService.TCPBinderService plugbinderservice = (TCPBindService.TCPBinderService)service;
            plugbindservice = plugbinderservice.getService();
            plugbindservice.setTCPServiceListener(sendremotecontrollistener);

            initSendControlCommand();
        }

        // Nothing is reset here, so plugbindservice and sendcontrol keep their last values after
        // the service goes away.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }
    };

    /**
     * Closes the screen only on success; on failure nothing happens and the user stays on the form
     * with their edits.
     */
    private HTTPUpdateOperationTimerListener updatetimerlistener = new HTTPUpdateOperationTimerListener()
    {
        @Override
        public void onHttpUpdateOperationTimerFinish()
        {
            finish();
        }

        @Override
        public void onHttpUpdateOperationTimerFailed()
        {
        }
    };

    /**
     * As with update, only a successful delete closes the screen; a failed one leaves it open.
     */
    private HTTPDeleteOperationTimerListener deletetimerlistener = new HTTPDeleteOperationTimerListener()
    {
        @Override
        public void onHttpDeleteOperationTimerFinish()
        {
            finish();
        }

        @Override
        public void onHttpDeleteOperationTimerFailed()
        {

        }
    };
}
