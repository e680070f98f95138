/*
 * Shows and drives one curtain controller, picked by the MAC in the starting Intent. onCreate
 * loads that device's row from the local database, builds the views and binds a TCP service. The
 * service's connection callback creates the SendControlCommand that the buttons, the seek bar and
 * a background polling thread use; until it exists, control input is ignored. New status comes
 * from UDP broadcasts, TCP replies and HTTP fetches, and each path ends by rereading the row and
 * redrawing the status picture and the lock state. A linked camera's type and project choose which
 * camera service is bound, and a popup menu leads to settings, information and a chained delete
 * flow.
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
import android.widget.SeekBar;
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
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.Util.NetworkDetector;

import glnk.media.AView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公共窗帘控制设备UI
 */
public class DeviceCurtainControlActivity extends BaseUI implements View.OnClickListener {
	/**
	 * TCPReceiveData compares the reply's payload length with this value. A reply of exactly this
	 * length starts an HTTP fetch instead of being parsed for status.
	 */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	
	private Database mdatabase;
	private SystemManager sysManager;	
	private ReceiveDataManager rcvdatamanager;
	
	/**
	 * Set only in the TCP connection callback, so it stays null until bindService delivers the
	 * binder.
	 */
	private TCPBindService curtainbindservice;
	/**
	 * MAC of the camera whose stream was last started. The connection callbacks and
	 * startIPCameraPlayer use it to stop a different camera before starting the linked one.
	 */
	private String playingipcmac;
	/**
	 * True between onResume and onPause. The polling thread reads it and sends refresh requests
	 * only while the screen is in front.
	 */
	private boolean isactive;
	
	
 	private RelativeLayout editbtnlayout;
	
 	private TextView titletext;
	private ImageView rssiimage;
	private RelativeLayout ipclayout;
	private LinearLayout imagelayout;
	private ImageView statusimage;
	private SeekBar percentagebar;
	private Button openbtn;
	private Button stopbtn;
	private Button closebtn;
	private Button lockbtn;
	private Button unlockbtn;

	private DeviceCurtainControlHandler curtaincontrolhandler;	
	/**
	 * Created in initView rather than taken from the layout, and later handed to
	 * WansViewNeyeService together with videoWindow.
	 */
	private AView mVideoView = null;//ipc播放的view
	private ImageButton backbtn;
	
	private SendControlCommand sendcommand;
	/**
	 * Curtain position 0..100. getLocalDatabase derives it from current and total journey, and
	 * seek bar drags overwrite it before it is sent.
	 */
	private int devicepercentage = 0;
	private boolean isfindipc = false;
	private boolean changetimeflag;
	private WaitCurtainStatusChangeThread statuschangethread;
	/**
	 * Seek bar value captured when a drag begins. It is compared with the value at release to
	 * choose which command is sent.
	 */
	private int startprogress;
	private int resendtimes = 0;//发送指令失败的次数
	/**
	 * Set by both the command listener and the TCP listener when a reply arrives.
	 */
	private boolean receiveflag = false;//收到回应包的标志
	/**
	 * Volatile because onDestroy clears it on the main thread while the polling thread reads it as
	 * its loop condition.
	 */
	private volatile boolean statusrefreshflag = false;
	private boolean onoffrefreshflag = false;//设备开关标志
	/**
	 * Set when a TCP reply already wrote the full status into the database. The polling thread's
	 * next HTTP round sees it, clears it and skips that one fetch; TCPReceiveData also skips its
	 * HTTP fetch while it is set.
	 */
	private boolean skiphttprefreshflag = false;//跳过从HTTP服务器获取设备状态数据的标志
	/**
	 * Frame counter for the moving animation. Only its remainder modulo 11 picks an image; it
	 * rises while opening and falls while closing.
	 */
	private int imagechange = 0x8001;
	
	private String ipcdid;//摄像机设备的DID
	private String ipcusername;//摄像机设备的用户名
	private String ipcpassword;//摄像机设备的密码
	private PopupWindow popupWindow = null;
	
	private ImageView newlabel;
	
	private String devicename;
	private String devicemac;
	private int devicetype;
	private int deviceproject;
	private String deviceip;
	private String devicerelatedipc;
	private int devicestatus;
	private int devicerssi;
	private int devicelock;
	private int devicecurrentjourney;//当前行程
	private int devicetotaljourney;//总行程
	private int deviceonline;
	private int deviceversioncode;
	
	private RelativeLayout videoWindow;
	
	/**
	 * When no camera row is found these defaults stay, and the pair 8 and 1 makes initIpcService
	 * bind WansViewService.
	 */
	private int ipcType = 8;//ipcam设备ID; 当与当前窗帘相关的摄像机的设备类型存在时，会得到真实的值
	private int ipcProject = 1;//ipcam项目; 当与当前窗帘相关的摄像机的项目值存在时，会得到真实的值
	
	private TouchedView ipcview;
	private WansViewService wansviewservice;
	private WansViewNeyeService wansviewneyeservice;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views. Among the calls below,
		// getIntentExtra must come first because getLocalDatabase finds the row by devicemac.
		// initDatabase fills devicerelatedipc, which initIpcType reads. initSystemManager must
		// precede initView, whose firmware check asks sysManager for the account. initView must
		// precede initIpcService, which shows or hides ipcview and videoWindow.
		setContentView(R.layout.activity_device_curtain_control);
		
