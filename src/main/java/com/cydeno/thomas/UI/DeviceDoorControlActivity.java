/*
 * Shows one door or shutter controller, sends its control commands and keeps its picture, buttons
 * and signal icon in step with a local database row keyed by the device MAC. onCreate loads that
 * row, picks a layout by the project value, binds the TCP service and, when a camera is linked,
 * one of two camera services; button commands go through a SendControlCommand that exists only
 * once the TCP service has connected. A background loop polls status every 5 s over the command
 * path or every 10 s over HTTP, depending on the online value. Broadcasts, TCP replies, HTTP
 * results and returning settings screens all reload the row and call refreshDeviceStatus and
 * refreshDeviceLock. Door movement is animated by a one-second ticker thread that posts frames to
 * a main-thread handler, and a popup menu opens the settings, information and delete actions.
 */
package com.cydeno.thomas.UI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.smarteye.WansView.TouchedView;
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
import com.cydeno.thomas.Service.WansViewNeyeService;
import com.cydeno.thomas.Service.WansViewService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPRequest;
import com.cydeno.thomas.Util.NetworkDetector;

import glnk.media.AView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most state lives in fields written by getLocalDatabase and read by the UI thread, the polling
 * thread and the ticker thread, so a reload changes what all three see.
 */
public class DeviceDoorControlActivity extends BaseUI implements View.OnClickListener{

	/**
	 * Data length of a command 6 TCP reply that counts as a short result; a reply of exactly this
	 * length makes the screen fetch status over HTTP instead of parsing it from the reply.
	 */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	public static final int DEVICE_CONTROL_SEND_TIMES = 1;
	/**
	 * Retry count passed with the periodic status command 1280 and with command 256 after a
	 * delete.
	 */
	public static final int DEVICE_CONTROL_RESEND_TIMES = 3;
	/**
	 * Value passed as the last argument of every button-driven command in onClick.
	 */
	public static final int DEVICE_CONTROL_SEND_HOLDTIME = 3;
	
	// IPCamera
	private TouchedView ipcview;
	/**
	 * Container the second camera service draws into; it is shown instead of ipcview when the
	 * linked camera's project is 2.
	 */
	private RelativeLayout videoWindow;
	private WansViewService wansviewservice;
	private WansViewNeyeService wansviewneyeservice;
	/**
	 * Created in initView, not taken from the layout, and handed to the second camera service when
	 * it connects.
	 */
	private AView mVideoView = null;
	/**
	 * Camera identifier read from the did column in initIpcType and passed to the second camera
	 * service.
	 */
	private String ipcdid;
	
	private Database mdatabase;
	/**
	 * Current animation ticker, or null when none runs; startDoorAction only creates a new one
	 * while this is null.
	 */
	private WaitDoorStatusChangeThread statuschangethread;
	
	private RelativeLayout ipclayout;
	private LinearLayout imagelayout;
	private Button openbtn;
	private Button stopbtn;
	private Button closebtn;
	private Button unlockbtn;
	private Button lockbtn;
	private ImageView statusimage;
	private ImageView rssiimage;
	private RelativeLayout editbtnlayout;
	private ImageButton backbtn;
	private TextView titletxt;
	private ImageView newlabel;
	
	// Double motor door
	private ImageView ivLight;
	private Button btnLeftDoor;
	private Button btnRightDoor;
	private RelativeLayout rlSingleDoorControl;
	private int doorLocation = 0;
	private ImageView ivDoorLeft;
	private ImageView ivDoorRight;
	/**
	 * Per-leaf state for the double-motor layout, set by refreshDeviceStatus; onClick reads it to
	 * choose between commands 512 and 513 for that leaf.
	 */
	private boolean isLeftOpen = false;
	private boolean isRightOpen = false;
	private Button btnADoor;
	private Button btnABDoor;
	private Button btnBDoor;
	
	private String devicetitle;
	private String devicemac;
	private String deviceip;
	/**
	 * Connection kind from the database: 1 or 3 makes the polling loop use the command path every
	 * 5 s, 2 makes it use HTTP every 10 s.
	 */
	private int deviceonline;
	/**
	 * Status code from the database; refreshDeviceStatus maps it to a fixed image, a travel
	 * position or the running animation.
	 */
	private int devicestatus;
	/**
	 * Signal strength; refreshDeviceStatus reads only its low eight bits, as a signed byte.
	 */
	private int devicerssi;
	/**
	 * MAC of the linked camera, empty when none; emptiness decides whether the camera area or the
	 * door picture is shown.
	 */
	private String devicerelatedipc;
	/**
	 * In refreshDeviceLock, 0 enables and 1 disables the open, stop and close buttons.
	 */
	private int devicelock;
	/**
	 * Only consulted for project 4: 1 enables the lock and unlock buttons and lets devicelock gate
	 * the others.
	 */
	private int devicekeylock;
	private int devicetype;
	/**
	 * Picks the layout, the image set and whether commands carry a payload; 8 selects the
	 * double-motor layout.
	 */
	private int deviceproject;
	/**
	 * Travel values used by stopShowLocation as a percentage; the _2 pair drives the right leaf in
	 * project 8.
	 */
	private int devicecurrentjourney;
	private int devicetotaljourney;
	private int devicecurrentjourney2;
	private int devicetotaljourney2;
	/**
	 * True when motor_control_state is non-zero; initView then hides the AB and B buttons.
	 */
	private boolean isSingleDoor = false;
	/**
	 * Compared in checkFirmwareVersion with the version stored for the current account.
	 */
	private int deviceversioncode;
	
	private SystemManager sysManager;
	
	private int resendtimes = 0;
	/**
	 * Keeps the ticker thread looping; set by startDoorAction and cleared by stopDoorAction.
	 */
	private boolean changetimeflag;
	private boolean receiveflag = false;
	
	private boolean isfindipc = false;
	private boolean isipcplayed = false;
	
	/**
	 * Volatile because the polling thread reads it while the UI thread clears it in onDestroy; the
	 * loop exits at its next check.
	 */
	private volatile boolean statusrefreshflag = false;
	private boolean onoffrefreshflag = false;
	/**
	 * Set when a full TCP status reply has just been stored, so the next remote poll skips one
	 * HTTP fetch; the polling loop clears it after skipping.
	 */
	private boolean skiphttprefreshflag = false;
	
	/**
	 * True between onResume and onPause; the polling loop sends requests only while it is true.
	 */
	private boolean isactive;
	
	// Animation frame counter for the moving door image
	private int imagechange = 32769;
	/**
	 * Defaults kept when no linked camera row is found; they select the first camera service in
	 * initIpcService.
	 */
	private int ipcType = 8, ipcProject = 1;
	
	private ReceiveDataManager rcvdatamanager;
	/**
	 * Set in onServiceConnected and null until then.
	 */
	private TCPBindService doorbindservice;
	private UDPRequest sendRequest;
	private UDPPackageBinder sendPackage;
	/**
	 * Created only once the TCP service connects, which is why onClick ignores taps until it
	 * exists.
	 */
	private SendControlCommand sendcommand;
	
	// Popup Window
	private PopupWindow popupWindow = null;
	
