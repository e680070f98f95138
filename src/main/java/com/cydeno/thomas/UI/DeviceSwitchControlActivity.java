/*
 * Shows and drives a multi-switch device identified by the MAC passed in the intent. It loads the
 * device's row from the local switch_control_device table, draws up to four switch states, a mode
 * line and a signal icon, and turns button presses into control commands. Commands go through a
 * SendControlCommand that exists only after the TCP service binds, so every button path first
 * checks it for null. New state arrives from broadcasts, TCP replies, a background HTTP polling
 * thread and the settings screens, and each path ends by rereading the database row into fields
 * and calling refreshDeviceStatus. An edit popup opens the basic, advanced and information screens
 * or deletes the device, depending on the shared account type.
 */
package com.cydeno.thomas.UI;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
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

/**
 * Implements both listener types: back and edit use onClick, while initView wires the four switch
 * buttons only to onTouch, so a press and a release can send separate commands.
 */
public class DeviceSwitchControlActivity extends BaseUI implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Passed as the second argument when the delete flow sends command 256 after the server
	 * confirms removal.
	 */
	public static final int DEVICE_CONTROL_RESEND_TIMES = 3;
	/**
	 * Third argument of every startSendControlCommand call made from the switch buttons.
	 */
	public static final int DEVICE_CONTROL_SEND_HOLDTIME = 3;
	public static final int DEVICE_CONTROL_SEND_TIMES = 1;
	/**
	 * Switch indexes 1 to 4; the button handlers write these same values literally into
	 * controldata[1].
	 */
	public static final byte FIRST_SWITCH = 1;
	public static final byte FOURTH_SWITCH = 4;
	/**
	 * A TCP 0x06 reply whose data length equals this is treated as a bare result, so status is
	 * fetched over HTTP instead of parsed from the packet.
	 */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	public static final byte SECOND_SWITCH = 2;
	public static final byte THIRD_SWITCH = 3;
	
	/************** Member Variable **************/
	private int devicemode;
	/**
	 * Per-switch state read from the status1 to status4 columns; most projects use 0 for off and 1
	 * for on, while project 6 also uses 2, shown with the stop text.
	 */
	private int devicestatus1;
	private int devicestatus2;
	private int devicestatus3;
	private int devicestatus4;
	/**
	 * Online code from the database: 2 makes the polling thread fetch over HTTP every 10 seconds,
	 * 1 or 3 make it only wait 5 seconds, and any value other than 1 sets onoffrefreshflag.
	 */
	private int deviceonline;
	private String deviceip;
	private int deviceversioncode;
	private SystemManager sysManager;
	private int resendtimes = 0;
	private SendControlCommand sendcommand;
	/**
	 * Set to true when the command listener reports success or a TCP 0x06 reply arrives.
	 */
	private boolean receiveflag = false;
	private TextView titletxt;
	private ImageButton backbtn;
	private RelativeLayout editbtnlayout;
	private String devicemac;
	private LinearLayout firstswitchlayout;
	private LinearLayout secondswitchlayout;
	private LinearLayout thirdswitchlayout;
	private LinearLayout fourthswitchlayout;
	private ImageView firstswitchstatus;
	private ImageView secondswitchstatus;
	private ImageView thirdswitchstatus;
	private ImageView fourthswitchstatus;
	private ImageButton firstswitchbtn;
	private ImageButton secondswitchbtn;
	private ImageButton thirdswitchbtn;
	private ImageButton fourthswitchbtn;
	private TextView firstswitchbtntxt;
	private TextView secondswitchbtntxt;
	private TextView thirdswitchbtntxt;
	private TextView fourthswitchbtntxt;
	private ImageView newlabel;
	/**
	 * Volatile because the polling thread reads it on every loop while onDestroy clears it on the
	 * main thread.
	 */
	private volatile boolean statusrefreshflag = false;
	/**
	 * Null until onServiceConnected runs; onResume and initSendControlCommand both depend on it.
	 */
	private TCPBindService switchbindservice;
	/**
	 * Follows onResume and onPause so the polling thread skips HTTP fetches while the screen is
	 * not in the foreground.
	 */
	private boolean isactive;
	/**
	 * Two-byte payload rebuilt on each button event: byte 0 is the current mode and byte 1 the
	 * switch index, so mode 2 on the third button gives {2, 3}.
	 */
	private byte[] controldata;
	private TextView modetext;
	private TextView firstswitchstatustxt;
	private TextView secondswitchstatustxt;
	private TextView thirdswitchstatustxt;
	private TextView fourthswitchstatustxt;
	/**
	 * Records whether the device was last seen with an online code other than 1; the refresh paths
	 * rewrite it and SendRemoteCommand sets it.
	 */
	private boolean onoffrefreshflag = false;
	private Database mdatabase;
	/**
	 * The project number selects which switch rows are visible, the status drawing style, the
	 * firmware version column and whether advanced settings are offered.
	 */
	private int deviceproject;
	private String devicename;
	private int devicetype;
	/**
	 * Set after a TCP reply's full status was written to the database, so the next HTTP poll and
	 * any TCP result fetch are skipped; the polling thread clears it when it skips.
	 */
	private boolean skiphttprefreshflag = false;
	private ReceiveDataManager rcvdatamanager;
	/**
	 * Kept as a field so dialogs, activity results and the delete flow can dismiss the popup; null
	 * until the edit menu is first opened.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Created on the main thread in onCreate, so the messages it receives are handled there.
	 */
	private DeviceSwitchControlHandler switchcontrolhandler;
	/**
	 * Signal strength as stored in the database; refreshWifiRssi reinterprets it as a signed byte.
	 */
	private int devicerssi;
	private ImageView rssiimage;
	
	/**
	 * Mode label resources indexed by devicemode - 1, so only modes 1 to 5 can use it; mode 3
	 * reads entry 2.
	 */
	private int[] strmode = {
		R.string.device_switch_control_switch_mode1,
		R.string.device_switch_control_switch_mode2,
		R.string.device_switch_control_switch_mode3,
		R.string.device_switch_control_switch_mode4,
		R.string.device_switch_control_switch_mode5
	};
	
	/************** Android Override Function **************/
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        // The order below matters because each step reads fields the earlier steps fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_switch_control);
        // Must run first: the MAC read here is the key for the database query, and the intent's
        // name is the fallback title if no row matches.
        getIntentExtra();
        // Created before anything can post messages to it.
        initHandler();
        // Loads the device row into the fields that initView draws from, so it has to come before
        // initView.
        initDatabase();
        // initView calls checkFirmwareVersion, which reads the current account from sysManager, so
        // this has to come before it.
        initSystemManager();
        // Used by the TCP listener to parse full-status replies into the database.
        initReceiveDataManager();
        initView();
        // Binding is asynchronous; sendcommand stays null until the connection callback, and the
        // switch buttons ignore input until then.
        initTCPService();
        // The status broadcasts redraw the views, so the views must exist before the receiver is
        // registered.
        initBroadcastReceiver();
        // Started last; it reads deviceonline, which getLocalDatabase has already filled.
        initStatusRefreshThread();
    }
    
	@Override
    protected void onDestroy(){
        super.onDestroy();
        // Only clears the flag; the thread exits once its current sleep finishes.
        stopStatusRefreshThread();
        // Undoes the bindService and registerReceiver calls made in onCreate; each pair must match
        // exactly once.
        unbindService(switchbindserviceconn);
        unregisterReceiver(switchReceiveBroadcastReceiver);
    }
    
	@Override
    public void onPause(){
    	super.onPause();
    	// Makes the polling thread stop its HTTP fetches while the screen is paused.
    	isactive = false;
    }
    
	@Override
    public void onResume(){
    	super.onResume();
    	isactive = true;
    	// Before the service connects this is null, and onServiceConnected attaches the same
    	// listener instead.
    	if(switchbindservice != null){
    		switchbindservice.setTCPServiceListener(sendremotecontrollistener);
    	}
    }
    
    @Override
	public void onClick(View v){
		// Back must work even before the TCP service connects; every other action needs
		// sendcommand.
		if(sendcommand == null && v.getId() != R.id.device_switch_control_back_btn) return;
		switch(v.getId()){
			case R.id.device_switch_control_back_btn:
				finish();
				break;
			case R.id.device_switch_control_edit_button_layout:
				startPopUpWindow();
				break;
			case R.id.device_switch_control_first_switch_button:
				// Built before the mode check so modes 2, 4 and 5 share it; mode 0 sends command
				// 258 without a payload, and other modes send nothing on click.
				controldata = new byte[2];
				controldata[0] = (byte)devicemode;
				controldata[1] = 1;
				// Modes 2 and 4 choose from the current state: 512 when status1 is 1, otherwise
				// 513; mode 5 always sends 513.
				if(devicemode == 2 || devicemode == 4){
					if(devicestatus1 == 1){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else{
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(devicemode == 5){
					sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
				}else if(devicemode == 0){
					sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
				}
				break;
			case R.id.device_switch_control_second_switch_button:
				// Only modes 2 and 4 send a payload for the second switch; apart from mode 0, the
				// other modes do nothing here.
				if(devicemode == 2 || devicemode == 4){
					controldata = new byte[2];
					controldata[0] = (byte)devicemode;
					controldata[1] = 2;
					if(devicestatus2 == 1){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else{
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(devicemode == 0){
					sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
				}
				break;
			case R.id.device_switch_control_third_switch_button:
				// The third and fourth switches act on click only in mode 2, which picks by
				// status, or in mode 0.
				if(devicemode == 2){
					controldata = new byte[2];
					controldata[0] = (byte)devicemode;
					controldata[1] = 3;
					if(devicestatus3 == 1){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else{
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(devicemode == 0){
					sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
				}
				break;
			case R.id.device_switch_control_fourth_switch_button:
				if(devicemode == 2){
					controldata = new byte[2];
					controldata[0] = (byte)devicemode;
					controldata[1] = 4;
					if(devicestatus4 == 1){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else{
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(devicemode == 0){
					sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
				}
				break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event){
		// Returning false here and at the end lets the view's own touch handling still run, so the
		// button keeps showing its pressed state.
		if(sendcommand == null) return false;
		switch(v.getId()){
			case R.id.device_switch_control_first_switch_button:
				// Rebuilt on every event for this button, including moves, which match neither
				// action branch below.
				controldata = new byte[2];
				controldata[0] = (byte)devicemode;
				controldata[1] = 1;
				// On press, modes 1 and 3 send 513, modes 2, 4 and 6 send 512 when status1 is 1
				// and 513 otherwise, mode 5 sends 513, mode 7 sends 514 and mode 0 sends 258.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(devicemode == 1 || devicemode == 3){
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 2 || devicemode == 4){
						if(devicestatus1 == 1){
							sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 5){
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 1;
						if(devicestatus1 == 1){
							sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 7){
						controldata[0] = (byte)devicemode;
						controldata[1] = 1;
						sendcommand.startSendControlCommand(514, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					if(devicemode == 1){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}
				break;
			case R.id.device_switch_control_second_switch_button:
				controldata = new byte[2];
				controldata[0] = (byte)devicemode;
				controldata[1] = 2;
				// For the second switch, mode 6 always sends 513 on press and 512 on release,
				// unlike the first switch, where mode 6 chooses by status and sends nothing on
				// release.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(devicemode == 1 || devicemode == 3){
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 2 || devicemode == 4){
						if(devicestatus2 == 1){
							sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 2;
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 7){
						controldata[0] = (byte)devicemode;
						controldata[1] = 2;
						sendcommand.startSendControlCommand(514, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					// Mode 1 again pairs 513 on press with 512 on release.
					if(devicemode == 1){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 2;
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}
				break;
			case R.id.device_switch_control_third_switch_button:
				controldata = new byte[2];
				controldata[0] = (byte)devicemode;
				controldata[1] = 3;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Modes 1, 3 and 4 send 513 on press; modes 1 and 4 then send 512 on release,
					// while mode 3 sends nothing on release.
					if(devicemode == 1 || devicemode == 3 || devicemode == 4){
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 2){
						if(devicestatus3 == 1){
							sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 3;
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 7){
						controldata[0] = (byte)devicemode;
						controldata[1] = 2;
						if(devicestatus2 == 2){
							sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(514, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					if(devicemode == 1 || devicemode == 4){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 3;
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}
				break;
			case R.id.device_switch_control_fourth_switch_button:
				controldata = new byte[2];
				controldata[0] = (byte)devicemode;
				controldata[1] = 4;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(devicemode == 1 || devicemode == 3 || devicemode == 4){
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 2){
						if(devicestatus4 == 1){
							sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 4;
						sendcommand.startSendControlCommand(513, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 7){
						controldata[0] = (byte)devicemode;
						controldata[1] = 2;
						if(devicestatus2 == 2){
							sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}else{
							sendcommand.startSendControlCommand(514, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
						}
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					if(devicemode == 1 || devicemode == 4){
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 6){
						controldata[0] = (byte)devicemode;
						controldata[1] = 4;
						sendcommand.startSendControlCommand(512, controldata, DEVICE_CONTROL_SEND_HOLDTIME);
					}else if(devicemode == 0){
						sendcommand.startSendControlCommand(258, DEVICE_CONTROL_SEND_HOLDTIME);
					}
				}
		}
		return false;
	}
	
	/************** Initial Function **************/
	
	@SuppressLint("ClickableViewAccessibility")
	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.device_switch_control_back_btn);
		if(backbtn != null){
			backbtn.setOnClickListener(this);
		}
		
		editbtnlayout = (RelativeLayout)findViewById(R.id.device_switch_control_edit_button_layout);
		if(editbtnlayout != null){
			editbtnlayout.setOnClickListener(this);
		}
		
		titletxt = (TextView)findViewById(R.id.device_switch_control_title);
       	if(titletxt != null){
       		// devicename comes from the database row or, failing that, from the intent extra;
       		// toUpperCase needs it to be non-null.
       		titletxt.setText(devicename.toUpperCase());
       	}
       	
       	modetext = (TextView)findViewById(R.id.device_switch_control_mode);
       	if(modetext != null){
       		// Modes 1 to 5 get their label from strmode and everything else shows unknown;
       		// refreshDeviceStatus at the end of this method then gives mode 7 the mode 2 label.
       		if(devicemode >= 1 && devicemode <= 5){
       			modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(strmode[devicemode - 1]));
       		}else{
       			modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(R.string.device_switch_control_switch_mode_unknown));
       		}
       		// Project 5 hides the mode line entirely.
       		if(deviceproject == 5){
       			modetext.setVisibility(View.INVISIBLE);
       		}
       	}
       	
       	rssiimage = (ImageView)findViewById(R.id.device_switch_control_rssi_image);
       	if(rssiimage != null){
       		refreshWifiRssi();
       	}
       	
       	firstswitchlayout = (LinearLayout)findViewById(R.id.device_switch_control_first_switch_layout);
       	secondswitchlayout = (LinearLayout)findViewById(R.id.device_switch_control_second_switch_layout);
       	thirdswitchlayout = (LinearLayout)findViewById(R.id.device_switch_control_third_switch_layout);
       	fourthswitchlayout = (LinearLayout)findViewById(R.id.device_switch_control_fourth_switch_layout);
       	// Initial on/off images: any status other than 1 shows off, and refreshDeviceStatus below
       	// redraws them in the project's own style.
       	firstswitchstatus = (ImageView)findViewById(R.id.device_switch_control_first_switch_status);
       	if(firstswitchstatus != null){
       		if(devicestatus1 == 1){
       			firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
       		}else{
       			firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
       		}
       	}
       	
       	secondswitchstatus = (ImageView)findViewById(R.id.device_switch_control_second_switch_status);
       	if(secondswitchstatus != null){
       		if(devicestatus2 == 1){
       			secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
       		}else{
       			secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
       		}
       	}

       	thirdswitchstatus = (ImageView)findViewById(R.id.device_switch_control_third_switch_status);
       	if(thirdswitchstatus != null){
       		if(devicestatus3 == 1){
       			thirdswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
       		}else{
       			thirdswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
       		}
       	}
       	
       	fourthswitchstatus = (ImageView)findViewById(R.id.device_switch_control_fourth_switch_status);
       	if(fourthswitchstatus != null){
       		if(devicestatus4 == 1){
       			fourthswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
       		}else{
       			fourthswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
       		}
       	}
       	
       	firstswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_first_switch_status_text);
       	secondswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_second_switch_status_text);
       	thirdswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_third_switch_status_text);
       	fourthswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_fourth_switch_status_text);
       	// The switch buttons get touch listeners, not click listeners, so onTouch receives both
       	// the press and the release.
       	firstswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_first_switch_button);
       	if(firstswitchbtn != null){
       		firstswitchbtn.setOnTouchListener(this);
       	}
       	
       	secondswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_second_switch_button);
       	if(secondswitchbtn != null){
       		secondswitchbtn.setOnTouchListener(this);
       	}
       	
       	thirdswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_third_switch_button);
       	if(thirdswitchbtn != null){
       		thirdswitchbtn.setOnTouchListener(this);
       	}
       	
       	fourthswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_fourth_switch_button);
       	if(fourthswitchbtn != null){
       		fourthswitchbtn.setOnTouchListener(this);
       	}
       	
       	firstswitchbtntxt = (TextView)findViewById(R.id.device_switch_control_first_switch_text);
       	secondswitchbtntxt = (TextView)findViewById(R.id.device_switch_control_second_switch_text);
       	thirdswitchbtntxt = (TextView)findViewById(R.id.device_switch_control_third_switch_text);
       	fourthswitchbtntxt = (TextView)findViewById(R.id.device_switch_control_fourth_switch_text);
       	// Sets how many switch rows show: projects 1, 5, 8 and 10 show four, project 3 shows one,
       	// and the other listed projects show two; any other project keeps the layout's own
       	// visibility.
       	switch(deviceproject){
       		case 1:
       			firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.VISIBLE);
				fourthswitchlayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.GONE);
				fourthswitchlayout.setVisibility(View.GONE);
				break;
			case 3:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.GONE);
				thirdswitchlayout.setVisibility(View.GONE);
				fourthswitchlayout.setVisibility(View.GONE);
				break;
			case 4:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.GONE);
				fourthswitchlayout.setVisibility(View.GONE);
				break;
			case 5:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.VISIBLE);
				fourthswitchlayout.setVisibility(View.VISIBLE);
				break;
			case 6:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.GONE);
				fourthswitchlayout.setVisibility(View.GONE);
				// Only project 6 shows the text labels, which refreshDeviceStatus fills with
				// close, open or stop.
				firstswitchstatustxt.setVisibility(View.VISIBLE);
				secondswitchstatustxt.setVisibility(View.VISIBLE);
				break;
			case 7:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.GONE);
				fourthswitchlayout.setVisibility(View.GONE);
				break;
			case 8:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.VISIBLE);
				fourthswitchlayout.setVisibility(View.VISIBLE);
				break;
			case 9:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.GONE);
				fourthswitchlayout.setVisibility(View.GONE);
				break;
			case 10:
				firstswitchlayout.setVisibility(View.VISIBLE);
				secondswitchlayout.setVisibility(View.VISIBLE);
				thirdswitchlayout.setVisibility(View.VISIBLE);
				fourthswitchlayout.setVisibility(View.VISIBLE);
				break;
       	}
       	
       	// All three branches set the labels 1 to 4; project 5 also hides the fourth status image.
       	if(deviceproject == 5){
       		firstswitchbtntxt.setText("1");
       		secondswitchbtntxt.setText("2");
       		thirdswitchbtntxt.setText("3");
       		fourthswitchbtntxt.setText("4");
       		fourthswitchstatus.setVisibility(View.GONE);
       	}else if(deviceproject == 6){
       		firstswitchbtntxt.setText("1");
       		secondswitchbtntxt.setText("2");
       		thirdswitchbtntxt.setText("3");
       		fourthswitchbtntxt.setText("4");
       	}else{
       		firstswitchbtntxt.setText("1");
       		secondswitchbtntxt.setText("2");
       		thirdswitchbtntxt.setText("3");
       		fourthswitchbtntxt.setText("4");
       	}
       	
       	// Applies the project-specific status drawing and the mode 7 label on top of the defaults
       	// set above.
       	refreshDeviceStatus();
       	
       	newlabel = (ImageView)findViewById(R.id.device_switch_control_edit_new_label);
       	if(newlabel != null){
       		// Shows the new-firmware badge when the latest version stored for this model is higher
       		// than the device's.
       		if(checkFirmwareVersion()){
       			newlabel.setVisibility(View.VISIBLE);
       		}else{
       			newlabel.setVisibility(View.GONE);
       		}
       	}
	}
	
	/**
	 * Reads the name and MAC passed by the caller; the name is replaced if the database has a row
	 * for this MAC.
	 */
	private void getIntentExtra(){
		Intent intent = getIntent();
		devicename = intent.getStringExtra("device_name");
        devicemac = intent.getStringExtra("device_mac");
	}
	
	private void initDatabase(){
		mdatabase = new Database(this);
		getLocalDatabase();
	}
	
	/**
	 * Copies the switch_control_device row matched on mac into the fields; with no matching row
	 * every field keeps its previous value. The receiver, the TCP listener, the handler and
	 * onActivityResult call this again before each redraw.
	 */
	private void getLocalDatabase(){
		mdatabase.open();
		String[] scmcolumns = {"name", "type", "project", "place", "ip", "mode", "status1", "status2", "status3", "status4", "online", "push", "rssi", "software_version", "version_code"};
		Cursor scmcursor = mdatabase.queryData("switch_control_device", scmcolumns, "mac", devicemac);
		 if(scmcursor.moveToFirst()){
			 devicename = scmcursor.getString(scmcursor.getColumnIndex("name"));
			 devicetype = scmcursor.getInt(scmcursor.getColumnIndex("type"));
			 deviceproject = scmcursor.getInt(scmcursor.getColumnIndex("project"));
			 deviceip = scmcursor.getString(scmcursor.getColumnIndex("ip"));
			 devicemode = scmcursor.getInt(scmcursor.getColumnIndex("mode"));
			 devicerssi = scmcursor.getInt(scmcursor.getColumnIndex("rssi"));
			 devicestatus1 = scmcursor.getInt(scmcursor.getColumnIndex("status1"));
			 devicestatus2 = scmcursor.getInt(scmcursor.getColumnIndex("status2"));
			 devicestatus3 = scmcursor.getInt(scmcursor.getColumnIndex("status3"));
			 devicestatus4 = scmcursor.getInt(scmcursor.getColumnIndex("status4"));
			 deviceonline = scmcursor.getInt(scmcursor.getColumnIndex("online"));
			 deviceversioncode = scmcursor.getInt(scmcursor.getColumnIndex("version_code"));
			 MainDefine.DEBUG_PRINTLN("-->devicestatus1=" + devicestatus1 + "; devicestatus2=" + devicestatus2
			 + "; devicestatus3=" + devicestatus3 + "; devicestatus4=" + devicestatus4);
		  }
         // The cursor and the database are closed on every call, and every method here that reads
         // the database opens and closes it itself.
         scmcursor.close();
         mdatabase.close();
	}
	
	private void initSystemManager(){
		sysManager = new SystemManager(this);
	}
	
	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	private void initHandler(){
		switchcontrolhandler = new DeviceSwitchControlHandler();
	}
	
	/**
	 * Called from onServiceConnected because the sender is built with the bound service; until
	 * then onClick and onTouch return early.
	 */
	private void initSendControlCommand(){
		sendcommand = new SendControlCommand(DeviceSwitchControlActivity.this,
				 							 devicetype,
				 							 deviceproject,
				 							 devicemac,
				 							 switchbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	
	/**
	 * Runs for the life of the activity: online code 2 means an HTTP poll every 10 seconds, and 1
	 * or 3 means a 5-second wait with only a log line.
	 */
	private void initStatusRefreshThread(){
		statusrefreshflag = true;
		// The broadcast receiver applies the same rule each time it reloads deviceonline.
		if(deviceonline != 1){
			onoffrefreshflag = true;
		}else{
			onoffrefreshflag = false;
		}
        new Thread(new Runnable(){
        	 @Override
             public void run(){
        		 while(statusrefreshflag){
        			 if(deviceonline != 1 && deviceonline != 3){
        				 if(deviceonline == 2){
        					 try{
        						 Thread.sleep(10000);
        					 }catch (InterruptedException e){
        						 e.printStackTrace();
        					 }
        				 
        					 // One poll is skipped after a TCP reply has already written full
        					 // status, and the flag is cleared so the following poll runs.
        					 if(skiphttprefreshflag){
        						 MainDefine.DEBUG_PRINTLN("-->Device Switch skip refresh.");
        						 skiphttprefreshflag = false;
        						 continue;
        					 }
        				 
        					 MainDefine.DEBUG_PRINTLN("->Device Switch isactive = " + isactive);
        					 // continue goes straight back to the 10-second sleep, so a resumed
        					 // screen waits up to one interval before its next fetch.
        					 if(!isactive){
        						 continue;
        					 }
            		 
        					 // On success the listener posts message 28 to the handler, which
        					 // reloads and redraws on the main thread.
        					 HTTPGetDeviceData getdevicedata = new HTTPGetDeviceData(DeviceSwitchControlActivity.this, devicemac);
        					 getdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
        					 getdevicedata.startHTTPGetDeviceData();
        				 }
        			 }else{
        				 try{
        					 Thread.sleep(5000);
        				 }catch(InterruptedException e){
        					 e.printStackTrace();
        				 }
        				 
        				 MainDefine.DEBUG_PRINTLN("->Device Switch local refresh; isactive = " + isactive);
        			 }
        		 }
             }
        }).start();
	}
	
	private void stopStatusRefreshThread(){
		
		// The loop sees this only after its current sleep, so the thread can outlive the activity
		// by up to 10 seconds.
		statusrefreshflag = false;
	}
	
	private ServiceConnection switchbindserviceconn = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
        	// The cast works because the binder returned by TCPBindService is its TCPBinderService
        	// class.
        	TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService)service;
            switchbindservice = binder.getService();
            switchbindservice.setTCPServiceListener(sendremotecontrollistener);
            // Created here, not in onCreate, because the sender needs the bound service.
            initSendControlCommand();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
           
        }
    };
    
    private void initTCPService(){
    	Intent switchbindintent = new Intent(this, TCPBindService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(switchbindintent, switchbindserviceconn, BIND_AUTO_CREATE);
    }
    
    /**
     * Listens for three UDP monitor actions and the network status change; the receiver is
     * unregistered in onDestroy.
     */
    private void initBroadcastReceiver(){
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("udp_monitor_receive_control_status");
    	filter.addAction("udp_monitor_receive_setting_status");
    	filter.addAction("udp_monitor_receive_scan_information");
    	filter.addAction("check_network_status_change");
    	registerReceiver(switchReceiveBroadcastReceiver, filter);
    }
    
    /************** Custom Function **************/
    
    private void refreshDeviceName(){
    	// Rereads only the name column and then updates the title; used after the basic settings
    	// screen returns.
    	mdatabase.open();
    	Cursor scmcursor = mdatabase.queryData("switch_control_device", "name", "mac", devicemac);
		if(scmcursor.moveToFirst()){
			devicename = scmcursor.getString(scmcursor.getColumnIndex("name"));
		}
    	scmcursor.close();
    	mdatabase.close();
    	titletxt.setText(devicename.toUpperCase());
    }
    
    /**
     * Run after getLocalDatabase has reloaded version_code, so the badge follows the device's
     * current version.
     */
    private void refreshFirmwareVersion(){
    	MainDefine.DEBUG_PRINTLN("->switch refresh firmware version.");
    	if(checkFirmwareVersion()){
   			newlabel.setVisibility(View.VISIBLE);
   		}else{
   			newlabel.setVisibility(View.GONE);
   		}
    }
        
    /**
     * SendControlCommandListener
     */
    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener(){
		@Override
		public void SendCommandSuccess(UDPPackageParse pkg) {
			// Records that a reply arrived for the last command.
			receiveflag = true;
		}

		@Override
		public void SendRemoteCommand() {
			onoffrefreshflag = true;
		}

		@Override
		public void SendCommandTimeout() {
			// Posted through the handler so that it is handled on the main thread.
			Message msg = Message.obtain(switchcontrolhandler);
			msg.what = 27;
			msg.sendToTarget();
		}
    };
    
	/**
     * switchReceiveBroadcastReceiver
     */
    private BroadcastReceiver switchReceiveBroadcastReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Broadcasts without an action are ignored.
    		if(intent.getAction() != null){
    			// Both status actions reload the whole row, redraw, and recompute onoffrefreshflag
    			// from the new online code.
    			if(intent.getAction().equals("udp_monitor_receive_control_status") || intent.getAction().equals("udp_monitor_receive_setting_status")){
    				getLocalDatabase();
    			    refreshDeviceStatus();
    			    if(deviceonline != 1){
    					onoffrefreshflag = true;
    				}else{
    					onoffrefreshflag = false;
    				}
    				MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = " + deviceonline);
    			}else if(intent.getAction().equals("udp_monitor_receive_scan_information")){
    				getLocalDatabase();
    				refreshDeviceStatus();
    				if(deviceonline != 1){
    					onoffrefreshflag = true;
    				}else{
    					onoffrefreshflag = false;
    				}
    				if(sendcommand != null){
    					sendcommand.refreshNetworkStatus();
    				}
    				MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = " + deviceonline);
    			}else if(intent.getAction().equals("check_network_status_change")){
    				mdatabase.open();
    				Cursor scmcursor = mdatabase.queryData("switch_control_device", "online", "mac", devicemac);
    				if(scmcursor.moveToFirst()){
    					deviceonline = scmcursor.getInt(scmcursor.getColumnIndex("online"));
    					if(deviceonline != 1){
    						onoffrefreshflag = true;
        				}else{
        					onoffrefreshflag = false;
        				}
    				}
    				scmcursor.close();
    				mdatabase.close();
    				if(sendcommand != null){
    					sendcommand.refreshNetworkStatus();
    					sendcommand.sendRemoteHeartBeat();
    				}
    				MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = " + deviceonline);
    				// The no-network toast needs network_status -1 and num_ of at least 3; missing
    				// extras default to 0, so no toast shows.
    				if(intent.getIntExtra("network_status", 0) == -1){
    					if(intent.getIntExtra("num_", 0) >= 3){
    						MainDefine.toastNoNetwork(DeviceSwitchControlActivity.this);
    					}
    				}
    			}
    		}
    	}	
    };
    
    /**
     * sendremotecontrollistener
     */
    private TCPServiceListener sendremotecontrollistener = new TCPServiceListener(){
		@Override
		public void TCPReceiveData(TCPPackageParse pkg){
			// Only command 0x06 replies are handled; every other command is ignored.
			if(pkg.getCommand() == (byte)0x06){
				receiveflag = true;
				// A one-byte result carries no switch states, so they are fetched over HTTP unless
				// a full status was just written.
				if(pkg.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH){
					if(!skiphttprefreshflag){
						HTTPGetDeviceData getdevicedata = new HTTPGetDeviceData(DeviceSwitchControlActivity.this, devicemac);
		 		 		getdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
		 		 		getdevicedata.startHTTPGetDeviceData();
					}
				}else{
					// Longer replies hold full status; when the parse and write succeed, the next
					// poll is skipped and the screen reloads from the row just written.
					if(rcvdatamanager.updateAllStatusToDatabase(null, pkg.getUDPPackageData())){
						skiphttprefreshflag = true;
						getLocalDatabase();
	 					refreshDeviceStatus();
					}
				}
			}
		}

		@Override
		public void TCPReceiveTimeout() {
			
		}
	};
	
	/**
     * getdevicedatalistener
     */
    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener(){
    	@Override
    	public void onHttpGetDeviceDataSuccess(){
    		// HTTP success is handed to the handler as message 28 so that the reload and redraw
    		// happen on the main thread.
    		Message msg = Message.obtain(switchcontrolhandler);
    		msg.what = 28;
			msg.sendToTarget();
    	}
    	
    	@Override
    	public void onHttpGetDeviceDataFailed(){
    		
    	}	
    };
	
    /**
     * refreshDeviceStatus
     */
    private void refreshDeviceStatus(){
    	// Mode label: modes 1 to 5 use strmode, mode 7 reuses the mode 2 label, and anything else
    	// shows unknown.
    	if(devicemode >= 1 && devicemode <= 5){
    		modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(strmode[devicemode - 1]));
		}else if(devicemode == 7){
			modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(R.string.device_switch_control_switch_mode2));
		}else{
			modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(R.string.device_switch_control_switch_mode_unknown));
		}
		refreshWifiRssi();
   		// Project 6 uses three states for each of its first two switches: 0 draws the close image,
   		// 1 the open image with open text, and 2 the same open image with stop text.
   		if(deviceproject == 6){
   			switch(devicestatus1){
				case 0:
					firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_jy_close);
	       			firstswitchstatustxt.setText(getResources().getString(R.string.device_switch_control_switch_status_close));
	       			break;
				case 1:
					firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_jy_double_open);
	       			firstswitchstatustxt.setText(getResources().getString(R.string.device_switch_control_switch_status_open));
	       			break;
				case 2:
					firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_jy_double_open);
	       			firstswitchstatustxt.setText(getResources().getString(R.string.device_switch_control_switch_status_stop));
	       			break;
   			}
   			switch(devicestatus2){
				case 0:
					secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_jy_close);
					secondswitchstatustxt.setText(getResources().getString(R.string.device_switch_control_switch_status_close));
					break;
				case 1:
					secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_jy_open);
  	       			secondswitchstatustxt.setText(getResources().getString(R.string.device_switch_control_switch_status_open));
  	       			break;
				case 2:
					secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_jy_open);
	       			secondswitchstatustxt.setText(getResources().getString(R.string.device_switch_control_switch_status_stop));
	       			break;
   			}
   		}else{
   			// Other projects draw on/off images for the values 0 and 1; any other value leaves the
   			// previous image in place.
   			switch(devicestatus1){
				case 0:
					firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
	       			break;
				case 1:
					firstswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
	       			break;
   			}
   			switch(devicestatus2){
				case 0:
	       			secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
	       			break;
				case 1:
	       			secondswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
	       			break;
   			}
   			switch(devicestatus3){
				case 0:
	       			thirdswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
	       			break;
				case 1:
	       			thirdswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
	       			break;
   			}
   			switch(devicestatus4){
				case 0:
	       			fourthswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_off);
	       			break;
				case 1:
	       			fourthswitchstatus.setBackgroundResource(R.drawable.device_pic_smartswitch_on);
	       			break;
   			}
   		}
    }
    
    /**
     * The signed value is cut at -63, -74 and -85: a stored 200 becomes -56 and shows level 4, and
     * a stored 180 becomes -76 and shows level 2.
     */
    private void refreshWifiRssi(){
    	// rssi is stored unsigned; compare it as a signed byte
    	if((byte)devicerssi >= (byte)-63){
				rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
		}else if((byte)devicerssi < (byte)-63 && (byte)devicerssi >= (byte)(-74)){
				rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
		}else if((byte)devicerssi < (byte)(-74) && (byte)devicerssi >= (byte)(-85)){
				rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
		}else if((byte)devicerssi < (byte)(-85)){
				rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
		}
	}
    
    /**
     * Maps the model (type 7 plus project) to a column of device_version_table, reads that column
     * for the current account, and returns true when it exceeds deviceversioncode; a stored 12
     * against a device's 10 gives true.
     */
    private boolean checkFirmwareVersion(){
    	mdatabase.open();
    	boolean firmwareupdate = false;
    	Cursor devicecursor = null;
    	String columnname = "";
    	if(devicetype == 7 && deviceproject == 3){
    		columnname  = "yet401_version";
    	}else if(devicetype == 7 && deviceproject == 2){
    		columnname  = "yet402_version";
    	}else if(devicetype == 7 && deviceproject == 4){
    		columnname  = "yet402t_version";
    	}else if(devicetype == 7 && deviceproject == 5){
    		columnname  = "yetsc403_version";
		}else if(devicetype == 7 && deviceproject == 6){
    		columnname  = "yet402jy_version";
		}else if(devicetype == 7 && deviceproject == 1){
    		columnname  = "yet404_version";
    	}else if(devicetype == 7 && deviceproject == 7){
    		columnname  = "yet404_2_version";
    	}else if(devicetype == 7 && deviceproject == 8){
    		columnname  = "yet404_3_version";
    	}else if(devicetype == 7 && deviceproject == 10){
    		columnname  = "yet404_3_s36_version";
		}else if(devicetype == 7 && deviceproject == 9){
    		columnname  = "yet402_3_version";
		}else{
			mdatabase.close();
			return firmwareupdate;
		}
		
    	devicecursor = mdatabase.queryData("device_version_table", columnname, "user_account", sysManager.getSharedCurrentAccount());
    	if(devicecursor != null){
    		if(devicecursor.moveToFirst()){
    			int firmwareversion = devicecursor.getInt(devicecursor.getColumnIndex(columnname));
    			// Equal versions count as up to date, so the badge stays hidden.
    			if(firmwareversion > deviceversioncode){
    				firmwareupdate = true;
    			}
    		}
    		devicecursor.close();
    	}
    	
    	mdatabase.close();
    	
    	return firmwareupdate;
    }
	
	/**
	 * Inflates a fresh copy of this screen's layout only to pass it as the parent for
	 * showAtLocation.
	 */
	private void startPopUpWindow(){
        LayoutInflater layoutinflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View CustomView = layoutinflater.inflate(R.layout.activity_device_switch_control, null);
        showPopUpWindow(CustomView);
    }
     
    @SuppressLint("ResourceAsColor")
	private void showPopUpWindow(View parent){
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_device_edit_popwindow, null);
        // Full screen and focusable (last argument true), so the popup takes input until it is
        // dismissed.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // -------- Click Pop-up window external cancellation --------------
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        // PopupWindow honours outside touches only with a background set, which the line above
        // provides.
        popupWindow.setOutsideTouchable(true);
        // Inside the full-screen popup the space area acts as the outside: tapping it dismisses
        // the menu.
        LinearLayout space = (LinearLayout) popView.findViewById(R.id.device_edit_pop_space);
        space.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
        });

        RelativeLayout basicsettingbutton = (RelativeLayout)popView.findViewById(R.id.device_edit_pop_basic_setting);
        basicsettingbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               
               // Account type 0 may open basic settings; type 1 gets a warning dialog whose OK
               // also closes the menu; any other type does nothing.
               if(sysManager.getSharedAccountType() == 0){
            	   Intent intent = new Intent();
            	   intent.setClass(DeviceSwitchControlActivity.this, DeviceBasicSettingActivity.class);
            	   intent.putExtra("device_mac", devicemac);
 				   intent.putExtra("device_type", devicetype);
 				   intent.putExtra("device_project", deviceproject);
            	   // Request 115 makes onActivityResult reload the row, the title and the firmware
            	   // badge.
            	   startActivityForResult(intent, 115);
               }else if(sysManager.getSharedAccountType() == 1){
            	   CustomDialog  customdialog = new CustomDialog(DeviceSwitchControlActivity.this);
                   customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                   customdialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                   customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {               	
    					public void onClick(CustomDialog customdialog) {
    						customdialog.dismiss();
    						popupWindow.dismiss();
    					}
    				});
    				customdialog.setCanceledOnTouchOutside(false);
                	customdialog.show();
               }
            }
        });
        
        RelativeLayout newversiontxt = (RelativeLayout)popView.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if(newversiontxt != null){
   			// The firmware check runs again each time the menu opens.
   			if(checkFirmwareVersion()){
   				newversiontxt.setVisibility(View.VISIBLE);
   			}else{
   				newversiontxt.setVisibility(View.GONE);
   			}
   		}
        
        // Advanced settings are offered only for projects 7 and 9; elsewhere the item is greyed
        // out and has no click listener.
        if(deviceproject == 7 || deviceproject == 9){
        	RelativeLayout advancedsettingbutton = (RelativeLayout)popView.findViewById(R.id.device_edit_pop_advanced_setting);
        	advancedsettingbutton.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
        	advancedsettingbutton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                   if(sysManager.getSharedAccountType() == 0){
                	   Intent intent = new Intent();
                	   intent.setClass(DeviceSwitchControlActivity.this, DeviceSwitchAdvancedActivity.class);
                	   intent.putExtra("device_mac", devicemac);
     				   intent.putExtra("device_type", devicetype);
                	   // Request 117 makes onActivityResult reload and redraw the switch status.
                	   startActivityForResult(intent, 117);
                   }else if(sysManager.getSharedAccountType() == 1){
                	   CustomDialog  customdialog = new CustomDialog(DeviceSwitchControlActivity.this);
                       customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                       customdialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                       customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {               	
        					public void onClick(CustomDialog customdialog) {
        						customdialog.dismiss();
        						popupWindow.dismiss();
        					}
        				});
        				customdialog.setCanceledOnTouchOutside(false);
                    	customdialog.show();
                   }
                }
            });
        }else{
        	RelativeLayout advancedsettingbutton = (RelativeLayout)popView.findViewById(R.id.device_edit_pop_advanced_setting);
        	advancedsettingbutton.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
        	TextView advancedsettingedittxt = (TextView)popView.findViewById(R.id.device_edit_pop_advanced_setting_txt);
        	advancedsettingedittxt.setTextColor(getResources().getColor(R.color.base_text_disable));
    	}

        RelativeLayout deviceinformationbutton = (RelativeLayout)popView.findViewById(R.id.device_edit_pop_device_information);
        // Device information opens for any account type; its result, request 116, only dismisses
        // the popup.
        deviceinformationbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceSwitchControlActivity.this, DeviceInformationActivity.class);
                intent.putExtra("device_mac", devicemac);
                intent.putExtra("device_type", devicetype);
                intent.putExtra("device_project", deviceproject);
                startActivityForResult(intent, 116);
            }
        });

        RelativeLayout deletedeviceicebutton = (RelativeLayout)popView.findViewById(R.id.device_edit_pop_delete_device);
        deletedeviceicebutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               // Deletion uses the same account check: type 0 gets a confirm dialog and type 1 a
               // warning.
               if(sysManager.getSharedAccountType() == 0){
            	   deleteSwitchDevice();
               }else if(sysManager.getSharedAccountType() == 1){
            	   CustomDialog  customdialog = new CustomDialog(DeviceSwitchControlActivity.this);
                   customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                   customdialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
                   customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {               	
    					public void onClick(CustomDialog customdialog) {
    						customdialog.dismiss();
    						popupWindow.dismiss();
    					}
    				});
    				customdialog.setCanceledOnTouchOutside(false);
                	customdialog.show();
               }
            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  // Layout Center show
    }
	
	/**
	 * Asks for confirmation with the device name inside the message; OK starts the HTTP delete,
	 * and cancel closes both the dialog and the popup.
	 */
	private void deleteSwitchDevice(){
		CustomDialog  customdialog = new CustomDialog(DeviceSwitchControlActivity.this);
		customdialog.setTitle(R.string.custom_dialog_warn_title_text);
		customdialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device) + devicename + getResources().getString(R.string.device_list_dialog_delete_device_continue));
		customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {               	
			@Override
			public void onClick(CustomDialog customdialog) {
				customdialog.dismiss();	
				HTTPDeleteDevice deletedevice = new HTTPDeleteDevice(DeviceSwitchControlActivity.this, devicemac);
				deletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
				deletedevice.startHTTPDeleteDevice();
			}
		});
		customdialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {               	
			@Override
			public void onClick(CustomDialog customdialog) {
				customdialog.dismiss();
				popupWindow.dismiss();
			}
		});
		customdialog.setCanceledOnTouchOutside(false);
		customdialog.show();
	}
	
   /**
    * HTTPDeleteDeviceListener
    */
    private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener(){
		@Override
		public void onHttpDeleteDeviceFinish() {
			// After the server delete, command 256 goes to the device with
			// DEVICE_CONTROL_RESEND_TIMES, and then the device list is fetched again.
			sendcommand.startSendControlCommand(256, DEVICE_CONTROL_RESEND_TIMES);
			HTTPGetAllDevices getalldevices = new HTTPGetAllDevices(DeviceSwitchControlActivity.this);
        	getalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
        	getalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceSwitchControlActivity.this));
		}
    };

    /**
     * HTTPGetAllDevicesListener
     */
     private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener(){
 		// Success and an empty list both close the popup and the screen; a failed fetch leaves the
 		// screen open.
 		@Override
 		public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> devicelist) {
 			if(popupWindow != null){
                popupWindow.dismiss();
 			}
 			DeviceSwitchControlActivity.this.finish();
 		}

 		@Override
 		public void onHttpGetAllDevicesNoDevice() {
 			if(popupWindow != null){
                popupWindow.dismiss();
 			}
 			DeviceSwitchControlActivity.this.finish();
 		}
 		
 		@Override
 		public void onHttpGetAllDevicesFailed() {
 			
 		}
     };
	
    /**
     * Writes a UDP status packet into the row for the packet's source MAC: data bytes 2 to 6
     * become mode and status1 to status4, and status is set to 0xFF. For data {x, y, 1, 0, 1, 1,
     * 0} that gives mode 1 with statuses 0, 1, 1, 0.
     */
    private boolean updateStatusToDatabase(UDPPackageParse pkg){
    	boolean updatesuccess = false;
    	if(pkg == null){
    		MainDefine.DEBUG_PRINTLN("->In DeviceSwitchControlActivity UDPPackageParse pkg is null");
    		return updatesuccess ;
    	}
    	
    	pkg.getDeviceType();
		byte[] devicemacbyte = pkg.getSourceMac();
		byte[] devicedata = pkg.getPackageData();
		int dataindex = 2;
		
		// The local devicemac, six byteToStrHex strings joined by colons, shadows the field, so
		// the row updated is the packet sender's rather than this screen's device.
		String devicemac = DataManager.byteToStrHex(devicemacbyte[0]) + ":" + DataManager.byteToStrHex(devicemacbyte[1]) + ":" + DataManager.byteToStrHex(devicemacbyte[2])
				+ ":" + DataManager.byteToStrHex(devicemacbyte[3]) + ":" + DataManager.byteToStrHex(devicemacbyte[4]) + ":" + DataManager.byteToStrHex(devicemacbyte[5]);
		
		mdatabase.open();
		Cursor scmcursor = mdatabase.queryData("switch_control_device");
		if(scmcursor != null){
			// The update runs only when the table holds at least one row; otherwise the method
			// returns false, as it does for a null packet.
			if(scmcursor.moveToFirst()){
				ContentValues values = new ContentValues();
				values.put("mode", devicedata[dataindex++]);
				values.put("status", (byte)0xFF);
				values.put("status1", devicedata[dataindex++]);
				values.put("status2", devicedata[dataindex++]);
				values.put("status3", devicedata[dataindex++]);
				values.put("status4", devicedata[dataindex++]);
				mdatabase.updateData("switch_control_device", values, "mac", devicemac);
	    		updatesuccess = true;
			}
		}
		mdatabase.close();
		
		return updatesuccess;
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 115){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			getLocalDatabase();
			refreshDeviceName();
			refreshFirmwareVersion();
		}else if(requestCode == 117){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			getLocalDatabase();
			refreshDeviceStatus();
		}else if(requestCode == 116){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
		}
	}
    
	/************** Inner Class **************/
    /**
     * switchcontrolhandler.
     */
    public final class DeviceSwitchControlHandler extends Handler{
        /**
         * Only message 28 is acted on: it reloads the row and redraws, on the main thread where
         * the handler was created.
         */
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
            	case 28:
            		getLocalDatabase();
			    	refreshDeviceStatus();
            		break;
            }
        }
    }
    
}
