/*
 * Shows and controls one light device, identified by the MAC passed in the launching intent. Its
 * state is loaded from the light_control_device table into fields, and refreshDeviceStatus draws
 * those fields. Commands go out through a SendControlCommand that exists only after TCPBindService
 * is bound. A background loop polls the device while the screen is visible: locally every 5 s, or
 * over HTTP every 10 s, depending on the online value. TCP replies, UDP or network broadcasts, and
 * HTTP successes (routed through message 61 on the handler) all end the same way: the row is
 * reloaded and the screen is redrawn.
 */
package com.cydeno.thomas.UI;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.HTTP.HTTPGetOperationTimer;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.DataManager;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.Util.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceLightControlActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "DeviceLightControlActiv";

	/**
	 * A TCP reply with command 6 whose data length equals this value is a bare result and only
	 * triggers an HTTP fetch. A longer reply carries a wrapped UDP package that is parsed
	 * directly.
	 */
	private static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	
	/**
	 * refreshDeviceStatus stores one of these in controlflag, and the switch click reads
	 * controlflag to decide which of its two commands to send.
	 */
	private static final boolean SMART_LIGHT_ON = true;
	private static final boolean SMART_LIGHT_OFF = false;

    private ImageButton backbtn;
    private RelativeLayout editbtnlayout;
    private TextView titletxt;
	private ImageView rssiimage;
	private ImageView ivSwitch, ivAdjust;
	private TextView tvBrightness, tvColorTemperature;

    private ImageButton controlimage;
	/**
	 * These are reassigned each time the adjust dialog is built, so the seek bar listeners always
	 * write to the most recently opened dialog.
	 */
	private TextView tvBrightnessDialog, tvColorTemperatureDialog;
	private Switch switchGradual;

	private ImageView newlabel;

	// device var.
    private String devicemac;
    private String devicename;
    /**
     * The defaults of 100 and 128 remain only when getLocalDatabase finds no row for the MAC;
     * otherwise the stored values replace them.
     */
    private int deviceproject, devicetype, devicestatus, devicerssi, devicebrightness=100, devicecolortemperature=128;
    private int devicergbr, devicergbg, devicergbb;
    /**
     * Only 0 and 1 change the gradual switch; any other stored value leaves the switch as it was.
     */
    private int deviceGradual;
    private String deviceip;

    // device status
    private int deviceversioncode, deviceonline;

    private PopupWindow popupWindow = null;
    /**
     * Mirrors the last devicestatus that was drawn: 0 gives SMART_LIGHT_OFF and 1 gives
     * SMART_LIGHT_ON.
     */
    private boolean controlflag;
    /**
     * True between onResume and onPause. The refresh loop checks it so that no requests go out
     * while the screen is hidden, without stopping the loop.
     */
    private boolean isactive;

    // database and system manager
    private Database mdatabase;
    private SystemManager sysManager;

    // receive data tool
    private ReceiveDataManager rcvdatamanager;

    // receive response flag
    private boolean receiveflag = false;
    /**
     * Declared volatile so the worker loop sees the false written by stopStatusRefreshThread on
     * the main thread and exits.
     */
    private volatile boolean statusrefreshflag = false;
    private boolean onoffrefreshflag = false;
    /**
     * When true, the next HTTP poll cycle is skipped and the flag is cleared. It also stops a TCP
     * result reply from starting an HTTP fetch.
     */
    private boolean skiphttprefreshflag = false;

    private Handler handler = new Handler();
    /**
     * Created in onCreate on the main thread, so messages posted from HTTP callbacks are handled
     * on the UI thread.
     */
    private DeviceLightControlHandler lightcontrolhandler;

	// Service for TCP and UDP
    private TCPBindService lightbindservice;

    /**
     * Null until onServiceConnected calls initSendControlCommand, because the command sender needs
     * the bound service instance.
     */
    private SendControlCommand sendcommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_light_control);

        // The order matters. The intent supplies the MAC that getLocalDatabase queries. The
        // database load must come before initView, which draws the loaded fields. The handler must
        // exist before anything can post to it.
        getIntentExtra();
        initHandler();
        initDatabase();
        initSystemManager();
        initReceiveDataManager();

        initView();
        initTCPService();
        initBroadcastReceiver();
        initStatusRefreshThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the flag lets the polling thread leave its loop after its current sleep.
        // Unbinding and unregistering release the connection and receiver set up in onCreate.
        stopStatusRefreshThread();
        unbindService(lightbindserviceconn);
        unregisterReceiver(lightReceiveBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The polling thread stays alive but stops sending requests while this is false.
        isactive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isactive = true;
		// Reinstalls this activity's listener on the shared service whenever the screen returns.
		// On the first resume the asynchronous bind has usually not finished yet, so the service
		// is still null and onServiceConnected sets the listener instead.
		if (lightbindservice != null) {
			lightbindservice.setTCPServiceListener(sendremotecontrollistener);
		}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // back button
            case R.id.device_light_control_back_btn:
                finish();
                break;
            // pop edit menu button
            case R.id.device_light_control_edit_button_layout:
                startPopUpWindow();
                break;
            case R.id.iv_smartlight_adjust: {
                // A fresh dialog is built on every click, and its seek bars start at the current
                // brightness and colour temperature fields.
                View rounded_rectangle = LayoutInflater.from(this).inflate(
                        R.layout.dialog_device_light_adjust_rounded_rectangle, null);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(rounded_rectangle);

                RelativeLayout relativeLayout = rounded_rectangle.findViewById(R.id.rl_back);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

                SeekBar seekBarBrightness = rounded_rectangle.findViewById(R.id.seekbar_device_light_brightness);
                SeekBar seekBarColorTemperature = rounded_rectangle.findViewById(R.id.seekbar_device_light_color_temperature);

                seekBarBrightness.setProgress(devicebrightness);
                seekBarColorTemperature.setProgress(devicecolortemperature);

                seekBarBrightness.setOnSeekBarChangeListener(seekBarBrightnessListener);
                seekBarColorTemperature.setOnSeekBarChangeListener(seekBarColorTemperatureListener);

                tvBrightnessDialog = rounded_rectangle.findViewById(R.id.tv_device_light_brightness);
                tvColorTemperatureDialog = rounded_rectangle.findViewById(R.id.tv_device_light_color_temperature);

                tvBrightnessDialog.setText(String.valueOf(devicebrightness));
                int cv;
                // Masking keeps only the low byte, so a value of 300 would show as 44. Values
                // loaded from the database are already masked, so this changes nothing for them.
                cv = (devicecolortemperature & 0xff);
                tvColorTemperatureDialog.setText(String.valueOf(cv));
                // Touches outside the dialog do not close it; only the rl_back layout dismisses
                // it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
                break;
            case R.id.iv_smartlight_switch:
                // light is on: send off command, otherwise send on command
                if (sendcommand == null)
                    break;
                // The command choice depends only on controlflag, which is set by the last
                // refreshDeviceStatus. It is not changed here, so the icon updates only when a
                // status reply arrives.
                if (controlflag)
                    sendcommand.startSendControlCommand(512, 3);
                else
                    sendcommand.startSendControlCommand(513, 3);
                break;
            default:
                break;
        }
    }

    /*
     Activity create and destroy function
     */
    private void initView() {
        backbtn = (ImageButton) findViewById(R.id.device_light_control_back_btn);
        if (backbtn != null) {
            backbtn.setOnClickListener(this);
        }

        // initial edit button layout
        editbtnlayout = (RelativeLayout) findViewById(R.id.device_light_control_edit_button_layout);
        if (editbtnlayout != null) {
            editbtnlayout.setOnClickListener(this);
        }

        //title text
        titletxt = (TextView) findViewById(R.id.device_light_control_title);
        if (titletxt != null) {
            // The name comes from the database row when one exists, and otherwise from the intent
            // extra.
            titletxt.setText(devicename.toUpperCase());
        }

        //rssi image
        rssiimage = (ImageView) findViewById(R.id.device_light_control_rssi_image);

        //img
        ivSwitch = findViewById(R.id.iv_smartlight_switch);
        ivAdjust = findViewById(R.id.iv_smartlight_adjust);

        ivSwitch.setOnClickListener(this);
        ivAdjust.setOnClickListener(this);


        //set text
        tvBrightness = findViewById(R.id.device_light_control_brightness);
        tvColorTemperature = findViewById(R.id.device_light_control_color_temperature);

        tvBrightness.setText(String.valueOf(devicebrightness));
        int cv;
        cv = (devicecolortemperature & 0xff);
        tvColorTemperature.setText(String.valueOf(cv));
        // device control button image
        controlimage = (ImageButton) findViewById(R.id.device_light_control_control_image);
        if (controlimage != null) {
            controlimage.setOnClickListener(this);
        }

        //adjust smart light
        switchGradual = findViewById(R.id.switch_gradual);
        // The switch is set before its listener is attached, so this initial state does not send a
        // gradual command.
        if (deviceGradual == 0) {
            switchGradual.setChecked(false);
        }
        else if (deviceGradual == 1) {
            switchGradual.setChecked(true);
        }

        switchGradual.setOnCheckedChangeListener(switchGradualCheckedChangeListener);

        // The first draw of status, RSSI and switch state uses the values loaded in
        // getLocalDatabase.
        refreshDeviceStatus();

        // show or hide new label
        newlabel = (ImageView) findViewById(R.id.device_light_control_edit_new_label);
        if (newlabel != null) {
            // The label is visible when the cloud firmware version stored for the current account
            // is newer than the device's version code.
            if (checkFirmwareVersion()) {
                newlabel.setVisibility(View.VISIBLE);
            }
            else {
                newlabel.setVisibility(View.GONE);
            }
        }
    }

    SeekBar.OnSeekBarChangeListener seekBarBrightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the text; the text for the initial setProgress was already
            // set when the dialog was built.
            if (fromUser) {
                tvBrightnessDialog.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The command is sent once, when the finger lifts, rather than on every progress step.
            // The progress is cast to a byte, so 200 goes out as the bit pattern 0xC8, which is
            // -56 as a signed byte.
            sendcommand.startSendControlCommand(801,
                    (byte) seekBar.getProgress(), 3);
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarColorTemperatureListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                tvColorTemperatureDialog.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The colour temperature works the same way as brightness: one command on release,
            // with the progress truncated to a byte.
            sendcommand.startSendControlCommand(802,
                    (byte) seekBar.getProgress(), 3);
        }
    };

    CompoundButton.OnCheckedChangeListener switchGradualCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {

            // ignore changes not made by the user
            if (button.isPressed() == false) {
                // refreshDeviceStatus calls setChecked whenever a status update arrives. Without
                // this guard, each update would echo a gradual command back to the device.
                return;
            }

            if (isChecked) {
                // Checked sends byte 1 and unchecked sends byte 0, matching the 0/1 values stored
                // in the gradual column.
                sendcommand.startSendControlCommand(803,
                        (byte) 1, 3);
            }
            else {
                sendcommand.startSendControlCommand(803,
                        (byte) 0, 3);
            }
        }
    };

    private void getIntentExtra() {
        Intent intent = this.getIntent();
        devicename = intent.getStringExtra("device_name");
        // Both extras are read by key. The MAC is the lookup key for every later query, and the
        // name is replaced by the database name if a row exists.
        devicemac = intent.getStringExtra("device_mac");
    }

    // initialize some element
    private void initDatabase() {
        mdatabase = new Database(this);
        getLocalDatabase();
    }

    // get data from device database
    private void getLocalDatabase() {
        // The database is opened and closed on every call. Only the first matching row is read; if
        // none exists, every field keeps its previous value. Most update paths call this again to
        // reload every field before refreshDeviceStatus redraws them.
        mdatabase.open();

        String[] columns = {"name", "type", "project", "place", "ip", "status", "brightness",
                "color_temperature", "rgb_r", "rgb_g", "rgb_b", "gradual", "online", "push",
                "rssi", "software_version", "version_code"};
        Cursor mcursor = mdatabase.queryData("light_control_device", columns,
                "mac", devicemac);
        if (mcursor != null) {
            if (mcursor.moveToFirst()) {
                devicename = mcursor.getString(mcursor.getColumnIndex("name"));
                devicetype = mcursor.getInt(mcursor.getColumnIndex("type"));
                deviceproject = mcursor.getInt(mcursor.getColumnIndex("project"));
                deviceip = mcursor.getString(mcursor.getColumnIndex("ip"));
                devicestatus = mcursor.getInt(mcursor.getColumnIndex("status"));
                devicerssi = mcursor.getInt(mcursor.getColumnIndex("rssi"));
                devicebrightness = mcursor.getInt(mcursor.getColumnIndex("brightness"));
                devicecolortemperature = mcursor.getInt(mcursor.getColumnIndex("color_temperature"));
                // Masking keeps the stored colour temperature within 0..255 before it is shown or
                // used to position a seek bar.
                devicecolortemperature = devicecolortemperature & 0xff;
                devicergbr = mcursor.getInt(mcursor.getColumnIndex("rgb_r"));
                devicergbg = mcursor.getInt(mcursor.getColumnIndex("rgb_g"));
                devicergbb = mcursor.getInt(mcursor.getColumnIndex("rgb_b"));
                deviceGradual = mcursor.getInt(mcursor.getColumnIndex("gradual"));
                deviceonline = mcursor.getInt(mcursor.getColumnIndex("online"));
                deviceversioncode = mcursor.getInt(mcursor.getColumnIndex("version_code"));
                MainDefine.DEBUG_PRINTLN("->In DeviceLightControlActivity getLocalDatabase; deviceonline=" + deviceonline);
            }
            // The cursor is closed before the database so the query's resources are released
            // first.
            mcursor.close();
        }

        mdatabase.close();
    }

    private void initSystemManager() {
        sysManager = new SystemManager(this);
    }

    private void initReceiveDataManager() {
        rcvdatamanager = new ReceiveDataManager(this);
    }

    private void initHandler() {
        lightcontrolhandler = new DeviceLightControlHandler();
    }

    private void initSendControlCommand() {
        // The sender is given the device type, project and MAC together with the bound service it
        // transmits through. Its callbacks go to sendcommandlistener.
        sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac,
                lightbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    private void initStatusRefreshThread() {
        statusrefreshflag = true;
        onoffrefreshflag = deviceonline != 1;

        // Each pass sleeps first and acts afterwards, so the first request goes out one interval
        // after start. A false isactive skips a cycle without leaving the loop.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (statusrefreshflag) {
                    // refresh command
                    if (deviceonline == 1 || deviceonline == 3) {
                        // local refresh
                        try {
                            Thread.sleep(5000L);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        MainDefine.DEBUG_PRINTLN("->Device Light local refresh; isactive = " + isactive);
                        if (isactive) {
                            // This runs only while the screen is visible and only for online
                            // values 1 and 3.
                            sendcommand.startSendControlCommand(1280, 3);
                        }
                    }
                    else if (deviceonline == 2) {
                        // remote refresh over HTTP
                        try {
                            Thread.sleep(10000L);
                        }
                        catch(InterruptedException e) {
                            e.printStackTrace();
                        }

                        // One pending skip consumes a single 10 s cycle, then clears itself so
                        // that the next cycle polls normally.
                        if (skiphttprefreshflag) {
                            MainDefine.DEBUG_PRINTLN("-->Device Light skip refresh.");
                            skiphttprefreshflag = false;
                            continue;
                        }

                        MainDefine.DEBUG_PRINTLN("->Device Light isactive = "+isactive);
                        if (isactive) {
                            // A new request object is created each cycle; its success is reported
                            // through getdevicedatalistener.
                            HTTPGetDeviceData mgetdevicedata = new HTTPGetDeviceData(DeviceLightControlActivity.this,
                                    devicemac);
                            mgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                            mgetdevicedata.startHTTPGetDeviceData();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {

        @Override
        public void onHttpGetDeviceDataSuccess() {
            MainDefine.DEBUG_PRINTLN("->In DeviceLightControlActivity onHttpGetDeviceDataSuccess.");
            // Posting message 61 keeps the reload and redraw on the handler's main thread,
            // whatever thread the HTTP callback runs on.
            Message message = Message.obtain(lightcontrolhandler);
            message.what = 61;
            message.sendToTarget();
        }

        @Override
        public void onHttpGetDeviceDataFailed() {
        }
    };

    private void stopStatusRefreshThread() {
        // The thread is not interrupted, so it can take up to one full sleep of 5 or 10 s before
        // it notices and exits.
        statusrefreshflag = false;
    }

    private void initTCPService() {
        Intent tcpintent = new Intent(DeviceLightControlActivity.this, TCPBindService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binding completes later, in
        // lightbindserviceconn.
        bindService(tcpintent, lightbindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initBroadcastReceiver() {
        // All four actions are handled in lightReceiveBroadcastReceiver. It is unregistered in
        // onDestroy.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("udp_monitor_receive_control_status");
        intentfilter.addAction("udp_monitor_receive_setting_status");
        intentfilter.addAction("udp_monitor_receive_scan_information");
        intentfilter.addAction("check_network_status_change");
        registerReceiver(lightReceiveBroadcastReceiver, intentfilter);
    }

    /*
     Some data refresh function
     */
    private void refreshDeviceName() {
        mdatabase.open();

        // Only the name column is reloaded, after the basic setting screen returns, and the title
        // is updated from it.
        Cursor mcursor = mdatabase.queryData("light_control_device",
                "name", "mac", devicemac);
        if (mcursor.moveToFirst()) {
            devicename = mcursor.getString(mcursor.getColumnIndex("name"));
        }

        mdatabase.close();

        titletxt.setText(devicename.toUpperCase());
    }

    private void refreshFirmwareVersion() {
        MainDefine.DEBUG_PRINTLN("->light refresh firmware version.");
        // Runs the same firmware check as initView, on return from basic settings, so the new
        // label reflects any version change.
        if (checkFirmwareVersion()) {
            newlabel.setVisibility(View.VISIBLE);
        }
        else {
            newlabel.setVisibility(View.GONE);
        }
    }

    /**
     * Draws entirely from fields and never reads the database, so callers reload first. A
     * devicestatus other than 0 or 1 leaves the images, colours and controlflag unchanged.
     */
    private void refreshDeviceStatus() {
        //set textview
        tvBrightness.setText(String.valueOf(devicebrightness));
        int cv;
        cv = (devicecolortemperature & 0xff);
        tvColorTemperature.setText(String.valueOf(cv));

        //set switch
        if (deviceGradual == 0) {
            switchGradual.setChecked(false);
        }
        else if (deviceGradual == 1) {
            switchGradual.setChecked(true);
        }

        switch (devicestatus) {
            case 0:
                controlimage.setBackgroundResource(R.drawable.device_pic_smart_light_off);
                controlflag = SMART_LIGHT_OFF;
                ivSwitch.setImageResource(R.drawable.device_pic_smartlight_off);
                tvBrightness.setTextColor(getResources().getColor(R.color.device_light_off_text_color));
                tvColorTemperature.setTextColor(getResources().getColor(R.color.device_light_off_text_color));
                break;
            case 1:
                controlimage.setBackgroundResource(R.drawable.device_pic_smart_light_on);
                controlflag = SMART_LIGHT_ON;
                ivSwitch.setImageResource(R.drawable.device_pic_smartlight_on);
                tvBrightness.setTextColor(getResources().getColor(R.color.device_light_on_text_color));
                tvColorTemperature.setTextColor(getResources().getColor(R.color.device_light_on_text_color));
                break;
            default:
                break;
        }

        // The stored RSSI is cast to a signed byte before it is compared. For example, 200 becomes
        // -56 and gives level 4, 180 becomes -76 and gives level 2, and 160 becomes -96 and gives
        // level 1.
        if ((byte) devicerssi >= -63) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
        } else if ((byte) devicerssi >= -74 && (byte) devicerssi < -63) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
        } else if ((byte) devicerssi >= -85 && (byte) devicerssi < -74) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
        } else if ((byte) devicerssi < -85) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
        }
    }

    /**
     * Only device type 5 with project 1 consults the cloud version, which is stored per account
     * under the current shared account. It returns true when that version is greater than
     * deviceversioncode. Every other device returns false.
     */
    private boolean checkFirmwareVersion() {
        mdatabase.open();

        boolean flag = false;

        if (devicetype == 5) {
            if (deviceproject == 1) {
                Cursor mcursor = mdatabase.queryData("device_version_table",
                        "yet6131_version", "user_account", sysManager.getSharedCurrentAccount());
                if (mcursor != null) {
                    if (mcursor.moveToFirst()) {
                        int cloudversion = mcursor.getInt(mcursor.getColumnIndex("yet6131_version"));
                        if (cloudversion > deviceversioncode) {
                            flag = true;
                        }
                    }
                }
            }
        }

        mdatabase.close();

        return flag;
    }

    /*
     Pop menu function
     */
    private void startPopUpWindow() {
        LayoutInflater mlayoutinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A new copy of the activity layout is inflated and passed as the parent view for
        // showAtLocation.
        View mainview = mlayoutinflater.inflate(R.layout.activity_device_light_control, null);
        showPopUpWindow(mainview);
    }

    // show pop up window
    private void showPopUpWindow(View mainview) {
        View popupview = LayoutInflater.from(this).inflate(R.layout.layout_device_edit_popwindow, null);
        // The window is full screen and focusable, so it takes key and touch input while it is
        // shown.
        popupWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets every touch continue to the popup's own views.
                return false;
            }
        });
        // The background drawable is set together with outside touchability so that touches
        // outside the window can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);

        // popup window root layout click listener
        LinearLayout rootlayout = (LinearLayout) popupview.findViewById(R.id.device_edit_pop_space);
        // Tapping the root layout closes the menu without taking any action.
        rootlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // popup window basic setting layout click listener
        RelativeLayout basicsettinglayout = (RelativeLayout) popupview.findViewById(R.id.device_edit_pop_basic_setting);
        basicsettinglayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// Account type 0 opens the settings screen and type 1 gets a warning dialog; any
				// other type does nothing.
				if (sysManager.getSharedAccountType() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(DeviceLightControlActivity.this, DeviceBasicSettingActivity.class);
                    intent.putExtra("device_mac", devicemac);
                    intent.putExtra("device_type", devicetype);
                    intent.putExtra("device_project", deviceproject);
                    // Request code 115 is matched in onActivityResult, which then reloads the name
                    // and the firmware label.
                    startActivityForResult(intent, 115);
				}
				else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog mdialog = new CustomDialog(DeviceLightControlActivity.this);
					mdialog.setTitle(R.string.custom_dialog_warn_title_text);
					mdialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					mdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
							new OnOKCustomDialogListener() {
								@Override
								public void onClick(CustomDialog customDialog) {
									customDialog.dismiss();
									popupWindow.dismiss();
								}
					});
					mdialog.setCanceledOnTouchOutside(false);
					mdialog.show();
				}
            }
        });

        // check firmware version
        RelativeLayout newvershow = (RelativeLayout) popupview.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if (newvershow != null) {
            // The version marker inside the menu follows the same rule as the new label on the
            // main screen.
            if (checkFirmwareVersion()) {
                newvershow.setVisibility(View.VISIBLE);
            }
            else {
                newvershow.setVisibility(View.GONE);
            }
        }

        // popup window advanced setting layout click listener
        RelativeLayout advancedsettinglayout = (RelativeLayout) popupview.findViewById(R.id.device_edit_pop_advanced_setting);
        advancedsettinglayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				if (sysManager.getSharedAccountType() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(DeviceLightControlActivity.this, DeviceLightAdvancedActivity.class);
                    intent.putExtra("device_mac", devicemac);
                    intent.putExtra("device_type", devicetype);
                    // Request code 117 only dismisses the menu when the advanced screen returns.
                    startActivityForResult(intent, 117);
				}
				else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog mdialog = new CustomDialog(DeviceLightControlActivity.this);
					mdialog.setTitle(R.string.custom_dialog_warn_title_text);
					mdialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					mdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
							new OnOKCustomDialogListener() {
								@Override
								public void onClick(CustomDialog customDialog) {
									customDialog.dismiss();
									popupWindow.dismiss();
								}
					});
					mdialog.setCanceledOnTouchOutside(false);
					mdialog.show();
				}
            }
        });

        // popup window device information layout click listener
        RelativeLayout deviceinfolayout = (RelativeLayout) popupview.findViewById(R.id.device_edit_pop_device_information);
        deviceinfolayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceLightControlActivity.this, DeviceInformationActivity.class);
                intent.putExtra("device_mac", devicemac);
                intent.putExtra("device_type", devicetype);
                intent.putExtra("device_project", deviceproject);
                // Request code 116 reloads the whole row and redraws when the information screen
                // returns.
                startActivityForResult(intent, 116);
            }
        });

        // popup window Delete Device layout click listener
        RelativeLayout deletelayout = (RelativeLayout) popupview.findViewById(R.id.device_edit_pop_delete_device);
        deletelayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As with the settings entries, only account type 0 may delete; type 1 sees a
                // warning.
                if (sysManager.getSharedAccountType() == 0) {
                    deleteLightDevice();
                }
                else if (sysManager.getSharedAccountType() == 1) {
                    CustomDialog mdialog = new CustomDialog(DeviceLightControlActivity.this);
                    mdialog.setTitle(R.string.custom_dialog_warn_title_text);
                    mdialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
                    mdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                            new OnOKCustomDialogListener() {
                                @Override
                                public void onClick(CustomDialog customDialog) {
                                    customDialog.dismiss();
                                    popupWindow.dismiss();
                                }
                    });
                    mdialog.setCanceledOnTouchOutside(false);
                    mdialog.show();
                }
            }
        });

        popupWindow.showAtLocation(mainview, Gravity.CENTER, 0, 0);
    }

    private void deleteLightDevice() {
        CustomDialog mdialog = new CustomDialog(this);

        mdialog.setTitle(R.string.custom_dialog_warn_title_text);
        // The message is built from two string resources with the device name between them.
        mdialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device)
                +devicename+getResources().getString(R.string.device_list_dialog_delete_device_continue));
        mdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
                HTTPDeleteDevice mtool = new HTTPDeleteDevice(DeviceLightControlActivity.this, devicemac);
                mtool.setHTTPDeleteDeviceListener(deletedevicelistener);
                // Confirming only dismisses the dialog and starts the server delete. The menu
                // stays open until getalldevicelistener closes it and finishes the screen.
                mtool.startHTTPDeleteDevice();
            }
        });
        mdialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
                // Cancelling closes both the confirmation dialog and the edit menu.
                popupWindow.dismiss();
            }
        });
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.show();
    }

    private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {

        @Override
        public void onHttpDeleteDeviceFinish() {
            // After the server delete finishes, a control command is sent to the device, the
            // device list is refetched over HTTP, and the operation timer is started.
            sendcommand.startSendControlCommand(256, 3);

            // refresh device data
            HTTPGetAllDevices mHTTPGetAllDevices = new HTTPGetAllDevices(DeviceLightControlActivity.this);
            mHTTPGetAllDevices.setHTTPGetAllDevicesListener(getalldevicelistener);
            mHTTPGetAllDevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceLightControlActivity.this));

            // start HTTP timer
            new HTTPGetOperationTimer(DeviceLightControlActivity.this).startHTTPGetOperationTimer();
        }
    };

    private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {

        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> arrayList) {
            // The menu is dismissed before finish so the popup window does not outlive the
            // activity.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            finish();
        }

        @Override
        public void onHttpGetAllDevicesFailed() {
        }

        @Override
        public void onHttpGetAllDevicesNoDevice() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            finish();
        }
    };

    private boolean updateStatusToDatabase(UDPPackageParse pkg) {
        boolean flag = false;

        if (pkg == null) {
            MainDefine.DEBUG_PRINTLN("->In DeviceLightControlActivity UDPPackageParse pkg is null");
            return false;
        }

        pkg.getDeviceType();
        byte[] mac = pkg.getSourceMac();
        byte[] cmddata = pkg.getPackageData();
        String devicemac = DataManager.byteToStrHex(mac[0]) + ":" + DataManager.byteToStrHex(mac[1]) + ":"
                + DataManager.byteToStrHex(mac[2]) + ":" + DataManager.byteToStrHex(mac[3]) + ":"
                + DataManager.byteToStrHex(mac[4]) + ":" + DataManager.byteToStrHex(mac[5]);

        mdatabase.open();

        Cursor mcursor = mdatabase.queryData("light_control_device");

        if (mcursor != null) {
            if (mcursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("status", cmddata[0]);
                mdatabase.updateData("light_control_device", values, "mac",
                        devicemac);

                flag = true;
            }
        }

        mdatabase.close();

        return flag;
    }

    private ServiceConnection lightbindserviceconn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service returns its own TCPBinderService binder. After
            // it, the listener is installed and the command sender is created, and from that point
            // commands can be sent.
            TCPBindService.TCPBinderService binderservice = (TCPBindService.TCPBinderService) service;
            lightbindservice = binderservice.getService();
            lightbindservice.setTCPServiceListener(sendremotecontrollistener);

			initSendControlCommand();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private TCPServiceListener sendremotecontrollistener = new TCPServiceListener() {

        @Override
        public void TCPReceiveData(TCPPackageParse tcppparse) {
            MainDefine.DEBUG_PRINTLN("->In DeviceLightControlActivity TCPReceiveData "
                    +"command = "+tcppparse.getCommand());
            // Only command 6 is acted on; any other command is just logged.
            if (tcppparse.getCommand() == 6) {
                MainDefine.DEBUG_PRINTLN("->In DeviceLightControlActivity TCPReceiveData.");
                receiveflag = true;
                if (tcppparse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
                    // if result is OK, refresh all device
                    if (!skiphttprefreshflag) {
                        // A bare result fetches fresh data over HTTP, and that data reaches the
                        // screen through message 61.
                        HTTPGetDeviceData mgetdevicedata = new HTTPGetDeviceData(DeviceLightControlActivity.this,
                                devicemac);
                        mgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                        mgetdevicedata.startHTTPGetDeviceData();
                    }
                }
                else if (tcppparse.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH) {
                    // if result is a package, fetch data from package
                    UDPPackageParse udppkg = tcppparse.getUDPPackageData();
                    // The wrapped package's command selects one ReceiveDataManager update. Each
                    // update returns true only when it wrote the database, and only then is the
                    // row reloaded and redrawn.
                    int cmd = udppkg.getCommand();
                    switch (cmd) {
                        case 8448:
                            // all status
                            if (rcvdatamanager.updateAllStatusToDatabase(null, udppkg)) {
                                getLocalDatabase();
                                refreshDeviceStatus();
                            }
                            break;
                        case 8704:
                            // setting status
                            if (rcvdatamanager.updateSettingToDatabase(null, udppkg)) {
                                getLocalDatabase();
                                refreshDeviceStatus();
                            }
                            break;
                        case 8737:
                            // brightness
                            if (rcvdatamanager.updateBrightnessToDatabase(null, udppkg)) {
                                getLocalDatabase();
                                refreshDeviceStatus();
                            }
                            break;
                        case 8738:
                            // color temperature
                            if (rcvdatamanager.updateColorTemperatureToDatabase(null, udppkg)) {
                                getLocalDatabase();
                                refreshDeviceStatus();
                            }
                            break;
                        case 8739:
                            // gradual
                            if (rcvdatamanager.updateGradualToDatabase(null, udppkg)) {
                                getLocalDatabase();
                                refreshDeviceStatus();
                            }
                            break;
                        case 8736:
                            // RGB color
                            if (rcvdatamanager.updateRGBColorToDatabase(null, udppkg)) {
                                getLocalDatabase();
                                refreshDeviceStatus();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void TCPReceiveTimeout() {
        }
    };

    private BroadcastReceiver lightReceiveBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Control and setting status broadcasts reload the whole row and redraw. The
                // database is assumed to have been updated already by whoever sent the broadcast.
                if (intent.getAction().equals("udp_monitor_receive_control_status") ||
                        intent.getAction().equals("udp_monitor_receive_setting_status")) {
                    //refresh
                    getLocalDatabase();
                    refreshDeviceStatus();

                    onoffrefreshflag = deviceonline != 1;

                    MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = "+deviceonline);
                }
                else if (intent.getAction().equals("udp_monitor_receive_scan_information")) {
                    getLocalDatabase();
                    refreshDeviceStatus();

                    onoffrefreshflag = deviceonline != 1;

                    if (sendcommand != null) {
                        // Scan information can change the online state, so the sender re-evaluates
                        // its network status after the row has been reloaded.
                        sendcommand.refreshNetworkStatus();
                    }

                    MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = "+deviceonline);
                }
                else if (intent.getAction().equals("check_network_status_change")) {
                    // local network and remote network change
                    mdatabase.open();

                    // Only the online column is re-read here. The polling loop picks up the new
                    // mode on its next pass, because it reads deviceonline each iteration.
                    Cursor mcursor = mdatabase.queryData("light_control_device",
                            "online", "mac", devicemac);
                    if (mcursor.moveToFirst()) {
                        deviceonline = mcursor.getInt(mcursor.getColumnIndex("online"));
                    }

                    mdatabase.close();

                    onoffrefreshflag = deviceonline != 1;

                    if (sendcommand != null) {
                        sendcommand.refreshNetworkStatus();
                        // After a network change the sender refreshes its status and also sends a
                        // remote heartbeat.
                        sendcommand.sendRemoteHeartBeat();
                    }

                    MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = "
                            + deviceonline);

                    int status = intent.getIntExtra("network_status", 0);
                    int num = intent.getIntExtra("num_", 0);
                    // A toast appears only when status is -1 and num_ is at least 3, so status -1
                    // with num_ 2 shows nothing. Missing extras default to 0 and never show a
                    // toast.
                    if (status == -1) {
                        if (num >= 3) {
                            MainDefine.toastNoNetwork(DeviceLightControlActivity.this);
                        }
                    }
                }
            }
        }
    };

    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {

        @Override
        public void SendCommandSuccess(UDPPackageParse udppkg) {
            receiveflag = true;
        }

        @Override
        public void SendRemoteCommand() {
            onoffrefreshflag = true;
        }

        @Override
        public void SendCommandTimeout() {
            // A send timeout is posted to the handler as message 60.
            Message message = Message.obtain(lightcontrolhandler);
            message.what = 60;
            message.sendToTarget();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes match those used when the edit menu opened the settings,
        // information and advanced screens. Each branch closes the menu first.
        if (requestCode == 115) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            refreshDeviceName();
            refreshFirmwareVersion();
        }
        else if (requestCode == 116) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            //get device database
            getLocalDatabase();
            //refresh device status
            refreshDeviceStatus();
        }
        else if (requestCode == 117) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    // Device light handler
    public final class DeviceLightControlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 61:
                    getLocalDatabase();
                    refreshDeviceStatus();
                    break;
                default:
                    break;
            }
        }
    }
}