		// 初始化代码顺序不能变
		getIntentExtra();
		// The handler is built here on the main thread, so messages posted from the worker threads
		// and from HTTP callbacks are handled where views may be touched.
		initHandler();
		initDatabase();
		initIpcType();
		initSystemManager();
		initReceiveDataManager();
		initView();
		initTCPService();
		initIpcService();
		initBroadcastReceiver();
		// Started last, since its loop reads deviceonline and sends through sendcommand once that
		// exists.
		initStatusRefreshThread();
	}
	
	/**
	 * Looks up the linked camera's row by its MAC and copies only type, project and DID; the other
	 * requested columns are not read. With no linked camera or no matching row, the previous
	 * values stay: initially 8, 1 and a null DID.
	 */
	private void initIpcType() {
		if (devicerelatedipc != null) {
			mdatabase.open();
			String[] ipcs = {
					"name",
					"type", 
					"project", 
					"place", 
					"ip", 
					"status", 
					"did", 
					"username", 
					"password", 
					"online", 
					"push", 
					"rssi", 
					"rssid", 
					"software_version", 
					"version_code"
			};
			Cursor cursor = mdatabase.queryData("ipcamera_control_device", ipcs, 
					"mac", devicerelatedipc);
			if (cursor.moveToFirst()) {
				ipcType = cursor.getInt(cursor.getColumnIndex("type"));
				ipcProject = cursor.getInt(cursor.getColumnIndex("project"));
				ipcdid = cursor.getString(cursor.getColumnIndex("did"));
			}
			mdatabase.close();
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop first. The TCP connection is unbound unconditionally because
		// onCreate always bound it. Each camera connection is unbound only when its callback has
		// run and set the service field.
		stopStatusRefreshThread();	
		unbindService(curtainbindserviceconn);
		if (wansviewservice != null) {
			unbindService(wansviewserviceconnection);
		}
		if (wansviewneyeservice != null) {
			wansviewneyeservice.stop();
			unbindService(wansviewneyeserviceconnection);
		}
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}
	
	@Override
	public void onPause () { 		
		super.onPause();
		// Marks the screen inactive so polling stops sending, and ends the animation thread;
		// onResume starts a new one if the curtain is still moving.
		isactive = false;			
		stopCurtainAction();
	}
	
	@Override
	public void onResume () {
		super.onResume();
		isactive = true;
		
		if (curtainbindservice != null) {
			// Re-attaches this screen's TCP listener on every resume, not only at bind time.
			// Before the first bind completes the field is null, and the connection callback
			// attaches the listener instead.
			curtainbindservice.setTCPServiceListener(sendremotecontrollistener);
		}
			
		// Status 3 and 4 are the two states that refreshDeviceStatus animates, so the animation
		// thread stopped in onPause is started again.
		if (devicestatus == 4 
			|| devicestatus == 3) {			
			startCurtainAction();
		}

	}	

	private void initIpcService(){

		// Type 8 with project 1 uses WansViewService and the TouchedView; type 8 with project 2
		// uses WansViewNeyeService and videoWindow; any other pair binds nothing. An existing
		// binding is released first, because onActivityResult runs this again after basic settings
		// change.
		if(ipcType == 8 && ipcProject == 1)	{
			//wansviewservice
			ipcview.setVisibility(View.VISIBLE);
			videoWindow.setVisibility(View.GONE);
			
			if (wansviewservice != null) {
				unbindService(wansviewserviceconnection);
			}
			initWansViewService();
		
		} else if (ipcType == 8
			&& ipcProject == 2) {
			//wansviewneyeservice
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
		// Until the TCP bind creates sendcommand, every click except back is dropped, including
		// the edit menu.
		if (sendcommand == null && v.getId() != R.id.device_curtain_control_back_btn) return;
		switch (v.getId()) {
		case R.id.device_curtain_control_back_btn:
			finish();
			break;
			
		case R.id.device_curtain_control_edit_button_layout:
			startPopUpWindow();
			break;
			
		// Each control button has its own command code: open 513, stop 514, close 512, unlock 516,
		// lock 515.
		case R.id.device_curtain_control_open_btn:
			sendcommand.startSendControlCommand(513, 3);
			break;		

		case R.id.device_curtain_control_stop_btn:
			sendcommand.startSendControlCommand(514, 3);
			break;	
			
		case R.id.device_curtain_control_close_btn:	
			sendcommand.startSendControlCommand(512, 3);
			break;
			
		case R.id.device_curtain_control_unlock_button:
			sendcommand.startSendControlCommand(516, 3);
			break;
			
		case R.id.device_curtain_control_lock_button:
			sendcommand.startSendControlCommand(515, 3);
			break;
			
		default: break;
			
		}		
	}

	/**
	 * 公共窗帘控制界面初始化
	 */
	private void initView() {
		// Each view is wired only if the layout provides it; views used later without checks are
		// assumed present.
		backbtn = (ImageButton) findViewById(R.id.device_curtain_control_back_btn);
		if (backbtn != null) {
			backbtn.setOnClickListener(this);
		}
		
		editbtnlayout = (RelativeLayout) findViewById(R.id.device_curtain_control_edit_button_layout);
		if (editbtnlayout != null) {
			editbtnlayout.setOnClickListener(this);
		}
		
		titletext = (TextView) findViewById(R.id.device_curtain_control_title);
		if (titletext != null) {
			titletext.setText(devicename.toUpperCase());
		}
		
		rssiimage = (ImageView) findViewById(R.id.device_curtain_control_rssi_image);
		
		//ipcamera image
		ipclayout = (RelativeLayout) findViewById(R.id.device_curtain_control_ipcamera_layout);
		ipcview = (TouchedView) findViewById(R.id.device_curtain_control_ipcamera_player_view);	
		videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
		

		// A plain black view built in code, so WansViewNeyeService can place it into videoWindow.
		mVideoView = new AView(this);
		mVideoView.setBackgroundColor(Color.BLACK);
		
		imagelayout = (LinearLayout) findViewById(R.id.device_curtain_control_image_layout);
		
		statusimage = (ImageView) findViewById(R.id.device_curtain_control_status_image);
		// This reads devicerelatedipc, so getLocalDatabase must have run. In onCreate no camera
		// service is bound yet, so camera playback here does nothing and the connection callback
		// starts it instead.
		refreshStatusLayout();

		percentagebar = (SeekBar) findViewById(R.id.device_curtain_control_seek_bar);
		if (percentagebar != null) {
			// The maximum of 100 matches the 0..100 range of devicepercentage.
			percentagebar.setMax(100);//设置滑块最大的值
			percentagebar.setProgress(devicepercentage);
			percentagebar.setOnSeekBarChangeListener(percentagebarchangelistener);
		}
		
		openbtn = (Button) findViewById(R.id.device_curtain_control_open_btn);
		if (openbtn != null) {
			openbtn.setOnClickListener(this);
		}	
		
		stopbtn = (Button) findViewById(R.id.device_curtain_control_stop_btn);
		if (stopbtn != null) {
			stopbtn.setOnClickListener(this);
		}
		
		closebtn = (Button) findViewById(R.id.device_curtain_control_close_btn);
		if (closebtn != null) {
			closebtn.setOnClickListener(this);
		}
		
		unlockbtn = (Button) findViewById(R.id.device_curtain_control_unlock_button);
		if (unlockbtn != null) {
			unlockbtn.setOnClickListener(this);
		}
		
		lockbtn = (Button) findViewById(R.id.device_curtain_control_lock_button);
		if (lockbtn != null) {
			lockbtn.setOnClickListener(this);
		}
		
		newlabel = (ImageView) findViewById(R.id.device_curtain_control_edit_new_label);
		if (newlabel != null) {
			// Shows the "new" badge when the version table holds a firmware code newer than the
			// device's, as decided by checkFirmwareVersion.
			if (checkFirmwareVersion()) {
				newlabel.setVisibility(View.VISIBLE);
			} else {
				newlabel.setVisibility(View.GONE);
			}
		}
		
		// Status and lock run last because they use statusimage, the seek bar and the buttons
		// found above.
		refreshDeviceStatus();
		refreshDeviceLock();
	}
	
	/**
	 * 获取外部传来的Intent内容
	 */
	private void getIntentExtra() {
		Intent intent = getIntent();
		// The stored name replaces this value when getLocalDatabase finds the row.
		devicename = intent.getStringExtra("device_name");
		devicemac = intent.getStringExtra("device_mac");
	}
	
	/**
	 * 初始化数据库
	 */
	private void initDatabase() {
		mdatabase = new Database(DeviceCurtainControlActivity.this);
		// Loads the row immediately, so every later init step sees the device fields.
		getLocalDatabase();
	}
	
	/**
	 * 从本地数据库获取窗帘设备数据
	 */
	private void getLocalDatabase() {
		// Copies the row whose mac equals devicemac into the device fields. If no row matches,
		// every field keeps its previous value.
		mdatabase.open();
		String[] colu = { "name", "type", 
				"project", "place", 
				"ip", "status", 
				"lock", "current_journey", 
				"total_journey", "online", 
				"push", "related_ipc", 
				"rssi", "version_code" };
		Cursor cursortemp = mdatabase.queryData("curtain_control_device", colu, "mac", devicemac);
		if(cursortemp.moveToFirst()) {
			devicename = cursortemp.getString(cursortemp.getColumnIndex("name"));
			devicetype = cursortemp.getInt(cursortemp.getColumnIndex("type"));
			deviceproject = cursortemp.getInt(cursortemp.getColumnIndex("project"));
			deviceip = cursortemp.getString(cursortemp.getColumnIndex("ip"));
			deviceonline = cursortemp.getInt(cursortemp.getColumnIndex("online"));
			devicerelatedipc = cursortemp.getString(cursortemp.getColumnIndex("related_ipc"));
			devicestatus = cursortemp.getInt(cursortemp.getColumnIndex("status"));
			devicerssi = cursortemp.getInt(cursortemp.getColumnIndex("rssi"));
			devicelock = cursortemp.getInt(cursortemp.getColumnIndex("lock"));
			devicecurrentjourney = cursortemp.getInt(cursortemp.getColumnIndex("current_journey"));
			devicetotaljourney = cursortemp.getInt(cursortemp.getColumnIndex("total_journey"));
			deviceversioncode = cursortemp.getInt(cursortemp.getColumnIndex("version_code"));
			if (devicetotaljourney != 0) {
				// Integer percentage of travel: a current journey of 30 out of a total of 120
				// gives 100*30/120 = 25. A total of 0 skips the division and keeps the previous
				// percentage.
				devicepercentage = 100 * devicecurrentjourney / devicetotaljourney;
			}
		}
		cursortemp.close();
		mdatabase.close();
	}

	//功能：初始化系统管理模型		
	private void initSystemManager() {
		sysManager = new SystemManager(this);
	}	
	
	//功能：初始化数据处理模型
	private void initReceiveDataManager() {
		rcvdatamanager = new ReceiveDataManager(this);
	}	

	//功能：初始化刷新界面的Handler
	private void initHandler() {
		MainDefine.DEBUG_PRINTLN( "->Curtain initHandler");
		curtaincontrolhandler = new DeviceCurtainControlHandler();
	}

	//功能：初始化控制指令发送
	private void initSendControlCommand() {
		// Needs curtainbindservice, so it is called only from the TCP connection callback. Until
		// then onClick, the seek bar and the receivers skip sending.
		sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, curtainbindservice);	
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	/**
	 * 刷新状态线程
	 */
	private void initStatusRefreshThread() {
		statusrefreshflag = true;
		// Sets the starting value of onoffrefreshflag: false only for online state 1. The
		// receivers and listeners update it later.
		if (deviceonline == 1) {
			onoffrefreshflag = false;
		} else {
			onoffrefreshflag = true;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (statusrefreshflag) {
					// Online states 1 and 3 poll every 5 seconds by sending command 1280 to the
					// device. State 2 polls every 10 seconds through HTTP.
					if (deviceonline == 1
							|| deviceonline == 3) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MainDefine.DEBUG_PRINTLN( "->Device Curtain local refresh; isactive = " + isactive);
						if (isactive) {
							sendcommand.startSendControlCommand(1280, 3);
						}
					} else if (deviceonline == 2) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A fresh TCP status reply set this flag, so one HTTP round is skipped and
						// the flag is reset.
						if (skiphttprefreshflag) {
						    MainDefine.DEBUG_PRINTLN( "-->Device Curtain skip remote refresh.");
						    skiphttprefreshflag = false;
						} else {
							MainDefine.DEBUG_PRINTLN( "->Device Curtain remote refresh; isactive = " + isactive);
							if (isactive) {			
						    	// The result arrives through getdevicedatalistener, which posts
						    	// message 24 so the handler rereads the row.
						    	HTTPGetDeviceData getdevicedata = new HTTPGetDeviceData(DeviceCurtainControlActivity.this, devicemac);
						    	getdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);				    	
						    	getdevicedata.startHTTPGetDeviceData();					
							}
						}
					}
				}
			}					
		}).start();
	}
	
	/**
	 * 停止刷新状态线程
	 */
	private void stopStatusRefreshThread() {
		// The thread sees the flag at its next loop check, after its current sleep finishes.
		statusrefreshflag = false;
	}
	
	//TCP服务相关    绑定服务
	/**
	 * 初始化一个TCP绑定服务
	 */
	private void initTCPService() {
		Intent intent = new Intent(DeviceCurtainControlActivity.this, TCPBindService.class);
		// Binding is asynchronous; the service reference and sendcommand appear only in
		// curtainbindserviceconn.
		bindService(intent, curtainbindserviceconn, BIND_AUTO_CREATE);
	}
	/**
	 * IPcam 服务相关
	 */
	private void initWansViewService() {
		Intent intent = new Intent(DeviceCurtainControlActivity.this, WansViewService.class);
		bindService(intent, wansviewserviceconnection, BIND_AUTO_CREATE);
	}
	private void initWansViewNeyeService() {
		Intent intent = new Intent(DeviceCurtainControlActivity.this, WansViewNeyeService.class);
		bindService(intent, wansviewneyeserviceconnection, BIND_AUTO_CREATE);
	}
	/**
	 * 初始化广播
	 */
	private void initBroadcastReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		// Control and setting status broadcasts trigger a full reload of the row, scan results
		// also refresh the network status, and the network-change broadcast rereads only the
		// online column.
		intentfilter.addAction("udp_monitor_receive_control_status");
		intentfilter.addAction("udp_monitor_receive_setting_status");
		intentfilter.addAction("udp_monitor_receive_scan_information");
		intentfilter.addAction("check_network_status_change");		
		registerReceiver(monitorReceiveBroadcastReceiver, intentfilter);
	}
	/**
	 * 刷新设备名称字段
	 */
	private void refreshDeviceName() {
		titletext.setText(devicename.toUpperCase());
	}
	
	/**
	 * 刷新新固件版本字段
	 */
	private void refreshFirmwareVersion() {
		MainDefine.DEBUG_PRINTLN( "->curtain refresh firmware version.");
		// Same check as in initView, rerun after basic settings return in case the stored version
		// changed.
		if (checkFirmwareVersion()) {
			newlabel.setVisibility(View.VISIBLE);
		} else {
			newlabel.setVisibility(View.GONE);
		}
	}
	/**
	 * 设备状态字段
	 */
	private void refreshDeviceStatus() {		//根据设备状态刷新界面状态
		// Chooses the picture from the status code. Status 0 shows curtains_100 and 1 shows
		// curtains_0; 2 and 5 pick a picture from the journey; 3 and 4 start the frame animation.
		// Only the non-moving states reset the seek bar, and other codes leave the picture
		// unchanged. The animation thread is not stopped here; while the status is not 3 or 4, its
		// ticks change nothing in the handler.
		switch (devicestatus) {
		case 2://停止				
			stopShowLocation();
			refreshSeekBar();
			break;
			
		case 1://关闭
			statusimage.setImageResource(R.drawable.device_pic_curtains_0);
			refreshSeekBar();
			break;
			
		case 0://开启
			statusimage.setImageResource(R.drawable.device_pic_curtains_100);
			refreshSeekBar();	
			break;	
			
		case 5://异常状态，电机无反馈信号
			stopShowLocation();
			refreshSeekBar();
			break;
			
		case 3://关闭中
			startCurtainAction();
			break;
			
		case 4://开启中
			startCurtainAction();
			break;
			
		default :
			break;
		}		
		//刷新当前设备的信号强度
		if ((byte)devicerssi >= -63) {
			// The cast keeps only the low 8 bits as a signed value, so a stored 190 reads as -66.
			// That falls in [-74, -63) and shows level 3. -63 and above shows level 4, [-85, -74)
			// level 2, and below -85 level 1.
			rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
		} else if ((byte)devicerssi >= -74
					&& (byte)devicerssi < -63) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
		} else if ((byte)devicerssi >= -85
					&& (byte)devicerssi < -74) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
		} else if ((byte)devicerssi < -85) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
		}
	}	
	/**
	 * 设备锁字段
	 */
	private void refreshDeviceLock() {
		// Lock 1 disables open, stop, close and the seek bar, and 0 enables them. The lock and
		// unlock buttons are never touched here, and other values change nothing.
		switch (devicelock) {
		case 0://解锁
			openbtn.setEnabled(true);
			stopbtn.setEnabled(true);
			closebtn.setEnabled(true);
			percentagebar.setEnabled(true);			
			break;		
				
		case 1://锁定
			openbtn.setEnabled(false);
			stopbtn.setEnabled(false);
			closebtn.setEnabled(false);
			percentagebar.setEnabled(false);			
			break;
		}	
	}
	/**
	 * 刷新滑动条长度字段
	 */
	private void refreshSeekBar() {
		// setProgress also fires onProgressChanged, which copies the value back into
		// devicepercentage.
		percentagebar.setProgress(devicepercentage);
	}
	/**
	 * 根据是否关联摄像机切换摄像机画面和窗帘图片
	 */
	private void refreshStatusLayout() {
		// An empty related_ipc means no camera, so the curtain picture is shown instead of the
		// video area. equals is called on the field, so the row must hold a non-null value.
		if (devicerelatedipc.equals("")) {
			ipclayout.setVisibility(View.GONE);
			imagelayout.setVisibility(View.VISIBLE);
		} else {
			ipclayout.setVisibility(View.VISIBLE);
			imagelayout.setVisibility(View.GONE);
			startIPCameraPlayer();
		}
	}
	
	/**
	 * 加载ipcamera摄像头
	 */
	private void startIPCameraPlayer() {
		// Does nothing until WansViewService is bound. Otherwise it stops a different camera that
		// was playing, starts the linked one and records its MAC for the next switch.
		if ( ! devicerelatedipc.equals("") && wansviewservice != null) {
			if (playingipcmac != null && ! playingipcmac.equals(devicerelatedipc)) {
				wansviewservice.stopIPCPlayer(playingipcmac);
			}
			wansviewservice.startIPCamera(devicerelatedipc, ipcview);
			playingipcmac = devicerelatedipc;
		}
	}
	
	//刷新seekbar的拖动事件
	private SeekBar.OnSeekBarChangeListener percentagebarchangelistener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only tracks the thumb; the command is sent once, on release.
			devicepercentage = progress;
		}				
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			MainDefine.DEBUG_PRINTLN( "--->In onStartTrackingTouch");
			startprogress = devicepercentage;//获取起始点的数值
		} 
		@Override 		
		public void onStopTrackingTouch(SeekBar seekBar) {
			MainDefine.DEBUG_PRINTLN( "--->In onStopTrackingTouch");
			if (sendcommand != null) {
				MainDefine.DEBUG_PRINTLN( "--->startprogress = " + startprogress + "; devicepercentage = " + devicepercentage);
				// Dragging from 60 down to 20 sends 513 with 20, and dragging from 20 up to 60
				// sends 512 with 60; an unchanged value also sends 512. Values up to 100 fit in
				// the byte argument unchanged.
				if (startprogress > devicepercentage) {
					sendcommand.startSendControlCommand(513, (byte)(devicepercentage), 3);
				} else {
					sendcommand.startSendControlCommand(512, (byte)(devicepercentage), 3);
				}
			}
		}
		
	};
	
	/**
	 * 开启中或关闭中时定时发送刷新动画的消息
	 */
	public class WaitCurtainStatusChangeThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Posts message 23 once a second, and the handler draws one animation frame per
			// message. The identity check ends this loop once stopCurtainAction or a new start has
			// replaced the reference.
			while (changetimeflag && statuschangethread == this) {
				try {
					Message msg = Message.obtain(curtaincontrolhandler);
					msg.what = 23;
					msg.sendToTarget();				
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 当处于关闭中或者开启中时启动动画刷新线程
	 */
	private void startCurtainAction() {
		// If a thread is still running, only the flag is set and no second thread starts.
		changetimeflag = true;
		// stopCurtainAction drops the reference, so a later start creates a fresh thread. The old
		// thread leaves its loop at its next check, as it is no longer the current thread.
		if (statuschangethread == null) {
			statuschangethread = new WaitCurtainStatusChangeThread();
			statuschangethread.start();
		}
	}
	
	/**
	 * 停止动画刷新线程
	 */
	private void stopCurtainAction() {
		// Clearing both the flag and the reference ends the current thread's loop at its next
		// check.
		changetimeflag = false;
		statuschangethread = null;
	}
	
	/**
	 * 检测固件版本
	 * @return 是否有新的固件版本
	 */
	private boolean checkFirmwareVersion() {
		// Returns true only when the stored latest version code for this device model and the
		// current account is greater than deviceversioncode. For example, 12 stored against 10 on
		// the device gives true, and 10 against 10 gives false.
		boolean updateflag = false;
		int newversion = 0;
		mdatabase.open();
		String tableName = "";
		// Type 4 reads the yet848_version column for project 1 or the yet858_version column for
		// project 2. Any other model has no version column and returns false without querying.
		if (devicetype == 4 && deviceproject == 1) {
			tableName = "yet848_version";
		} else if (devicetype == 4 && deviceproject == 2) {
			tableName = "yet858_version";
		} else {
			// The database was opened above, so it is closed before the early return.
			mdatabase.close();
			return false;
		}
		Cursor cursorversion = mdatabase.queryData("device_version_table", tableName, 
				"user_account", sysManager.getSharedCurrentAccount());
		if (cursorversion != null && cursorversion.moveToFirst()) {
			newversion = cursorversion.getInt(cursorversion.getColumnIndex(tableName));
			if (newversion > deviceversioncode) {
				updateflag = true;
			} else {
				updateflag = false;
			}
		}
		if (cursorversion != null) {
			cursorversion.close();
		}
		mdatabase.close();
		return updateflag;
	}
	
	private void startPopUpWindow() {
		// Inflates a new copy of this screen's layout and passes it to showPopUpWindow as the view
		// for showAtLocation.
		LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = layoutinflater.inflate(R.layout.activity_device_curtain_control, null);
		showPopUpWindow(parent);
	}
	
	private void showPopUpWindow(View view) {
		View contentview = LayoutInflater.from(DeviceCurtainControlActivity.this).inflate(R.layout.layout_device_edit_popwindow, null);
		// A full-screen, focusable popup holding the edit menu; popupWindow keeps it so dialogs
		// and results can dismiss it.
		popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		// Returning false lets every touch go on to the popup's own views.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// An empty background drawable combined with outside-touchable lets touches outside the
		// content close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		LinearLayout space= (LinearLayout) contentview.findViewById(R.id.device_edit_pop_space);
		space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				popupWindow.dismiss();
			}		
		});
		RelativeLayout basicsetting = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_basic_setting);
		basicsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				// Account type 0 may open settings, type 1 gets a refusal dialog, and any other
				// type does nothing.
				if (sysManager.getSharedAccountType() == 0) {
					Intent intent = new Intent();
					intent.setClass(DeviceCurtainControlActivity.this, DeviceBasicSettingActivity.class);
					intent.putExtra("device_mac", devicemac);
					intent.putExtra("device_type", devicetype);
					intent.putExtra("device_project", deviceproject);
					// Request 115 makes onActivityResult reload the name, firmware badge and
					// camera setup.
					startActivityForResult(intent, 115);
				} else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog dialog = new CustomDialog(DeviceCurtainControlActivity.this);
					dialog.setTitle(R.string.custom_dialog_warn_title_text);
					dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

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
		
		// Uses the same firmware check as the badge on the main screen.
		RelativeLayout versionnew = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
		if (versionnew != null) {
			if (checkFirmwareVersion()) {
				versionnew.setVisibility(View.VISIBLE);
			} else {
				versionnew.setVisibility(View.GONE);
			}
		}
		
		RelativeLayout advancedsetting = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_advanced_setting);
		advancedsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sysManager.getSharedAccountType() == 0) {
					Intent intent = new Intent();
					intent.setClass(DeviceCurtainControlActivity.this, DeviceCurtainAdvancedActivity.class);
					intent.putExtra("device_mac", devicemac);
					intent.putExtra("device_type", devicetype);
					// Request 117 makes onActivityResult reload only the status and picture.
					startActivityForResult(intent, 117);
				} else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog dialog = new CustomDialog(DeviceCurtainControlActivity.this);
					dialog.setTitle(R.string.custom_dialog_warn_title_text);
					dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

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
		
		RelativeLayout deviceinformation = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_device_information);
		deviceinformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				Intent intent = new Intent();
				intent.setClass(DeviceCurtainControlActivity.this, DeviceInformationActivity.class);
				intent.putExtra("device_mac", devicemac);
				intent.putExtra("device_type", devicetype);
				intent.putExtra("device_project", deviceproject);
				// Request 116 only dismisses the popup on return.
				startActivityForResult(intent, 116);
			}
		});
		
		RelativeLayout deletedevice = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_delete_device);
		deletedevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				if (sysManager.getSharedAccountType() == 0) {
					// Account type 0 goes to the confirm dialog; type 1 gets a refusal instead.
					deleteCurtainDevice();//删除公共窗帘控制设备		
				} else if (sysManager.getSharedAccountType() == 1) {
					CustomDialog dialog = new CustomDialog(DeviceCurtainControlActivity.this);
					dialog.setTitle(R.string.custom_dialog_warn_title_text);
					dialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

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
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);		
	}
	
	/**
	 * 根据当前行程显示停止时的窗帘位置图片
	 */
	private void stopShowLocation() {
		// Rounds the travel percentage to the nearest ten to pick a picture. For example, 30 of
		// 120 gives 25, which lies in [25, 35) and shows curtains_30. 95 and above shows
		// curtains_100, below 5 shows curtains_0, and a total of 0 or less leaves the picture
		// unchanged.
		if (devicetotaljourney > 0) {
			int percent = devicecurrentjourney * 100 / devicetotaljourney;
			if (percent >= 95) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_100);
			} else if (percent >= 85 && percent < 95) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_90);
			} else if (percent >= 75 && percent < 85) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_80);
			} else if (percent >= 65 && percent < 75) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_70);
			} else if (percent >= 55 && percent < 65) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_60);
			} else if (percent >= 45 && percent < 55) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_50);
			} else if (percent >= 35 && percent < 45) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_40);
			} else if (percent >= 25 && percent < 35) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_30);
			} else if (percent >= 15 && percent < 25) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_20);
			} else if (percent >= 5 && percent < 15) {
				statusimage.setImageResource(R.drawable.device_pic_curtains_10);
			} else {
				statusimage.setImageResource(R.drawable.device_pic_curtains_0);
			}
		}
	}
	
	/**
	 * 将UDP回应包中的状态写入数据库
	 */
	private boolean updateStatusToDatabase(UDPPackageParse pkg) {
		// Builds a MAC string by joining the six source bytes, each converted by
		// DataManager.byteToStrHex, with colons. If the curtain table has at least one row, it
		// writes payload bytes 2, 3 and 4 as status, current journey and lock for the row with
		// that MAC. Returns false for a null packet or an empty table.
		boolean result = false;
		if (pkg == null) {
			MainDefine.DEBUG_PRINTLN( "->In DeviceCurtainControlActivity UDPPackageParse pkg is null");
			return false;
		}
		pkg.getDeviceType();
		byte[] sourcemac = pkg.getSourceMac();
		byte[] packagedata = pkg.getPackageData();
		String mac = DataManager.byteToStrHex(sourcemac[0]) + ":" + DataManager.byteToStrHex(sourcemac[1]) + ":"
				+ DataManager.byteToStrHex(sourcemac[2]) + ":" + DataManager.byteToStrHex(sourcemac[3]) + ":"
				+ DataManager.byteToStrHex(sourcemac[4]) + ":" + DataManager.byteToStrHex(sourcemac[5]);
		mdatabase.open();
		Cursor cursor = mdatabase.queryData("curtain_control_device");
		if (cursor != null && cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("status", packagedata[2]);
			values.put("current_journey", packagedata[3]);
			values.put("lock", packagedata[4]);
			mdatabase.updateData("curtain_control_device", values, "mac", mac);
			result = true;
		}
		mdatabase.close();
		return result;
	}
	
	private void deleteCurtainDevice() {
		// Deletion starts only from the confirm button and then runs through listeners. The server
		// delete leads to deletedevicelistener, which sends the device command and refetches all
		// devices; getalldevicelistener then closes the screen. Cancel also closes the popup.
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		dialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device) 
				+ devicename + getResources().getString(R.string.device_list_dialog_delete_device_continue));
		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
		    	
				// 1. 从服务器删除设备
				HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(DeviceCurtainControlActivity.this, devicemac);
				httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
		    	httpdeletedevice.startHTTPDeleteDevice();
			}
		});
		
		dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
		    	popupWindow.dismiss();
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Basic settings may change the name and the linked camera. getLocalDatabase runs first
		// because initIpcType, refreshStatusLayout and initIpcService read the reloaded
		// devicerelatedipc.
		if (requestCode == 115) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			getLocalDatabase();
			initIpcType();
			refreshDeviceName();
			refreshFirmwareVersion();
			refreshStatusLayout();
			initIpcService();
		} else if (requestCode == 117) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			getLocalDatabase();
			refreshDeviceStatus();
		}	else if (requestCode == 116) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * TCP服务绑定
	 */
	private ServiceConnection curtainbindserviceconn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registers this screen's listener and builds sendcommand, which unblocks clicks,
			// drags and polling.
			TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) service;
			curtainbindservice = binder.getService();
			curtainbindservice.setTCPServiceListener(sendremotecontrollistener);
			initSendControlCommand();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	};
	
	/**
	 * wansview服务绑定
	 */
	private ServiceConnection wansviewserviceconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stops a previously played camera if it differs from the linked one, then starts the
			// linked camera when there is one.
			WansViewService.WansViewServiceBinder binder = (WansViewService.WansViewServiceBinder) service;
			wansviewservice = binder.getService();
			if (playingipcmac != null && ! playingipcmac.equals(devicerelatedipc)) {
				wansviewservice.stopIPCPlayer(playingipcmac);
			}
			if (!devicerelatedipc.equals("")) {
				wansviewservice.startIPCamera(devicerelatedipc, ipcview);
				playingipcmac = devicerelatedipc;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	};
	
	private ServiceConnection wansviewneyeserviceconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// The Neye service has no per-camera stop here: a different previous camera stops the
			// whole service before the new view is set.
			WansViewNeyeService.WansViewServiceBinder binder = (com.cydeno.thomas.Service.WansViewNeyeService.WansViewServiceBinder) service;
			wansviewneyeservice = binder.getService();
			if (playingipcmac != null && ! playingipcmac.equals(devicerelatedipc)) {
				wansviewneyeservice.stop();
			}
			
			// Passes the DID read by initIpcType, along with videoWindow and the AView built in
			// initView.
			wansviewneyeservice.setVideoView(DeviceCurtainControlActivity.this, videoWindow, mVideoView, ipcdid,false);
			playingipcmac = devicerelatedipc;
		}
		
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	};

	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals("udp_monitor_receive_control_status") 
						|| intent.getAction().equals("udp_monitor_receive_setting_status")) {
					
					// The sender has already written the new status to the database, so the row is
					// reread before redrawing.
					getLocalDatabase();
					refreshDeviceStatus();
					refreshDeviceLock();
					onoffrefreshflag = deviceonline != 1;
					MainDefine.DEBUG_PRINTLN( "->Network is change1, deviceonline = " + deviceonline);
				} else if (intent.getAction().equals("udp_monitor_receive_scan_information")) {
					
					getLocalDatabase();
					refreshDeviceStatus();
					refreshDeviceLock();
					onoffrefreshflag = deviceonline != 1;
					//刷新当前已连接设备网络状态
					if (sendcommand != null) {
						// A scan reports which devices are reachable, so the sender is asked to
						// refresh its network status.
						sendcommand.refreshNetworkStatus();
					}
					MainDefine.DEBUG_PRINTLN( "->Network is change2, deviceonline = " + deviceonline);
				} else if (intent.getAction().equals("check_network_status_change")) {
					// Only the online column is reread, since a network change alters nothing else
					// on this screen.
					mdatabase.open();
					Cursor cursor = mdatabase.queryData("curtain_control_device", 
							"online", "mac", devicemac);
					if (cursor.moveToFirst()) {
						deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
					}
					cursor.close();
					mdatabase.close();
					onoffrefreshflag = !(deviceonline == 1);
					//刷新已经连接设备网络状态
					if (sendcommand != null) {
						sendcommand.refreshNetworkStatus();

						// After the network changes, a remote heartbeat is also sent.
						sendcommand.sendRemoteHeartBeat();
					}
					MainDefine.DEBUG_PRINTLN( "->Network is change3, deviceonline = " + deviceonline);
					int networkstate = intent.getIntExtra("network_status", 0);
	        		// Toasts only when the broadcast reports state -1 with a num_ count of at
	        		// least 3; missing extras default to 0 and show nothing.
	        		if (networkstate == -1 && intent.getIntExtra("num_", 0) >= 3) {
	        			MainDefine.toastNoNetwork(DeviceCurtainControlActivity.this);
	        		}
				}
			}
		}
		
	};


    /*
     * 控制指令发送结果监听
     */
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {

		@Override
		public void SendCommandSuccess(UDPPackageParse pkg) {
			// The packet is not used; only the fact that a reply arrived is recorded.
			receiveflag = true;
		}
		
		@Override
		public void SendRemoteCommand() {
			onoffrefreshflag = true;
		}

		@Override
		public void SendCommandTimeout() {
			// The timeout is passed to the handler as message 22.
			Message msg = Message.obtain(curtaincontrolhandler);
			msg.what = 22;
			msg.sendToTarget();
		}
		
	};
	
	
	private TCPServiceListener sendremotecontrollistener = new TCPServiceListener() {

		@Override
		public void TCPReceiveData(TCPPackageParse tcppkg) {
			// Only command 6 replies are handled; all other TCP packets are ignored.
			if (tcppkg.getCommand() == 6) {
				receiveflag = true;
				//HTTP 请求
				if (tcppkg.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {//直接返回
					if (! skiphttprefreshflag) {
				    	HTTPGetDeviceData getdevicedata = new HTTPGetDeviceData(DeviceCurtainControlActivity.this, devicemac);
				    	getdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);				    	
				    	getdevicedata.startHTTPGetDeviceData();						
					}
				} else if (rcvdatamanager.updateAllStatusToDatabase(null, tcppkg.getUDPPackageData())) {
					skiphttprefreshflag = true;
					getLocalDatabase();
					refreshDeviceStatus();
					refreshDeviceLock();
				}
			}
		}

		@Override
		public void TCPReceiveTimeout() {
			
		}
	};
	
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
		@Override
		public void onHttpGetDeviceDataSuccess() {
			// The fetched data is stored before this call. Posting 24 moves the reload and redraw
			// onto the handler's main thread.
			Message msg = Message.obtain(curtaincontrolhandler);
			msg.what = 24;
			msg.sendToTarget();
		}

		@Override
		public void onHttpGetDeviceDataFailed() {
			
		}
	};
	
	private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {

		// After the server confirms the delete, sends command 256 to the device and then reloads
		// the full device list. The screen closes only when that list request succeeds or reports
		// no devices.
		@Override
		public void onHttpDeleteDeviceFinish() {
			
	    	// 2. 发送删除设备指令
	    	sendcommand.startSendControlCommand(256, 3);
	    	
	    	// 3. 重新从服务器获取所有设备
	    	HTTPGetAllDevices httpgetalldevice = new HTTPGetAllDevices(DeviceCurtainControlActivity.this);
	    	httpgetalldevice.setHTTPGetAllDevicesListener(getalldevicelistener);
	    	httpgetalldevice.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceCurtainControlActivity.this));
		}
		
	};
	
	private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {

		@Override
		public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> listarray) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// The delete has finished, so the popup is closed and the screen ends.
			finish();
		}

		@Override
		public void onHttpGetAllDevicesNoDevice() {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			finish();
		}

		// On failure nothing happens, and the screen stays open.
		@Override
		public void onHttpGetAllDevicesFailed() {
			
		}
		
	};
	
	//刷新设备状态页面
	public final class DeviceCurtainControlHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 23 draws one frame of the moving animation, and message 24 reloads the row
			// and redraws the status and lock after an HTTP fetch.
			switch (msg.what) {
			case 23://窗帘动画刷新
				// While opening, the counter rises, so frames step through curtains_100, 90, ... 0
				// and then wrap to 100. While closing, it falls and the frames run the other way.
				if (devicestatus == 4) {//开启中
					if (imagechange % 11 == 0) {	
						statusimage.setImageResource(R.drawable.device_pic_curtains_100);
					} else if (imagechange % 11 == 1) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_90);
					} else if (imagechange % 11 == 2) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_80);
					} else if (imagechange % 11 == 3) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_70);
					} else if (imagechange % 11 == 4) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_60);
					} else if (imagechange % 11 == 5) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_50);
					} else if (imagechange % 11 == 6) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_40);
					} else if (imagechange % 11 == 7) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_30);
					} else if (imagechange % 11 == 8) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_20);
					} else if (imagechange % 11 == 9) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_10);
					} else if (imagechange % 11 == 10) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_0);
					}
					// Stepping once per tick makes the next message show the following frame.
					imagechange++;
				} else if (devicestatus == 3) {//关闭中
					if (imagechange % 11 == 0) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_100);
					} else if (imagechange % 11 == 1) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_90);
					} else if (imagechange % 11 == 2) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_80);
					} else if (imagechange % 11 == 3) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_70);
					} else if (imagechange % 11  == 4) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_60);
					} else if (imagechange % 11 == 5) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_50);
					} else if (imagechange % 11 == 6) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_40);
					} else if (imagechange % 11 == 7) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_30);
					} else if (imagechange % 11 == 8) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_20);
					} else if (imagechange % 11 == 9) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_10);
					} else if (imagechange % 11 == 10) {
						statusimage.setImageResource(R.drawable.device_pic_curtains_0);
					}
					// Falling instead of rising reverses the order of frames for the closing
					// state.
					imagechange--;
				}
				break;
			case 24://设备数据更新完成
				// Same reload-and-redraw sequence the broadcast receiver uses, run here because an
				// HTTP fetch has just updated the database.
				getLocalDatabase();
				refreshDeviceStatus();
				refreshDeviceLock();
				break;
			default:break;
			}
		}
	}

}