	/**
	 * Created in onCreate on the main thread, so its messages run there and may touch views.
	 */
	private DeviceDoorControlHandler doorcontrolhandler;
	/**
	 * MAC of the camera last started, used to stop a different camera when the link changes.
	 */
	private String playingipcmac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the MAC from the intent keys the database read, the row (project, linked
		// camera) must be loaded before initIpcType and initLayout, and initView must follow
		// initLayout so findViewById searches the chosen layout.
		getIntentExtra();
		initHandler();
		initDatabase();
		initIpcType();
		initSystemManager();
		initReceiveDataManager();
		initLayout();
		initView();
		// Binding is asynchronous; doorbindservice and sendcommand only appear later in
		// doorbindserviceconn.
		initTCPService();
		initIpcService();
		initBroadcastReceiver();
		// Started last so the first pass sees the loaded online value.
		initStatusRefreshThread();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop at its next check; the sleep in progress still runs out.
		stopStatusRefreshThread();
		unbindService(doorbindserviceconn);
		// The camera fields are set only inside the connection callbacks, so a service that never
		// connected is not unbound here.
		if (wansviewservice != null)
			unbindService(wansviewserviceconnection);
		if (wansviewneyeservice != null) {
			// The second camera service is stopped before being unbound.
			wansviewneyeservice.stop();
			unbindService(wansviewneyeserviceconnection);
		}
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Stops polling requests and the animation ticker while the screen is hidden.
		isactive = false;
		stopDoorAction();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		isactive = true;
		// Points the TCP service's listener back at this screen each time it returns; on the first
		// resume the service is usually not bound yet and onServiceConnected registers it instead.
		if (doorbindservice != null) {
			doorbindservice.setTCPServiceListener(sendremotecontrollistener);
		}
		
		// Only projects other than 8 restart the ticker here, for statuses 3 and 4; the project 8
		// moving statuses 10, 11, 16 and 17 restart only through refreshDeviceStatus.
		if (deviceproject != 8) {
			if (devicestatus == 4 || 
					devicestatus == 3) {
				startDoorAction();
			}
		}
	}
	
	private void initIpcType() {
		// Reads type, project and did of the linked camera from ipcamera_control_device by MAC;
		// when no row matches, the earlier values stay.
		if (devicerelatedipc != null) {
			mdatabase.open();
			String[]ipccolumns = {"name", "type", "project", "place", "ip", "status", "did", "username",
					"password", "online", "push", "rssi", "rssid", "software_version", "version_code"};
			Cursor c = mdatabase.queryData("ipcamera_control_device", ipccolumns, "mac", devicerelatedipc);
			if (c.moveToFirst()) {
				ipcType = c.getInt(c.getColumnIndex("type"));
				ipcProject = c.getInt(c.getColumnIndex("project"));
				ipcdid = c.getString(c.getColumnIndex("did"));
			}
			mdatabase.close();
		}
	}
	
	private void initIpcService() {
		// Both branches need type 8; project 1 uses ipcview and the first service, project 2 uses
		// videoWindow and the second, and any other pair binds nothing. Called again after basic
		// settings return, so the service bound last time is unbound first. Example: type 8,
		// project 2 hides ipcview, shows videoWindow and binds the second service.
		if (ipcType == 8 && ipcProject == 1) {
			ipcview.setVisibility(View.VISIBLE);
			videoWindow.setVisibility(View.GONE);
			if (wansviewservice != null) {
				unbindService(wansviewserviceconnection);
			}
			initWansViewService();
		} else if (ipcType == 8 && ipcProject == 2) {
			ipcview.setVisibility(View.GONE);
			videoWindow.setVisibility(View.VISIBLE);
			if (wansviewneyeservice != null) {
				wansviewneyeservice.stop();
				unbindService(wansviewneyeserviceconnection);
			}
			initWansViewNeyeService();
		}
	}

	@Override
	public void onClick(View v) {
		// Every button except back needs sendcommand, which exists only after the TCP service
		// connects, so earlier taps are dropped.
		if (sendcommand == null && v.getId() != R.id.device_door_control_back_btn) return;
		// One-byte payload used by the project 8 branches and the leaf buttons: the left-leaf and
		// A buttons send 0x01, the right-leaf and B buttons 0x02, AB and the project 8 open, stop
		// and close buttons 0x00.
		byte[] senddata = new byte[1];
		switch(v.getId()){
		case R.id.device_door_control_back_btn:
			finish();
			break;
		case R.id.device_door_control_edit_button_layout:
			startPopUpWindow();
			break;
		case R.id.device_door_control_open_btn:
			// Projects other than 8 send the command without a payload; project 8 sends the same
			// command with payload 0x00.
			if (deviceproject != 8) {
				sendcommand.startSendControlCommand(513,
						DEVICE_CONTROL_SEND_HOLDTIME);
			} else {
				senddata[0] = 0x00;
				sendcommand.startSendControlCommand(513, senddata,
						DEVICE_CONTROL_SEND_HOLDTIME);
				doorLocation = 0;
			}
			break;
		case R.id.device_door_control_stop_btn:
			if (deviceproject != 8) {
				sendcommand.startSendControlCommand(514,
						DEVICE_CONTROL_SEND_HOLDTIME);
			} else {
				senddata[0] = 0x00;
				sendcommand.startSendControlCommand(514, senddata,
						DEVICE_CONTROL_SEND_HOLDTIME);
			}
			break;
		case R.id.device_door_control_close_btn:
			if (deviceproject != 8) {
				sendcommand.startSendControlCommand(512,
						DEVICE_CONTROL_SEND_HOLDTIME);
			} else {
				senddata[0] = 0x00;
				sendcommand.startSendControlCommand(512, senddata,
						DEVICE_CONTROL_SEND_HOLDTIME);
				doorLocation = 0;
			}
			break;
		// Lock and unlock send no payload on any project.
		case R.id.device_door_control_unlock_button:
			sendcommand.startSendControlCommand(516,
					DEVICE_CONTROL_SEND_HOLDTIME);
			break;
		case R.id.device_door_control_lock_button:
			sendcommand.startSendControlCommand(515,
					DEVICE_CONTROL_SEND_HOLDTIME);
			break;
		case R.id.iv_light:
			sendcommand.startSendControlCommand(521, 
					DEVICE_CONTROL_SEND_HOLDTIME);
			break;
		// The A, AB and B buttons all send command 513 and differ only in the payload byte.
		case R.id.btn_A_door:
			senddata[0] = 0x01;
			sendcommand.startSendControlCommand(513,
					senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			break;
		case R.id.btn_AB_door:
			senddata[0] = 0x00;
			sendcommand.startSendControlCommand(513,
					senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			break;
		case R.id.btn_B_door:
			senddata[0] = 0x02;
			sendcommand.startSendControlCommand(513,
					senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			break;
		case R.id.btn_left_door:
			// Toggles the left leaf: if it is shown open, command 512 is sent, otherwise 513; e.g.
			// after status 1 isLeftOpen is true, so a tap sends 512 with payload 0x01.
			if (isLeftOpen) {
				senddata[0] = 0x01;
				sendcommand.startSendControlCommand(512,
						senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			} else {
				senddata[0] = 0x01;
				sendcommand.startSendControlCommand(513,
						senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			}
			break;
		case R.id.btn_right_door:
			// Same toggle for the right leaf, with payload 0x02.
			if (isRightOpen) {
				senddata[0] = 0x02;
				sendcommand.startSendControlCommand(512,
						senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			} else {
				senddata[0] = 0x02;
				sendcommand.startSendControlCommand(513,
						senddata, DEVICE_CONTROL_SEND_HOLDTIME);
			}
			break;
		}
	}
	
	/**
	 * The door service connection keeps the service, registers the TCP listener and only then
	 * creates sendcommand, which needs the service instance.
	 */
	private ServiceConnection doorbindserviceconn = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) service;
			doorbindservice = binder.getService();
			doorbindservice.setTCPServiceListener(sendremotecontrollistener);
			initSendControlCommand();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};
	
	/**
	 * On connect, stops a camera started earlier with a different MAC, then starts the linked
	 * camera in ipcview when one is set.
	 */
	private ServiceConnection wansviewserviceconnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WansViewService.WansViewServiceBinder binder = (WansViewService.WansViewServiceBinder) service;
			wansviewservice = binder.getService();
			// Playback is restarted only for a changed link; the same MAC is simply started again.
			if (playingipcmac != null) {
				if (!playingipcmac.equals(devicerelatedipc)) {
					wansviewservice.stopIPCPlayer(playingipcmac);
				}
			}
			if (!devicerelatedipc.equals("")) {
				wansviewservice.startIPCamera(devicerelatedipc, ipcview);
				playingipcmac = devicerelatedipc;
			}
		}
	};
	
	/**
	 * On connect, stops the service if a different camera was playing, then hands it the video
	 * window, the video view and the did of the linked camera.
	 */
	private ServiceConnection wansviewneyeserviceconnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WansViewNeyeService.WansViewServiceBinder binder = (WansViewNeyeService.WansViewServiceBinder) service;
			wansviewneyeservice = binder.getService();
			if (playingipcmac != null) {
				if (!playingipcmac.equals(devicerelatedipc)) {
					wansviewneyeservice.stop();
				}
			}
			wansviewneyeservice.setVideoView(DeviceDoorControlActivity.this, videoWindow, mVideoView,
					ipcdid, false); 
			playingipcmac = devicerelatedipc;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};
	
	/**
	 * Status and setting broadcasts reload the full row and redraw; scan broadcasts do the same
	 * and also make sendcommand refresh its network status; network-change broadcasts reload only
	 * the online column, refresh the network status and send a heartbeat.
	 */
	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals("udp_monitor_receive_control_status")
						|| intent.getAction().equals("udp_monitor_receive_setting_status")) {
					getLocalDatabase();
					refreshDeviceStatus();
					refreshDeviceLock();
					onoffrefreshflag = deviceonline == 1 ? false : true;
					MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = " + deviceonline);
				} else if (intent.getAction().equals("udp_monitor_receive_scan_information")) {
					getLocalDatabase();
					refreshDeviceStatus();
					refreshDeviceLock();
					onoffrefreshflag = deviceonline == 1 ? false : true;
					if (sendcommand != null) {
						sendcommand.refreshNetworkStatus();
					}
					MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = " + deviceonline);
				} else if (intent.getAction().equals("check_network_status_change")) {
					// Only the online column is reread here, so status, lock and images stay as
					// they were.
					mdatabase.open();
					Cursor c = mdatabase.queryData("door_control_device",
							"online", "mac", devicemac);
					if (c.moveToFirst()) {
						deviceonline = c.getInt(c.getColumnIndex("online"));
					}
					mdatabase.close();
					
					onoffrefreshflag = deviceonline == 1 ? false : true;
					if (sendcommand != null) {
						sendcommand.refreshNetworkStatus();
						sendcommand.sendRemoteHeartBeat();
					}
					MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = " + deviceonline);
					int num = intent.getIntExtra("num_", 0);
					int status = intent.getIntExtra("network_status", 0);
					// The no-network toast shows only when status is -1 and num is at least 3;
					// e.g. status -1 with num 2 shows nothing.
					if (status == -1 && num >= 3) {
						MainDefine.toastNoNetwork(DeviceDoorControlActivity.this);
					}
				}
			}
		}
	};
	
	private void initLayout() {
		// Projects 1, 5, 6 and 7 share one layout and 4 and 8 have their own; any other value sets
		// no layout. Needs deviceproject, so it runs after the database read.
		if (deviceproject == 1
				|| deviceproject == 7
				|| deviceproject == 5
				|| deviceproject == 6) {
			setContentView(R.layout.activity_device_door_control);
		} else if (deviceproject == 4) {
			setContentView(R.layout.activity_device_sliding_door_control);
		} else if (deviceproject == 8) {
			setContentView(R.layout.activity_device_door_double_motor_control);
		}
	}
	
	private void initView(){
		// Each lookup is null-checked because the three layouts contain different sets of these
		// views.
		backbtn = (ImageButton) findViewById(R.id.device_door_control_back_btn);
		if (backbtn != null) {
			backbtn.setOnClickListener(this);
		}
		editbtnlayout = (RelativeLayout) findViewById(R.id.device_door_control_edit_button_layout);
		if (editbtnlayout != null) {
			editbtnlayout.setOnClickListener(this);
		}
		titletxt = (TextView) findViewById(R.id.device_door_control_title);
		if (titletxt != null) {
			titletxt.setText(devicetitle.toUpperCase());
		}
		rssiimage = (ImageView) findViewById(R.id.device_door_control_rssi_image);
		
		ipclayout = (RelativeLayout) findViewById(R.id.device_door_control_ipcamera_layout);
		ipcview = (TouchedView) findViewById(R.id.device_door_control_ipcamera_player_view);
		videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
		mVideoView = new AView(this);
		mVideoView.setBackgroundColor(Color.BLACK);
		imagelayout = (LinearLayout) findViewById(R.id.device_door_control_image_layout);
		statusimage = (ImageView) findViewById(R.id.device_door_control_status_image);
		// Runs before the buttons are found; it may try to start playback, which does nothing
		// until the camera service connects.
		refreshStatusLayout();
		openbtn = (Button) findViewById(R.id.device_door_control_open_btn);
		if (openbtn != null) {
			openbtn.setOnClickListener(this);
		}
		stopbtn = (Button) findViewById(R.id.device_door_control_stop_btn);
		if (stopbtn != null) {
			stopbtn.setOnClickListener(this);
		}
		closebtn = (Button) findViewById(R.id.device_door_control_close_btn);
		if (closebtn != null) {
			closebtn.setOnClickListener(this);
		}
		unlockbtn = (Button) findViewById(R.id.device_door_control_unlock_button);
		if (unlockbtn != null) {
			unlockbtn.setOnClickListener(this);
		}
		lockbtn = (Button) findViewById(R.id.device_door_control_lock_button);
		if (lockbtn != null) {
			lockbtn.setOnClickListener(this);
		}
		newlabel = (ImageView) findViewById(R.id.device_door_control_edit_new_label);
		if (newlabel != null) {
			// Shows the new-version mark when the version stored for this account is higher than
			// the device's.
			if (checkFirmwareVersion()) newlabel.setVisibility(View.VISIBLE);
			else newlabel.setVisibility(View.GONE);
		}
		
		// Project 8 only: these views are found and wired without null checks, as they belong to
		// the double-motor layout.
		if (deviceproject == 8) {
			ivLight = (ImageView) findViewById(R.id.iv_light);
			
			btnLeftDoor = (Button) findViewById(R.id.btn_left_door);
			btnRightDoor = (Button) findViewById(R.id.btn_right_door);
			btnADoor = (Button) findViewById(R.id.btn_A_door);
			btnABDoor = (Button) findViewById(R.id.btn_AB_door);
			btnBDoor = (Button) findViewById(R.id.btn_B_door);
			ivLight.setOnClickListener(this);
			btnLeftDoor.setOnClickListener(this);
			btnRightDoor.setOnClickListener(this);
			btnADoor.setOnClickListener(this);
			btnABDoor.setOnClickListener(this);
			btnBDoor.setOnClickListener(this);
			
			rlSingleDoorControl = (RelativeLayout) findViewById(R.id.rl_single_door_control);
			ivDoorLeft = (ImageView) findViewById(R.id.device_door_control_status_left);
			ivDoorRight = (ImageView) findViewById(R.id.device_door_control_status_right);
			// A single-motor device keeps only the A button of the three group buttons.
			if (isSingleDoor) {
				btnABDoor.setVisibility(View.GONE);
				btnBDoor.setVisibility(View.GONE);
			} else {
				btnABDoor.setVisibility(View.VISIBLE);
				btnBDoor.setVisibility(View.VISIBLE);
			}
		}
		
		// Draws the loaded status and lock state once every view has been looked up.
		refreshDeviceStatus();
		refreshDeviceLock();
	}
	
	private void getIntentExtra(){
		Intent intent = getIntent();
		// The title is replaced by the stored name in getLocalDatabase when the row exists.
		devicetitle = intent.getStringExtra("device_name");
		// The MAC keys every database read, command and HTTP call on this screen.
		devicemac = intent.getStringExtra("device_mac");
	}
	
	private void initDatabase(){
		mdatabase = new Database(this);
		getLocalDatabase();
	}
	
	/**
	 * Loads one door_control_device row by MAC into fields; when none matches, fields keep their
	 * earlier values.
	 */
	private void getLocalDatabase() {
		mdatabase.open();
		String[] columns = { "name", "type", "project", "place", "ip", "status",
				"lock", "current_journey", "total_journey", 
				"delay_close", "lock_set", "online",
				"push", "related_ipc", "rssi", 
				"software_version", "version_code", "current_journey_2",
				"total_journey_2", "motor_control_state" };
		Cursor c = mdatabase.queryData("door_control_device",
				columns, "mac", devicemac);
		if (c != null && c.moveToFirst()) {
			devicetitle = c.getString(c.getColumnIndex("name"));
			devicetype = c.getInt(c.getColumnIndex("type"));
			deviceproject = c.getInt(c.getColumnIndex("project"));
			deviceip = c.getString(c.getColumnIndex("ip"));
			deviceonline = c.getInt(c.getColumnIndex("online"));
			devicerelatedipc = c.getString(c.getColumnIndex("related_ipc"));
			devicestatus = c.getInt(c.getColumnIndex("status"));
			devicerssi = c.getInt(c.getColumnIndex("rssi"));
			devicelock = c.getInt(c.getColumnIndex("lock"));
			devicecurrentjourney = c.getInt(c.getColumnIndex("current_journey"));
			devicetotaljourney = c.getInt(c.getColumnIndex("total_journey"));
			devicekeylock = c.getInt(c.getColumnIndex("lock_set"));
			deviceversioncode = c.getInt(c.getColumnIndex("version_code"));
			// The second travel pair and the motor mode are only read for project 8.
			if (deviceproject == 8) {
				devicecurrentjourney2 = c.getInt(c.getColumnIndex("current_journey_2"));
				devicetotaljourney2 = c.getInt(c.getColumnIndex("total_journey_2"));
				// Example: motor_control_state 0 gives false, any other value gives true.
				isSingleDoor = c.getInt(c.getColumnIndex("motor_control_state")) == 0 ? false : true;
			}
		}
		if (c != null) c.close();
		mdatabase.close();
	}
	
	private void initSystemManager() {
		sysManager = new SystemManager(this);
	}
	
	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	private void initHandler(){
		doorcontrolhandler = new DeviceDoorControlHandler();
	}
	
	/**
	 * Needs doorbindservice, so it is only called from onServiceConnected; the listener must be
	 * set before any command is sent.
	 */
	private void initSendControlCommand(){
		sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, doorbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	
	private void initStatusRefreshThread() {
		statusrefreshflag = true;
		onoffrefreshflag = deviceonline == 1 ? false : true;
		// Each pass sleeps first and then requests, so the first poll happens 5 or 10 s after
		// start.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Local devices are polled over the LAN, remote ones over HTTP
				while (statusrefreshflag) {
					if (deviceonline == 1 
							|| deviceonline == 3) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MainDefine.DEBUG_PRINTLN("->Device Door local refresh; isactive = " + isactive);
						if (isactive) {
							// Command 1280 with three retries; replies come back through the
							// listeners, not here.
							sendcommand.startSendControlCommand(1280, DEVICE_CONTROL_RESEND_TIMES);
						}
					} else if (deviceonline == 2) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A full TCP status reply just stored sets this flag, so one HTTP poll is
						// skipped and the flag reset for the next pass.
						if (skiphttprefreshflag) {
							MainDefine.DEBUG_PRINTLN("-->Device Door skip remote refresh.");
							skiphttprefreshflag = false;
							continue ;
						}
						MainDefine.DEBUG_PRINTLN("->Device Door remote refresh; isactive = " + isactive);
						if (isactive) {
							// The HTTP result lands in getdevicedatalistener, which posts message
							// 18 so the reload runs on the main thread.
							HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(
									DeviceDoorControlActivity.this, devicemac);
							httpgetdevicedata
									.setHTTPGetDeviceDataListener(getdevicedatalistener);
							httpgetdevicedata.startHTTPGetDeviceData();
						}
					}
				}
			}
		}).start();
	}
	
	private void stopStatusRefreshThread() {
		statusrefreshflag = false;
	}
	
	private void initTCPService(){
		Intent intent = new Intent(DeviceDoorControlActivity.this, TCPBindService.class);
		// BIND_AUTO_CREATE creates the service if needed; doorbindserviceconn receives the
		// instance later.
		bindService(intent, doorbindserviceconn, Context.BIND_AUTO_CREATE);
	}
	
	private void initWansViewService(){
		Intent intent = new Intent(DeviceDoorControlActivity.this, WansViewService.class);
		bindService(intent, wansviewserviceconnection, Context.BIND_AUTO_CREATE);
	}
	
	private void initWansViewNeyeService() {
		Intent intent = new Intent(DeviceDoorControlActivity.this, WansViewNeyeService.class);
		bindService(intent, wansviewneyeserviceconnection, Context.BIND_AUTO_CREATE);
	}
	
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("udp_monitor_receive_control_status");
		intentFilter.addAction("udp_monitor_receive_setting_status");
		intentFilter.addAction("udp_monitor_receive_scan_information");
		intentFilter.addAction("check_network_status_change");
		// Unregistered in onDestroy.
		registerReceiver(monitorReceiveBroadcastReceiver, intentFilter);
	}
	
	private void refreshDeviceName() {
		// Uses the name loaded by getLocalDatabase, upper-cased as in initView.
		titletxt.setText(devicetitle.toUpperCase());
	}
	
	private void refreshFirmwareVersion() {
		MainDefine.DEBUG_PRINTLN("->door refresh firmware version.");
		// Rechecks the stored version after settings return and shows or hides the mark.
		if (checkFirmwareVersion()) newlabel.setVisibility(View.VISIBLE);
		else newlabel.setVisibility(View.GONE);
	}
	
	private void refreshDeviceStatus(){
		// Statuses 0 and 1 draw a fixed end image, 3, 4, 10, 11, 16 and 17 start the ticker, 2, 5,
		// 8, 9, 14 and 15 draw the stopped position, 6 and 7 set the left leaf and 12 and 13 the
		// right; any other value changes no door image.
		switch(devicestatus){ 
		case 0:
			if (deviceproject == 1
					|| deviceproject == 7
					|| deviceproject == 5
					|| deviceproject == 6) {
				// Status 0 shows the _100 image for projects 1, 5, 6, 7 and 4 and the _1 leaf
				// images for 8; status 1 shows the other end of each set.
				statusimage.setImageResource(R.drawable.device_pic_rollershutter_100);
			} else if (deviceproject == 4) {
				statusimage.setImageResource(R.drawable.device_pic_sliding_door_100);
			} else if (deviceproject == 8) {
				// Recording both leaves as not open makes the next leaf tap send 513.
				isLeftOpen = false;
				ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
				isRightOpen = false;
				ivDoorRight.setImageResource(R.drawable.device_door_right_1);
			}
			break;
		case 1:
			if (deviceproject == 1
					|| deviceproject == 7
					|| deviceproject == 5
					|| deviceproject == 6) {
				statusimage.setImageResource(R.drawable.device_pic_rollershutter_0);
			} else if (deviceproject == 4) {
				statusimage.setImageResource(R.drawable.device_pic_sliding_door_0);
			} else if (deviceproject == 8) {
				isLeftOpen = true;
				ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
				isRightOpen = true;
				ivDoorRight.setImageResource(R.drawable.device_door_right_11);
			}
			break;
		case 2:
			stopShowLocation();
			break;
		case 3:
			startDoorAction();
			break;
		case 4:
			startDoorAction();
			break;
		case 5:
			stopShowLocation();
			break;
		case 6:
			// Statuses 6, 7, 12 and 13 touch only the leaf views, which the project 8 layout
			// provides.
			isLeftOpen = true;
			ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
			break;
		case 7:
			isLeftOpen = false;
			ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
			break;
		case 8:
			stopShowLocation();
			break;
		case 9:
			stopShowLocation();
			break;
		case 10:
			startDoorAction();
			break;
		case 11:
			startDoorAction();
			break;
		case 12:
			isRightOpen = true;
			ivDoorRight.setImageResource(R.drawable.device_door_right_11);
			break;
		case 13:
			isRightOpen = false;
			ivDoorRight.setImageResource(R.drawable.device_door_right_1);
			break;
		case 14:
			stopShowLocation();
			break;
		case 15:
			stopShowLocation();
			break;
		case 16:
			startDoorAction();
			break;
		case 17:
			startDoorAction();
			break;
		}
		
		// The cast keeps the low eight bits as a signed value, so a stored 186 reads as -70 and
		// falls in level 3; -63 and up is level 4, -74 to -64 level 3, -85 to -75 level 2, below
		// -85 level 1.
		if ((byte) devicerssi >= -63) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
		} else if ((byte) devicerssi >= -74
				&& (byte) devicerssi < -63) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
		} else if ((byte) devicerssi >= -85
				&& (byte) devicerssi < -74) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
		} else if ((byte) devicerssi < -85) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
		}
	}
	
	private void refreshDeviceLock(){
		// Projects 1, 5, 6 and 7 use devicelock alone; project 4 applies devicelock only when
		// devicekeylock is 1; project 8 and lock values other than 0 or 1 leave the buttons as
		// they are.
		if (deviceproject == 1
				|| deviceproject == 7
				|| deviceproject == 5
				|| deviceproject == 6) {
			if (devicelock == 0) {
				openbtn.setEnabled(true);
				stopbtn.setEnabled(true);
				closebtn.setEnabled(true);
			} else if (devicelock == 1) {
				openbtn.setEnabled(false);
				stopbtn.setEnabled(false);
				closebtn.setEnabled(false);
			}
		} else if (deviceproject == 4) {
			if (devicekeylock == 1) {
				if (devicelock == 0) {
					openbtn.setEnabled(true);
					stopbtn.setEnabled(true);
					closebtn.setEnabled(true);
				} else if (devicelock == 1) {
					openbtn.setEnabled(false);
					stopbtn.setEnabled(false);
					closebtn.setEnabled(false);
				}

				unlockbtn.setEnabled(true);
				lockbtn.setEnabled(true);
			} else if (devicekeylock == 0) {
				openbtn.setEnabled(true);
				stopbtn.setEnabled(true);
				closebtn.setEnabled(true);

				unlockbtn.setEnabled(false);
				lockbtn.setEnabled(false);
			}
		}
	}
	
	private void refreshStatusLayout(){
		// An empty linked camera MAC shows the door picture; any other value shows the camera area
		// and tries to start playback.
		if (devicerelatedipc.equals("")) {
			ipclayout.setVisibility(View.GONE);
			imagelayout.setVisibility(View.VISIBLE);
		} else {
			ipclayout.setVisibility(View.VISIBLE);
			imagelayout.setVisibility(View.GONE);
			
			startIPCameraPlayer();
		}
	}
	
	private void startIPCameraPlayer(){
		// Does nothing until wansviewservice is connected, in which case the connection callback
		// starts playback itself; only the first camera service is handled here.
		if (!devicerelatedipc.equals("")) {
			if (wansviewservice != null) {
				if (playingipcmac != null) {
					if (!playingipcmac.equals(devicerelatedipc)) {
						wansviewservice.stopIPCPlayer(playingipcmac);
					}
				}
				wansviewservice.startIPCamera(devicerelatedipc, ipcview);
				playingipcmac = devicerelatedipc;
			}
		}
	}
	
	private void startDoorAction() {
		// The flag is set before the null check, so a call while a ticker runs keeps that ticker
		// instead of starting a second one.
		changetimeflag = true;
		if (statuschangethread == null) {
			statuschangethread = new WaitDoorStatusChangeThread();
			statuschangethread.start();
		}
	}
	
	/**
	 * Drops the reference so the next startDoorAction creates a new thread. The old thread exits
	 * after its current 1 s sleep, as it is no longer the current thread.
	 */
	private void stopDoorAction(){
		changetimeflag = false;
		statuschangethread = null;
	}
	
	private boolean checkFirmwareVersion(){
		mdatabase.open();
		String version = "";
		// The version column is chosen by device type 2 and the project; every other pair, project
		// 8 included, returns false at once.
		if (devicetype == 2
				&& deviceproject == 1) {
			version = "yet866_version";
		} else if (devicetype == 2
				&& deviceproject == 7) {
			version = "yet866_3_version";
		} else if (devicetype == 2
				&& deviceproject == 5) {
			version = "yet845_version";
		} else if (devicetype == 2
				&& deviceproject == 6) {
			version = "yet863_version";
		} else if (devicetype == 2
				&& deviceproject == 4) {
			version = "yet868_version";
		} else {
			// The database is closed on this early return too, balancing the open above.
			mdatabase.close();
			return false;
		}
		String accountname = sysManager.getSharedCurrentAccount();
		// Reads the version stored for the current account and returns true only if it exceeds
		// deviceversioncode; e.g. stored 12 against device 11 gives true, 11 against 11 gives
		// false.
		Cursor c = mdatabase.queryData("device_version_table", version, "user_account", accountname);
		boolean isnew = false;
		if (c != null && c.moveToFirst()) {
			int ver = c.getInt(c.getColumnIndex(version));
			if (ver > deviceversioncode) {
				isnew = true;
			}
		}
		
		mdatabase.close();
		return isnew;
	}
	
	private void startPopUpWindow() {
		// A freshly inflated copy of the control layout serves as the anchor view for
		// showAtLocation.
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_device_door_control, null);
		showPopUpWindow(parent);
	}
	
	private void showPopUpWindow(View parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_device_edit_popwindow, null);
		// Full-screen and focusable, so it takes touches and keys while shown.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets touches reach the popup's own views.
				return false;
			}
		});
		// A background is set alongside setOutsideTouchable so touches outside the popup can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources()));
		popupWindow.setOutsideTouchable(true);
		
		// The empty area around the menu items dismisses the popup.
		LinearLayout space = (LinearLayout) view.findViewById(R.id.device_edit_pop_space);
		space.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		RelativeLayout basicsetting = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting);
		basicsetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Account type 0 opens basic settings with request 115; type 1 gets a warning
				// dialog; any other type does nothing.
				if (sysManager.getSharedAccountType() == 0) {
					Intent intent = new Intent();
					intent.setClass(DeviceDoorControlActivity.this, DeviceBasicSettingActivity.class);
					intent.putExtra("device_mac", devicemac);
					intent.putExtra("device_type", devicetype);
					intent.putExtra("device_project", deviceproject);
					startActivityForResult(intent, 115);
				} else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog dialog = new CustomDialog(DeviceDoorControlActivity.this);
					dialog.setTitle(R.string.custom_dialog_warn_title_text);
					dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					dialog.setOnOKButtonListener(
							R.string.custom_dialog_ok_btn_text,
							new OnOKCustomDialogListener() {

								@Override
								public void onClick(CustomDialog dialog) {
									dialog.dismiss();
									popupWindow.dismiss();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
		RelativeLayout checknew = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
		if (checknew != null) {
			// Same stored-version check as the mark in the title bar.
			if (checkFirmwareVersion()) checknew.setVisibility(View.VISIBLE);
			else checknew.setVisibility(View.GONE);
		}
		RelativeLayout advancedsetting = (RelativeLayout)view.findViewById(R.id.device_edit_pop_advanced_setting);
		// Project 6 shows advanced settings greyed out and attaches no click handler to it.
		if (deviceproject == 6) {
			advancedsetting.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
			TextView tvadvancetxt = (TextView) view.findViewById(R.id.device_edit_pop_advanced_setting_txt);
			tvadvancetxt.setTextColor(getResources().getColor(R.color.base_text_disable));
		} else advancedsetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sysManager.getSharedAccountType() == 0) {
					Intent intent = new Intent();
					intent.setClass(DeviceDoorControlActivity.this, DeviceDoorAdvancedNewActivity.class);
					intent.putExtra("device_mac", devicemac);
					intent.putExtra("device_type", devicetype);
					// Request 117 makes onActivityResult reload status and lock on return.
					startActivityForResult(intent, 117);
				} else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog dialog = new CustomDialog(DeviceDoorControlActivity.this);
					dialog.setTitle(R.string.custom_dialog_warn_title_text);
					dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					dialog.setOnOKButtonListener(
							R.string.custom_dialog_ok_btn_text,
							new OnOKCustomDialogListener() {

								@Override
								public void onClick(CustomDialog dialog) {
									dialog.dismiss();
									popupWindow.dismiss();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
		
		RelativeLayout deviceinfo = (RelativeLayout) view.findViewById(R.id.device_edit_pop_device_information);
		deviceinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceDoorControlActivity.this, DeviceInformationActivity.class);
				intent.putExtra("device_mac", devicemac);
				intent.putExtra("device_type", devicetype);
				intent.putExtra("device_project", deviceproject);
				// Request 116 only dismisses the popup on return; information is open to every
				// account type.
				startActivityForResult(intent, 116);
			}
		});
		
		RelativeLayout deletesetting = (RelativeLayout) view.findViewById(R.id.device_edit_pop_delete_device);
		deletesetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only account type 0 may delete; type 1 gets a warning dialog.
				if (sysManager.getSharedAccountType() == 0) {
					deleteDoorDevice();
				} else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog dialog = new CustomDialog(DeviceDoorControlActivity.this);
					dialog.setTitle(R.string.custom_dialog_warn_title_text);
					dialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
					dialog.setOnOKButtonListener(
							R.string.custom_dialog_ok_btn_text,
							new OnOKCustomDialogListener() {

								@Override
								public void onClick(CustomDialog dialog) {
									dialog.dismiss();
									popupWindow.dismiss();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
		
		// Shown centred over the anchor view.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	private void stopShowLocation() {
		// Draws the stopped position as a percentage of travel in 10-point steps. Example: current
		// 37 of total 50 gives 3700 / 50 = 74, which falls in 65 to 74 and shows the _70 image; 95
		// or more shows _100 and under 5 shows _0. A total of 0 or less draws nothing and avoids
		// dividing by zero.
		if (deviceproject == 1
				|| deviceproject == 7
				|| deviceproject == 5
				|| deviceproject == 6) {
			if (devicetotaljourney > 0) {
				int j = (devicecurrentjourney * 100) / devicetotaljourney;
				if (j >= 95) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_100);
				} else if (j >= 85 && j < 95) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_90);
				} else if (j >= 75 && j < 85) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_80);
				} else if (j >= 65 && j < 75) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_70);
				} else if (j >= 55 && j < 65) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_60);
				} else if (j >= 45 && j < 55) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_50);
				} else if (j >= 35 && j < 45) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_40);
				} else if (j >= 25 && j < 35) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_30);
				} else if (j >= 15 && j < 25) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_20);
				} else if (j >= 5 && j < 15) {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_10);
				} else {
					statusimage.setImageResource(R.drawable.device_pic_rollershutter_0);
				}
			}
		} else if (deviceproject == 4) {
			if (devicetotaljourney > 0) {
				int j = (devicecurrentjourney * 100) / devicetotaljourney;
				if (j >= 95) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_100);
				} else if (j >= 85 && j < 95) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_90);
				} else if (j >= 75 && j < 85) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_80);
				} else if (j >= 65 && j < 75) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_70);
				} else if (j >= 55 && j < 65) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_60);
				} else if (j >= 45 && j < 55) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_50);
				} else if (j >= 35 && j < 45) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_40);
				} else if (j >= 25 && j < 35) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_30);
				} else if (j >= 15 && j < 25) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_20);
				} else if (j >= 5 && j < 15) {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_10);
				} else {
					statusimage.setImageResource(R.drawable.device_pic_sliding_door_0);
				}
			}
		} else if (deviceproject == 8) {
			if (devicetotaljourney > 0) {
				int j = (devicecurrentjourney * 100) / devicetotaljourney;
				if (j >= 95) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
				} else if (j >= 85 && j < 95) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_10);
				} else if (j >= 75 && j < 85) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_9);
				} else if (j >= 65 && j < 75) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_8);
				} else if (j >= 55 && j < 65) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_7);
				} else if (j >= 45 && j < 55) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_6);
				} else if (j >= 35 && j < 45) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_5);
				} else if (j >= 25 && j < 35) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_4);
				} else if (j >= 15 && j < 25) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_3);
				} else if (j >= 5 && j < 15) {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_2);
				} else {
					ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
				}
			}
			if (devicetotaljourney2 > 0) {
				int j = (devicecurrentjourney2 * 100) / devicetotaljourney2;
				if (j >= 95) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_11);
				} else if (j >= 85 && j < 95) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_10);
				} else if (j >= 75 && j < 85) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_9);
				} else if (j >= 65 && j < 75) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_8);
				} else if (j >= 55 && j < 65) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_7);
				} else if (j >= 45 && j < 55) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_6);
				} else if (j >= 35 && j < 45) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_5);
				} else if (j >= 25 && j < 35) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_4);
				} else if (j >= 15 && j < 25) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_3);
				} else if (j >= 5 && j < 15) {
					ivDoorRight.setImageResource(R.drawable.device_door_right_2);
				} else {
					ivDoorRight.setImageResource(R.drawable.device_door_right_1);
				}
			}
		}
	}
	
	private void deleteDoorDevice() {
		// Asks for confirmation with the device name; OK starts the HTTP delete, which continues
		// in deletedevicelistener.
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		dialog.setMessage(getResources().getString(
				R.string.device_list_dialog_delete_device)
				+ devicetitle
				+ getResources().getString(
						R.string.device_list_dialog_delete_device_continue));
		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
				new OnOKCustomDialogListener() {

					@Override
					public void onClick(CustomDialog dialog) {
						// Only the dialog closes here; the popup stays until the device list
						// reload finishes the screen.
						dialog.dismiss();
						HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(
								DeviceDoorControlActivity.this, devicemac);
						httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
						httpdeletedevice.startHTTPDeleteDevice();
					}
				});
		dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,
				new OnCancelCustomDialogListener() {

						@Override
						public void onClick(CustomDialog dialog) {
							// Cancel closes both the dialog and the popup.
							dialog.dismiss();
							popupWindow.dismiss();
						}
					});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
		
		@Override
		public void SendRemoteCommand() {
			onoffrefreshflag = true;
		}
		
		@Override
		public void SendCommandTimeout() {
			// A command timeout only posts message 16 to the handler.
			Message message = Message.obtain(doorcontrolhandler);
			message.what = 16;
			message.sendToTarget();
		}
		
		@Override
		public void SendCommandSuccess(UDPPackageParse pkg) {
			receiveflag = true;
		}
	};
	
	private TCPServiceListener sendremotecontrollistener = new TCPServiceListener() {
		
		@Override
		public void TCPReceiveTimeout() {
			
		}
		
		@Override
		public void TCPReceiveData(TCPPackageParse pkg) {
			// Only command 6 replies are handled. A one-byte reply prompts an HTTP fetch unless a
			// full status was just stored; longer replies go to rcvdatamanager, and when that
			// stores them the screen is redrawn and the next HTTP poll skipped.
			if (pkg.getCommand() == 6) {
				receiveflag = true;
				if (pkg.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
					if (!skiphttprefreshflag) {
						HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(
								DeviceDoorControlActivity.this, devicemac);
						httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
						httpgetdevicedata.startHTTPGetDeviceData();
					}
				} else {
					// The skip flag is set only when storing succeeds, so a failed store still
					// lets the next remote poll fetch.
					if (rcvdatamanager.updateAllStatusToDatabase(null, pkg.getUDPPackageData())) {
						skiphttprefreshflag = true;
						getLocalDatabase();
						refreshDeviceStatus();
						refreshDeviceLock();
					}
				}
			}
		}
	};
	
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
		
		@Override
		public void onHttpGetDeviceDataSuccess() {
			// Posts message 18 so the database reload and view updates run on the main thread,
			// whatever thread the HTTP callback arrives on; a failure does nothing and the next
			// poll tries again.
			Message message = Message.obtain(doorcontrolhandler);
			message.what = 18;
			message.sendToTarget();
		}
		
		@Override
		public void onHttpGetDeviceDataFailed() {
			
		}
	};
	
	private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {
		
		@Override
		public void onHttpDeleteDeviceFinish() {
			// After the server delete, sends command 256 to the device with three retries, then
			// refetches the full device list for the connected network type.
			sendcommand.startSendControlCommand(256, DEVICE_CONTROL_RESEND_TIMES);
			
			HTTPGetAllDevices httpgetdevices = new HTTPGetAllDevices(DeviceDoorControlActivity.this);
			httpgetdevices.setHTTPGetAllDevicesListener(getalldevicelistener);
			httpgetdevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceDoorControlActivity.this));
		}
	};
	
	private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {
		
		@Override
		public void onHttpGetAllDevicesSuccess(
				ArrayList<HashMap<String, Object>> arraylist) {
			// A device list or an empty list both close the popup and the screen; a failed fetch
			// leaves both open.
			if (popupWindow != null) popupWindow.dismiss();
			finish();
		}
		
		@Override
		public void onHttpGetAllDevicesNoDevice() {
			if (popupWindow != null) popupWindow.dismiss();
			finish();
		}
		
		@Override
		public void onHttpGetAllDevicesFailed() {
			
		}
	};
	
	private boolean updateStatusToDatabase(UDPPackageParse pkg) {
		// Returns false at once for a null package, before any database access.
		if (pkg == null) {
			MainDefine.DEBUG_PRINTLN("->In DeviceDoorControlActivity "
					+ "UDPPackageParse pkg is null");
			return false;
		}

		pkg.getDeviceType();
		byte[] mac = pkg.getSourceMac();
		byte[] data = pkg.getPackageData();
		
		// The six source MAC bytes, each converted by byteToStrHex and joined with colons, form
		// the key for the update.
		String macaddress = DataManager.byteToStrHex(mac[0]) + ":"
				+ DataManager.byteToStrHex(mac[1]) + ":"
				+ DataManager.byteToStrHex(mac[2]) + ":"
				+ DataManager.byteToStrHex(mac[3]) + ":"
				+ DataManager.byteToStrHex(mac[4]) + ":"
				+ DataManager.byteToStrHex(mac[5]);

		boolean updateflag = false;

		mdatabase.open();
		// The update is attempted only when the table has at least one row, and then true is
		// returned even if no row matches the MAC.
		Cursor c = mdatabase.queryData("door_control_device");
		if (c != null && c.moveToFirst()) {
			ContentValues values = new ContentValues();
			// Status, current travel and lock come from bytes 2, 3 and 4 of the package data.
			values.put("status", data[2]);
			values.put("current_journey", data[3]);
			values.put("lock", data[4]);
			mdatabase.updateData("door_control_device", values,
					"mac", macaddress);

			updateflag = true;
		}
		mdatabase.close();

		return updateflag;
	}
	
	/**
	 * Animation ticker that posts message 17 to the handler about once a second; the handler draws
	 * the frame and moves the counter.
	 */
	public class WaitDoorStatusChangeThread extends Thread{

		@Override
		public void run() {
			super.run();
			// The loop ends at the first check after stopDoorAction, or after a newer thread has
			// replaced this one, so no tick follows a stop.
			while (changetimeflag && statuschangethread == this) {
				try {
					// The message goes out before the sleep, so the first frame appears right
					// after start.
					Message message = Message.obtain(doorcontrolhandler);
					message.what = 17;
					message.sendToTarget();
					
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);
		// Every request code dismisses the popup. Basic settings may change the name, firmware
		// version or linked camera, so the row and camera type are reloaded and the camera service
		// rebound.
		if (requestcode == 115) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			} 
			
			getLocalDatabase();
			// Must run before initIpcService so the service choice uses the newly linked camera.
			initIpcType();
			refreshDeviceName();
			refreshFirmwareVersion();
			refreshStatusLayout();
			initIpcService();
		} else if (requestcode == 117) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			} 
			
			getLocalDatabase();
			refreshDeviceStatus();
			refreshDeviceLock();
		} else if (requestcode == 116) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Created on the main thread, so both message kinds run there and may update views.
	 */
	public final class DeviceDoorControlHandler extends Handler{
		
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);
			switch(message.what){
			// Posted once a second by WaitDoorStatusChangeThread while the ticker runs.
			case 17:
				// Step the door animation one frame forward or backward
				if (deviceproject == 1
						|| deviceproject == 7
						|| deviceproject == 5
						|| deviceproject == 6) {
					// The frame is imagechange mod 11; status 4 counts up and status 3 counts
					// down. imagechange starts at 32769, which is 11 × 2979, so the first frame is
					// 0 and shows the _100 image; counting down gives 32768 mod 11 = 10, the _0
					// image, then 9 and so on. Other statuses draw nothing and leave the counter.
					if (devicestatus == 4) {
						if (imagechange % 11 == 0) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_100);
						} else if (imagechange % 11 == 1) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_90);
						} else if (imagechange % 11 == 2) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_80);
						} else if (imagechange % 11 == 3) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_70);
						} else if (imagechange % 11 == 4) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_60);
						} else if (imagechange % 11 == 5) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_50);
						} else if (imagechange % 11 == 6) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_40);
						} else if (imagechange % 11 == 7) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_30);
						} else if (imagechange % 11 == 8) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_20);
						} else if (imagechange % 11 == 9) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_10);
						} else if (imagechange % 11 == 10) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_0);
						}
						// One counter serves both directions, so a change of direction continues
						// from the current frame instead of restarting.
						imagechange++;
					} else if (devicestatus == 3) {
						if (imagechange % 11 == 0) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_100);
						} else if (imagechange % 11 == 1) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_90);
						} else if (imagechange % 11 == 2) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_80);
						} else if (imagechange % 11 == 3) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_70);
						} else if (imagechange % 11 == 4) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_60);
						} else if (imagechange % 11 == 5) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_50);
						} else if (imagechange % 11 == 6) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_40);
						} else if (imagechange % 11 == 7) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_30);
						} else if (imagechange % 11 == 8) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_20);
						} else if (imagechange % 11 == 9) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_10);
						} else if (imagechange % 11 == 10) {
							statusimage.setImageResource(R.drawable.device_pic_rollershutter_0);
						}
						imagechange--;
					}
				} else if (deviceproject == 4) {
					// Same frame mapping as above, with the sliding-door images.
					if (devicestatus == 4) {
						if (imagechange % 11 == 0) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_100);
						} else if (imagechange % 11 == 1) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_90);
						} else if (imagechange % 11 == 2) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_80);
						} else if (imagechange % 11 == 3) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_70);
						} else if (imagechange % 11 == 4) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_60);
						} else if (imagechange % 11 == 5) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_50);
						} else if (imagechange % 11 == 6) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_40);
						} else if (imagechange % 11 == 7) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_30);
						} else if (imagechange % 11 == 8) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_20);
						} else if (imagechange % 11 == 9) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_10);
						} else if (imagechange % 11 == 10) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_0);
						}
						imagechange++;
					} else if (devicestatus == 3) {
						if (imagechange % 11 == 0) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_100);
						} else if (imagechange % 11 == 1) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_90);
						} else if (imagechange % 11 == 2) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_80);
						} else if (imagechange % 11 == 3) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_70);
						} else if (imagechange % 11 == 4) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_60);
						} else if (imagechange % 11 == 5) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_50);
						} else if (imagechange % 11 == 6) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_40);
						} else if (imagechange % 11 == 7) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_30);
						} else if (imagechange % 11 == 8) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_20);
						} else if (imagechange % 11 == 9) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_10);
						} else if (imagechange % 11 == 10) {
							statusimage.setImageResource(R.drawable.device_pic_sliding_door_0);
						}
						imagechange--;
					}
				} else if (deviceproject == 8) {
					// Project 8: statuses 4 and 3 move both leaves together, with frame 0 the _1
					// images and frame 10 the _11 images; 10 and 11 move only the left leaf, 16
					// and 17 only the right.
					if (devicestatus == 4) {
						if (imagechange % 11 == 0) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
							ivDoorRight.setImageResource(R.drawable.device_door_right_1);
						} else if (imagechange % 11 == 1) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_2);
							ivDoorRight.setImageResource(R.drawable.device_door_right_2);
						} else if (imagechange % 11 == 2) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_3);
							ivDoorRight.setImageResource(R.drawable.device_door_right_3);
						} else if (imagechange % 11 == 3) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_4);
							ivDoorRight.setImageResource(R.drawable.device_door_right_4);
						} else if (imagechange % 11 == 4) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_5);
							ivDoorRight.setImageResource(R.drawable.device_door_right_5);
						} else if (imagechange % 11 == 5) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_6);
							ivDoorRight.setImageResource(R.drawable.device_door_right_6);
						} else if (imagechange % 11 == 6) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_7);
							ivDoorRight.setImageResource(R.drawable.device_door_right_7);
						} else if (imagechange % 11 == 7) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_8);
							ivDoorRight.setImageResource(R.drawable.device_door_right_8);
						} else if (imagechange % 11 == 8) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_9);
							ivDoorRight.setImageResource(R.drawable.device_door_right_9);
						} else if (imagechange % 11 == 9) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_10);
							ivDoorRight.setImageResource(R.drawable.device_door_right_10);
						} else if (imagechange % 11 == 10) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
							ivDoorRight.setImageResource(R.drawable.device_door_right_11);
						}
						imagechange++;
					} else if (devicestatus == 3) {
						if (imagechange % 11 == 0) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
							ivDoorRight.setImageResource(R.drawable.device_door_right_1);
						} else if (imagechange % 11 == 1) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_2);
							ivDoorRight.setImageResource(R.drawable.device_door_right_2);
						} else if (imagechange % 11 == 2) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_3);
							ivDoorRight.setImageResource(R.drawable.device_door_right_3);
						} else if (imagechange % 11 == 3) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_4);
							ivDoorRight.setImageResource(R.drawable.device_door_right_4);
						} else if (imagechange % 11 == 4) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_5);
							ivDoorRight.setImageResource(R.drawable.device_door_right_5);
						} else if (imagechange % 11 == 5) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_6);
							ivDoorRight.setImageResource(R.drawable.device_door_right_6);
						} else if (imagechange % 11 == 6) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_7);
							ivDoorRight.setImageResource(R.drawable.device_door_right_7);
						} else if (imagechange % 11 == 7) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_8);
							ivDoorRight.setImageResource(R.drawable.device_door_right_8);
						} else if (imagechange % 11 == 8) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_9);
							ivDoorRight.setImageResource(R.drawable.device_door_right_9);
						} else if (imagechange % 11 == 9) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_10);
							ivDoorRight.setImageResource(R.drawable.device_door_right_10);
						} else if (imagechange % 11 == 10) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
							ivDoorRight.setImageResource(R.drawable.device_door_right_11);
						}
						imagechange--;
					} else if (devicestatus == 10) {
						if (imagechange % 11 == 0) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
						} else if (imagechange % 11 == 1) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_2);
						} else if (imagechange % 11 == 2) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_3);
						} else if (imagechange % 11 == 3) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_4);
						} else if (imagechange % 11 == 4) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_5);
						} else if (imagechange % 11 == 5) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_6);
						} else if (imagechange % 11 == 6) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_7);
						} else if (imagechange % 11 == 7) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_8);
						} else if (imagechange % 11 == 8) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_9);
						} else if (imagechange % 11 == 9) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_10);
						} else if (imagechange % 11 == 10) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
						}
						imagechange++;
					} else if (devicestatus == 11) {
						if (imagechange % 11 == 0) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_1);
						} else if (imagechange % 11 == 1) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_2);
						} else if (imagechange % 11 == 2) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_3);
						} else if (imagechange % 11 == 3) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_4);
						} else if (imagechange % 11 == 4) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_5);
						} else if (imagechange % 11 == 5) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_6);
						} else if (imagechange % 11 == 6) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_7);
						} else if (imagechange % 11 == 7) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_8);
						} else if (imagechange % 11 == 8) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_9);
						} else if (imagechange % 11 == 9) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_10);
						} else if (imagechange % 11 == 10) {
							ivDoorLeft.setImageResource(R.drawable.device_door_left_11);
						}
						imagechange--;
					} else if (devicestatus == 16) {
						if (imagechange % 11 == 0) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_1);
						} else if (imagechange % 11 == 1) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_2);
						} else if (imagechange % 11 == 2) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_3);
						} else if (imagechange % 11 == 3) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_4);
						} else if (imagechange % 11 == 4) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_5);
						} else if (imagechange % 11 == 5) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_6);
						} else if (imagechange % 11 == 6) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_7);
						} else if (imagechange % 11 == 7) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_8);
						} else if (imagechange % 11 == 8) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_9);
						} else if (imagechange % 11 == 9) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_10);
						} else if (imagechange % 11 == 10) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_11);
						}
						imagechange++;
					} else if (devicestatus == 17) {
						if (imagechange % 11 == 0) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_1);
						} else if (imagechange % 11 == 1) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_2);
						} else if (imagechange % 11 == 2) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_3);
						} else if (imagechange % 11 == 3) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_4);
						} else if (imagechange % 11 == 4) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_5);
						} else if (imagechange % 11 == 5) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_6);
						} else if (imagechange % 11 == 6) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_7);
						} else if (imagechange % 11 == 7) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_8);
						} else if (imagechange % 11 == 8) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_9);
						} else if (imagechange % 11 == 9) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_10);
						} else if (imagechange % 11 == 10) {
							ivDoorRight.setImageResource(R.drawable.device_door_right_11);
						}
						imagechange--;
					}
				}
				break;
			// Posted after a successful HTTP fetch; reloads the row and redraws status and lock.
			case 18:
				getLocalDatabase();
				refreshDeviceStatus();
				refreshDeviceLock();
				break;
			}
		}
	}
}
