/*
 * Shows and drives a multi-switch device identified by the MAC passed in the launching intent: its
 * row in the local switch_control_device table supplies the name, mode, per-switch states, signal
 * level and linked camera, and every refresh path reloads that row before redrawing. Touches on up
 * to four switch buttons become a three-byte payload sent through SendControlCommand, which exists
 * only once the TCP bind service has connected. A background thread polls the device every 5 s or
 * 10 s, depending on the online value. Replies arrive through the TCP listener, the UDP broadcasts
 * or the HTTP callback, and each reloads the row and redraws. A linked camera plays through one of
 * two bound player services, chosen by the camera's type and project. An edit popup opens
 * settings, information or deletion, and returning from those screens reloads the affected state.
 */
package com.cydeno.thomas.UI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.os.Vibrator;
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
 * Receives clicks for the back button and the edit layout, and raw touch events for the four
 * switch buttons, so that a press and a release can be told apart.
 */
public class DeviceSwitchControlNew_402_v3Activity extends BaseUI implements View.OnClickListener, View.OnTouchListener{
	/******************************************************************************
	 * variables
	 ******************************************************************************/
	/* control key press mode */
	public static final byte SHORT_PRESS = 1;
	/**
	 * Press-mode values written into controldata[2]: SHORT_PRESS (1) for a tap, LONG_PRESS (2) for
	 * a hold in mode 1.
	 */
	public static final byte LONG_PRESS = 2;
	
	/* control key index */
	public static final byte FIRST_SWITCH = 1;
	/**
	 * Switch index values written into controldata[1]. FIRST_SWITCH is 1, so the four buttons map
	 * to 1 through 4.
	 */
	public static final byte SECOND_SWITCH = 2;
	public static final byte THIRD_SWITCH = 3;
	public static final byte FOURTH_SWITCH = 4;
	
	/* response result length */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	
	/* hand message */
	private static final int SHORTCLICK = 101;
	/**
	 * What codes for the local handler field. SHORTCLICK is 101, and these four values are
	 * separate from the 27 and 28 used by DeviceSwitchControlHandler.
	 */
	private static final int LONGCLICK = 102;
	private static final int LONGCLICKOVER = 103;
	private static final int IMAGE_PROCESSING = 104;
	
	/**
	 * View references are found once in initView. The guarded ones are null-checked before
	 * listeners are set; the layout and status views are used without a check.
	 */
	private ImageButton backbtn , firstswitchbtn , secondswitchbtn , thirdswitchbtn , fourthswitchbtn;
	private ImageView firstswitchstatus , secondswitchstatus , thirdswitchstatus , rssiimage , fourthswitchstatus;
	private RelativeLayout firstswitchstatuslayout , secondswitchstatuslayout , thirdswitchstatuslayout;
	private RelativeLayout fourthswitchstatuslayout , editbtnlayout , imagelayout;
	private LinearLayout abovebtnlayout , belowbtnlayout;
	private RelativeLayout ipclayout , videoWindow;
	private TextView firstswitchstatustxt , secondswitchstatustxt , thirdswitchstatustxt;
	private TextView fourthswitchstatustxt , titletxt , modetext;
	private ImageView switchledstatus , newlabel;
	private Vibrator vibrator;
	/**
	 * Payload for switch commands: [0] is the device mode, [1] is the switch index and [2] is the
	 * press mode, or 0 outside mode 1. A new array is built on every touch of a switch button, and
	 * it stays null until the first touch.
	 */
	private byte[] controldata;
	private String devicename , devicemac , devicerelatedipc , ipcdid;
	private String playingipcmac;
	private String deviceip;
	/**
	 * Loaded from the database by getLocalDatabase. devicemode picks the touch behaviour, and
	 * deviceproject picks the visible switches, the mode text and the firmware column.
	 */
	private int devicetype , devicemode , devicerssi , deviceproject , deviceversioncode;
	/**
	 * Each status value is drawn as an off image for 0 and an on image for 1. deviceonline picks
	 * the polling path: values 1 or 3 poll locally, and 2 polls over HTTP.
	 */
	private int devicestatus1 , devicestatus2 , devicestatus3 , devicestatus4 , deviceonline;
	/**
	 * Set true in onResume and false in onPause, and read by the polling thread so that nothing is
	 * sent while the screen is not in front.
	 */
	private boolean isactive;
	/**
	 * Loop flag for the polling thread. It is volatile because it is written on the main thread
	 * and read on the background thread.
	 */
	private volatile boolean statusrefreshflag = false;
	private boolean onoffrefreshflag = false;
	/**
	 * Set when a full TCP status reply has already updated the database. The next HTTP poll is
	 * then skipped once and the flag is cleared, and a short TCP reply does not start an HTTP
	 * fetch while it is set.
	 */
	private boolean skiphttprefreshflag = false;
	/**
	 * Used when no camera row is found. With these values, initIpcService takes the first branch
	 * and binds WansViewService.
	 */
	private int ipcType = 8 , ipcProject = 1;
	private Database mdatabase;
	private SendControlCommand sendcommand;
	private TCPBindService switchbindservice;
	/**
	 * Handler created on the main thread in onCreate. The HTTP success callback posts message 28
	 * to it so that the reload and redraw run there.
	 */
	private DeviceSwitchControlHandler switchcontrolhandler;
	private ReceiveDataManager rcvdatamanager;
	private SystemManager sysManager;
	private PopupWindow popupWindow = null;
	private WansViewService wansviewservice;
	private WansViewNeyeService wansviewneyeservice;
	private AView mVideoView = null;
	private TouchedView ipcview;
	/*******************************************************************************
	 * local variables
	 ******************************************************************************/
	/* device mode text list */
    private int[] strmode = {
    		R.string.device_switch_control_switch_mode1 , R.string.device_switch_control_switch_mode2 ,
    		R.string.device_switch_control_switch_mode3 , R.string.device_switch_control_switch_mode4 ,
    		R.string.device_switch_control_switch_mode5
    };
    
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on any switch button. The polling
     * thread skips its request while a finger is down.
     */
    private boolean isTouch = false;
    /**
     * Set by the handler for each press message. refreshDeviceStatus reads it to decide whether a
     * shown "on" state should flip back to "off" after a tap.
     */
    private boolean isShortPress = false;
    /**
     * Posted 500 ms after ACTION_DOWN in mode 1. If the finger is still down at that point, it
     * sends LONGCLICK; a release earlier than that removes it first.
     */
    Runnable runnableLongClick = new Runnable() {
    	public void run() {
    		handler.sendEmptyMessage(LONGCLICK);
    	}
    };
    
    /**
     * Created on the main thread, so every command in mode 1 and every indicator reset runs there.
     * Each case reads the controldata built by the latest onTouch call.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			// Sent on release after a press of 500 ms or more. It sends command 512 with press
			// mode LONG_PRESS, after LONGCLICK has already sent 513 during the hold.
			case LONGCLICKOVER:
				controldata[2] = LONG_PRESS;
				isShortPress = false;
				sendcommand.startSendControlCommand(512, controldata, 3);
				break;
			// Fired by runnableLongClick while the finger is still held. It sends command 513 with
			// press mode LONG_PRESS.
			case LONGCLICK:
				controldata[2] = LONG_PRESS;
				isShortPress = false;
				sendcommand.startSendControlCommand(513, controldata, 3);
				break;
			// Sent on a release within 500 ms. It sends command 513 with SHORT_PRESS and sets
			// isShortPress, so the next redraw that shows a switch "on" schedules
			// IMAGE_PROCESSING.
			case SHORTCLICK:
				controldata[2] = SHORT_PRESS;
				isShortPress = true;
				sendcommand.startSendControlCommand(513, controldata, 3);
				break;
			// Resets the indicator of the switch last touched, taken from controldata[1], to the
			// off image. For example, after a tap on switch 3, only thirdswitchstatus is reset,
			// whatever the other switches show.
			case IMAGE_PROCESSING:
				if(controldata[1] == FIRST_SWITCH){
					firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
				}else if(controldata[1] == SECOND_SWITCH){
					secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
				}else if(controldata[1] == THIRD_SWITCH){
					thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
				}else if(controldata[1] == FOURTH_SWITCH){
					fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
				}
				break;
			}
			
		}
		
	};
	
	/**
	 * Posted 200 ms after refreshDeviceStatus draws an "on" image following a tap in mode 1, so
	 * the indicator shows "on" only briefly.
	 */
	Runnable runnableImageProcessing = new Runnable(){
		public void run() {
			handler.sendEmptyMessage(IMAGE_PROCESSING);
		}
	};
	
	/**
	 * Millisecond timestamps taken from MotionEvent. Their difference decides between a short and
	 * a long press.
	 */
	long timeDown = 0;
	long timeUp = 0;
	/**
	 * Length of the vibration, in milliseconds, on ACTION_DOWN in mode 1.
	 */
	private static final long vibratorTime = 80;
	
	/******************************************************************************
	 * Activity override
	 ******************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. The MAC from the intent must be read before initDatabase queries by
		// it. The database row must load before initIpcType, which needs related_ipc, and before
		// initView, which needs the name, project and status values. sendcommand is created later,
		// in the TCP connection callback.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_switch_control_new_402_v3);
		getIntentExtra();
		initHandler();
		initDatabase();
		initIpcType();
		initSystemManager();
		initReceiveDataManager();
		initView();
		initTCPService();
		initIpcService();
		initBroadcastReceiver();
		initStatusRefreshThread();
	}
	
	/**
	 * Looks up the linked camera by MAC and reads its type, project and did. If devicerelatedipc
	 * is null or no row matches, the previous values stay, which are the field defaults on the
	 * first call.
	 */
	private void initIpcType(){
		if (devicerelatedipc != null){
			mdatabase.open();
			String[] camquerycolumn = { "name", "type", "project", "place", "ip", "status", "did", "username", "password", "online", "push", "rssi", "rssid", "software_version", "version_code"};
			Cursor ipccursor = mdatabase.queryData("ipcamera_control_device", camquerycolumn, "mac", devicerelatedipc);
			if(ipccursor.moveToFirst()) {
				ipcType = ipccursor.getInt(ipccursor.getColumnIndex("type"));
				ipcProject = ipccursor.getInt(ipccursor.getColumnIndex("project"));
				ipcdid = ipccursor.getString(ipccursor.getColumnIndex("did"));
			}
			mdatabase.close();
		}
	}

	/**
	 * Stops the polling loop and unbinds the TCP service. The camera services are unbound only if
	 * their connection callback has run, which is when the service field is non-null. The second
	 * service is stopped before it is unbound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopStatusRefreshThread();
		unbindService(switchbindserviceconn);
		if (wansviewservice != null){
			unbindService(wansviewserviceconnection);
		}
		if (wansviewneyeservice != null){
			wansviewneyeservice.stop();
			unbindService(wansviewneyeserviceconnection);
		}
		unregisterReceiver(switchReceiveBroadcastReceiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isactive = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isactive = true;
		if (switchbindservice != null){
			switchbindservice.setTCPServiceListener(sendremotecontrollistener);
		}
	}

	// bind the player service matching the related ip camera type and project
	private void initIpcService(){
		// Type 8 with project 1 uses the TouchedView and WansViewService. Type 8 with project 2
		// uses the AView window and WansViewNeyeService. Any other pair binds neither. An existing
		// connection of the chosen kind is released first, because this runs again after basic
		// settings return.
		if (ipcType == 8 && ipcProject == 1){
			ipcview.setVisibility(View.VISIBLE);
			videoWindow.setVisibility(View.GONE);
			if (wansviewservice != null){
				unbindService(wansviewserviceconnection);
			}
			initWansViewService();
		} else if (ipcType == 8 && ipcProject == 2){
			ipcview.setVisibility(View.GONE);
			videoWindow.setVisibility(View.VISIBLE);
			if (wansviewneyeservice != null){
				wansviewneyeservice.stop();
				unbindService(wansviewneyeserviceconnection);
			}
			initWansViewNeyeService();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Until the TCP service connects and sendcommand exists, only the back button responds, so
		// the edit popup cannot be opened before then.
		if (sendcommand == null && view.getId() != R.id.device_switch_control_back_btn) return;
		switch(view.getId()){
		case R.id.device_switch_control_back_btn:
			finish();
			break;
		case R.id.device_switch_control_edit_button_layout:
			startPopUpWindow();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The four cases share one shape and differ in the switch index and the status field they
		// read. The third and fourth switches also treat mode 4 like mode 3 instead of toggling.
		switch(view.getId()){
		case R.id.device_switch_control_first_switch_button:
			// A fresh payload for this event. Mode goes in byte 0 through a byte cast, which keeps
			// the low 8 bits of devicemode.
			controldata = new byte[3];
			controldata[0] = (byte)devicemode;
			controldata[1] = FIRST_SWITCH;
			// Mode 1 times the press. For example, a press down at 1000 and up at 1300 gives 300 <
			// 500, so SHORTCLICK sends 513 with press mode 1. If the press is held until 1600,
			// runnableLongClick sends LONGCLICK (513, press mode 2) at about 1500, and the release
			// sends LONGCLICKOVER (512, press mode 2).
			if (devicemode == 1){
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					vibrator.vibrate(vibratorTime);
					timeDown = event.getDownTime();
					handler.postDelayed(runnableLongClick, 500);
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					timeUp = event.getEventTime();
					// Removing the pending runnable stops a quick tap from also producing a
					// LONGCLICK after the 500 ms delay.
					handler.removeCallbacks(runnableLongClick);
					if ((timeUp - timeDown) < 500){
						handler.sendEmptyMessage(SHORTCLICK);
					}else {
						handler.sendEmptyMessage(LONGCLICKOVER);
					}
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
				}
			} else {
				// Outside mode 1, byte 2 is 0 and the command goes out on ACTION_DOWN. Mode 3
				// always sends 513. Modes 2 and 4 send 512 if switch 1 is currently on and 513
				// otherwise. Mode 0 sends command 258 without a payload. Other modes send nothing.
				controldata[2] = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
					if (devicemode == 3){
						sendcommand.startSendControlCommand(513, controldata, 3);
					} else if (devicemode == 2 || devicemode == 4){
						if (devicestatus1 == 1){
							sendcommand.startSendControlCommand(512, controldata, 3);
						} else {
							sendcommand.startSendControlCommand(513, controldata, 3);
						}
					} else if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
					// Only mode 0 sends on release as well, so a single touch produces two 258
					// commands, one on press and one on release.
					if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				}
			}
			break;
		// Same handling as the first switch, with SECOND_SWITCH in byte 1 and devicestatus2
		// deciding between 512 and 513 in modes 2 and 4.
		case R.id.device_switch_control_second_switch_button:
			controldata = new byte[3];
			controldata[0] = (byte)devicemode;
			controldata[1] = SECOND_SWITCH;
			if (devicemode == 1){
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					vibrator.vibrate(vibratorTime);
					timeDown = event.getDownTime();
					handler.postDelayed(runnableLongClick, 500);
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					timeUp = event.getEventTime();
					handler.removeCallbacks(runnableLongClick);
					if ((timeUp - timeDown) < 500){
						handler.sendEmptyMessage(SHORTCLICK);
					}else {
						handler.sendEmptyMessage(LONGCLICKOVER);
					}
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
				}
			} else {
				controldata[2] = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
					if (devicemode == 3){
						sendcommand.startSendControlCommand(513, controldata, 3);
					} else if (devicemode == 2 || devicemode == 4){
						if (devicestatus2 == 1){
							sendcommand.startSendControlCommand(512, controldata, 3);
						} else {
							sendcommand.startSendControlCommand(513, controldata, 3);
						}
					} else if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
					if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				}
			}
			break;
		// Same handling as the first switch with THIRD_SWITCH, except that outside mode 1 both
		// mode 3 and mode 4 always send 513, and only mode 2 toggles using devicestatus3.
		case R.id.device_switch_control_third_switch_button:
			controldata = new byte[3];
			controldata[0] = (byte)devicemode;
			controldata[1] = THIRD_SWITCH;
			if (devicemode == 1){
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					vibrator.vibrate(vibratorTime);
					timeDown = event.getDownTime();
					handler.postDelayed(runnableLongClick, 500);
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					timeUp = event.getEventTime();
					handler.removeCallbacks(runnableLongClick);
					if ((timeUp - timeDown) < 500){
						handler.sendEmptyMessage(SHORTCLICK);
					}else {
						handler.sendEmptyMessage(LONGCLICKOVER);
					}
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
				}
			} else {
				controldata[2] = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
					// Here mode 4 joins mode 3 in always sending 513, unlike the first two
					// switches, which toggle in mode 4.
					if (devicemode == 3 || devicemode == 4){
						sendcommand.startSendControlCommand(513, controldata, 3);
					} else if (devicemode == 2){
						if (devicestatus3 == 1){
							sendcommand.startSendControlCommand(512, controldata, 3);
						} else {
							sendcommand.startSendControlCommand(513, controldata, 3);
						}
					} else if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
					if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				}
			}
			break;
		// Same handling as the third switch, with FOURTH_SWITCH in byte 1 and devicestatus4
		// deciding between 512 and 513 in mode 2.
		case R.id.device_switch_control_fourth_switch_button:
			controldata = new byte[3];
			controldata[0] = (byte)devicemode;
			controldata[1] = FOURTH_SWITCH;
			if (devicemode == 1){
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					vibrator.vibrate(vibratorTime);
					timeDown = event.getDownTime();
					handler.postDelayed(runnableLongClick, 500);
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					timeUp = event.getEventTime();
					handler.removeCallbacks(runnableLongClick);
					if ((timeUp - timeDown) < 500){
						handler.sendEmptyMessage(SHORTCLICK);
					}else {
						handler.sendEmptyMessage(LONGCLICKOVER);
					}
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
				}
			} else {
				controldata[2] = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					isTouch = true;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
					if (devicemode == 3 || devicemode == 4){
						sendcommand.startSendControlCommand(513, controldata, 3);
					} else if (devicemode == 2){
						if (devicestatus4 == 1){
							sendcommand.startSendControlCommand(512, controldata, 3);
						} else {
							sendcommand.startSendControlCommand(513, controldata, 3);
						}
					} else if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
					isTouch = false;
					switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
					if (devicemode == 0){
						sendcommand.startSendControlCommand(258, 3);
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the ImageButton's own touch handling,
		// such as its pressed state, still runs after this listener.
		return false;
	}
	
	/******************************************************************************
	 * local functions
	 ******************************************************************************/
	// init View
	private void initView(){
		// Finds the views and wires the listeners, then sets which switch rows are visible from
		// deviceproject. It shows the camera or the image area, draws the status, mode and signal,
		// and shows the firmware label. The database row must already be loaded.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	backbtn = (ImageButton)findViewById(R.id.device_switch_control_back_btn);
    	if (backbtn != null){
    		backbtn.setOnClickListener(this);
    	}
    	editbtnlayout = (RelativeLayout)findViewById(R.id.device_switch_control_edit_button_layout);
    	if (editbtnlayout != null){
    		editbtnlayout.setOnClickListener(this);
    	}
    	titletxt = (TextView)findViewById(R.id.device_switch_control_title);
    	if (titletxt != null){
    		// The title uses devicename, which is the database name when a row was found and
    		// otherwise the intent extra.
    		titletxt.setText(devicename.toUpperCase());
    	}
    	modetext = (TextView)findViewById(R.id.device_switch_control_mode);
    	rssiimage = (ImageView)findViewById(R.id.device_switch_control_rssi_image);
    	firstswitchstatuslayout = (RelativeLayout)findViewById(R.id.device_switch_control_first_switch_status_layout);
    	secondswitchstatuslayout = (RelativeLayout)findViewById(R.id.device_switch_control_second_switch_status_layout);
    	thirdswitchstatuslayout = (RelativeLayout)findViewById(R.id.device_switch_control_third_switch_status_layout);
    	fourthswitchstatuslayout = (RelativeLayout)findViewById(R.id.device_switch_control_fourth_switch_status_layout);
    	firstswitchstatus = (ImageView)findViewById(R.id.device_switch_control_first_switch_status);
    	secondswitchstatus = (ImageView)findViewById(R.id.device_switch_control_second_switch_status);
    	thirdswitchstatus = (ImageView)findViewById(R.id.device_switch_control_third_switch_status);
    	fourthswitchstatus = (ImageView)findViewById(R.id.device_switch_control_fourth_switch_status);
    	firstswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_first_switch_status_text);
    	secondswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_second_switch_status_text);
    	thirdswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_third_switch_status_text);
    	fourthswitchstatustxt = (TextView)findViewById(R.id.device_switch_control_fourth_switch_status_text);
    	switchledstatus = (ImageView)findViewById(R.id.device_switch_control_remote_led_status);
    	abovebtnlayout = (LinearLayout)findViewById(R.id.device_switch_control_above_button_layout);
    	belowbtnlayout = (LinearLayout)findViewById(R.id.device_switch_control_below_button_layout);
    	firstswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_first_switch_button);
    	if (firstswitchbtn != null){
    		firstswitchbtn.setOnTouchListener(this);
    	}
    	secondswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_second_switch_button);
    	if (secondswitchbtn != null){
    		secondswitchbtn.setOnTouchListener(this);
    	}
    	thirdswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_third_switch_button);
    	if (thirdswitchbtn != null){
    		thirdswitchbtn.setOnTouchListener(this);
    	}
    	fourthswitchbtn = (ImageButton)findViewById(R.id.device_switch_control_fourth_switch_button);
    	if (fourthswitchbtn != null){
    		fourthswitchbtn.setOnTouchListener(this);
    	}
    	// Projects 7 and 9 show two switches and only the upper button row. Projects 1, 8 and 10
    	// show all four switches and both rows. Other projects keep the visibility set in the
    	// layout file.
    	if (deviceproject == 7 || deviceproject == 9){
    		firstswitchstatuslayout.setVisibility(View.VISIBLE);
	    	secondswitchstatuslayout.setVisibility(View.VISIBLE);
	    	thirdswitchstatuslayout.setVisibility(View.GONE);
	    	fourthswitchstatuslayout.setVisibility(View.GONE);
	    	abovebtnlayout.setVisibility(View.VISIBLE);
	    	belowbtnlayout.setVisibility(View.GONE);
    	} else if (deviceproject == 1 || deviceproject == 8 || deviceproject == 10){
    		firstswitchstatuslayout.setVisibility(View.VISIBLE);
	    	secondswitchstatuslayout.setVisibility(View.VISIBLE);
	    	thirdswitchstatuslayout.setVisibility(View.VISIBLE);
	    	fourthswitchstatuslayout.setVisibility(View.VISIBLE);
	    	abovebtnlayout.setVisibility(View.VISIBLE);
	    	belowbtnlayout.setVisibility(View.VISIBLE);
    	}
    	ipclayout = (RelativeLayout)findViewById(R.id.device_switch_control_ipcamera_layout);
    	ipcview = (TouchedView)findViewById(R.id.device_switch_control_ipcamera_player_view);
    	videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
        // The AView is created here but not attached to any layout. The second player service
        // receives it, together with videoWindow, in its connection callback.
        mVideoView = new AView(this);
        mVideoView.setBackgroundColor(Color.BLACK);
    	imagelayout = (RelativeLayout)findViewById(R.id.device_switch_control_image_layout);
    	// Both calls need the views found above: refreshStatusLayout needs ipclayout and
    	// imagelayout, and refreshAllDeviceStatus needs the status images, the mode text and the
    	// RSSI image.
    	refreshStatusLayout();
    	refreshAllDeviceStatus();
    	newlabel = (ImageView)findViewById(R.id.device_switch_control_edit_new_label);
    	if (newlabel != null){
    		if (checkFirmwareVersion() == true){
    			newlabel.setVisibility(View.VISIBLE);
    		}else {
    			newlabel.setVisibility(View.GONE);
    		}
    	}
	}
	
	// refresh status layout
	private void refreshStatusLayout(){
		// An empty related_ipc value shows the static image. Any other value shows the camera area
		// and tries to start playback. devicerelatedipc must be non-null when this runs.
		if (devicerelatedipc.equals("")){
    		ipclayout.setVisibility(View.GONE);
    		imagelayout.setVisibility(View.VISIBLE);
    	} else {
    		ipclayout.setVisibility(View.VISIBLE);
    		imagelayout.setVisibility(View.GONE);
    		startIPCameraPlayer();
    	}
	}
	
	// start ip camera player
	private void startIPCameraPlayer(){
		// Does nothing until WansViewService has connected. On the first pass from onCreate it is
		// not yet bound, so its connection callback starts playback instead. A different camera
		// recorded in playingipcmac is stopped before the new one starts.
		if (!devicerelatedipc.equals("") && wansviewservice != null){
			if (playingipcmac != null && !playingipcmac.equals(devicerelatedipc)){
				wansviewservice.stopIPCPlayer(playingipcmac);
			}
			wansviewservice.startIPCamera(devicerelatedipc, ipcview);
			playingipcmac = devicerelatedipc;
		}
	}
	
	// Get Intent Extra
	private void getIntentExtra(){
		// Only the name and MAC come from the intent. getLocalDatabase overwrites the name
		// whenever the MAC has a row.
		Intent intent = getIntent();
		devicename = intent.getStringExtra("device_name");
		devicemac = intent.getStringExtra("device_mac");
	}
	
	// init Database
	private void initDatabase(){
		mdatabase = new Database(this);
		getLocalDatabase();
	}
	
	// query local database
	private void getLocalDatabase(){
		// Reloads every field of this device's row by MAC. If no row matches, all fields keep
		// their earlier values, and devicerelatedipc stays null on the first call.
		mdatabase.open();
		String[] switchcolumn = { "name", "type", "project", "place", "ip", "mode", "status1", "status2", "status3", "status4", "online", "push", "related_ipc", "rssi", "software_version", "version_code"};
		Cursor switchCursor = mdatabase.queryData("switch_control_device", switchcolumn, "mac", devicemac);
		if(switchCursor.moveToFirst()) {
			devicename = switchCursor.getString(switchCursor.getColumnIndex("name"));
			devicetype = switchCursor.getInt(switchCursor.getColumnIndex("type"));
			deviceproject = switchCursor.getInt(switchCursor.getColumnIndex("project"));
			deviceip = switchCursor.getString(switchCursor.getColumnIndex("ip"));
			devicemode = switchCursor.getInt(switchCursor.getColumnIndex("mode"));
			devicerssi = switchCursor.getInt(switchCursor.getColumnIndex("rssi"));
			devicestatus1 = switchCursor.getInt(switchCursor.getColumnIndex("status1"));
			devicestatus2 = switchCursor.getInt(switchCursor.getColumnIndex("status2"));
			devicestatus3 = switchCursor.getInt(switchCursor.getColumnIndex("status3"));
			devicestatus4 = switchCursor.getInt(switchCursor.getColumnIndex("status4"));
			deviceonline = switchCursor.getInt(switchCursor.getColumnIndex("online"));
			devicerelatedipc = switchCursor.getString(switchCursor.getColumnIndex("related_ipc"));
			deviceversioncode = switchCursor.getInt(switchCursor.getColumnIndex("version_code"));
		}
		switchCursor.close();
		mdatabase.close();
	}
	
	// init sytem manager
	private void initSystemManager(){
		sysManager = new SystemManager(this);
	}
	
	// init receive data manager
	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	// init handler
	private void initHandler(){
		switchcontrolhandler = new DeviceSwitchControlHandler();
	}
	
	// init send control command
	private void initSendControlCommand(){
		// Needs the bound TCP service, so it is called only from onServiceConnected. The instance
		// is bound to this device's type, project and MAC as they were at that moment.
		sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, switchbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	
	// init status refresh thread
	private void initStatusRefreshThread(){
		// The loop picks its interval from deviceonline on each pass. With 1 or 3 it sleeps 5 s
		// and then sends command 1280. With 2 it sleeps 10 s and then starts an HTTP fetch, or
		// skips one fetch if skiphttprefreshflag is set. Both paths require isactive and no finger
		// down.
		statusrefreshflag = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The flag is read only at the top of each pass, so a pass that is already
				// sleeping still finishes its check after stopStatusRefreshThread.
				while (statusrefreshflag == true) {
					if (deviceonline == 1 || deviceonline == 3){
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MainDefine.DEBUG_PRINTLN("->Device Switch local refresh; isactive = " + isactive);
						if (isactive == true && isTouch == false) {
							sendcommand.startSendControlCommand(1280, 3);
						}
					}else if(deviceonline == 2){
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A status reply from TCP sets this flag, so the following HTTP poll would
						// fetch data already stored. One poll is skipped, and the flag is cleared
						// so the next poll runs.
						if (skiphttprefreshflag == true){
							MainDefine.DEBUG_PRINTLN("-->Device Switch skip refresh.");
							skiphttprefreshflag = false;
						} else {
							MainDefine.DEBUG_PRINTLN("->Device Switch isactive = " + isactive);
							if (isactive == true && isTouch == false){
								HTTPGetDeviceData gethttpdevicedata = new HTTPGetDeviceData(DeviceSwitchControlNew_402_v3Activity.this, devicemac);
								gethttpdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
								gethttpdevicedata.startHTTPGetDeviceData();
							}
						}
					}
				}
			}
		}).start();
	}
	
	// stop status refresh thread
	private void stopStatusRefreshThread(){
		// Clearing the flag ends the thread after its current pass. Nothing else interrupts the
		// sleeping thread.
		statusrefreshflag = false;
	}
	
	// init TCPService
	private void initTCPService(){
		// Binding is asynchronous. sendcommand and the listener are set up in
		// switchbindserviceconn once the service connects.
		bindService(new Intent(this, TCPBindService.class), switchbindserviceconn, BIND_AUTO_CREATE);
	}
	
	// device other interface listener
	private TCPServiceListener sendremotecontrollistener = new TCPServiceListener() {
		// Only command 6 is handled. A payload one byte long starts an HTTP fetch, unless a TCP
		// status reply set the skip flag. A longer payload is written to the database as a full
		// status; on success, the skip flag is set, the row is reloaded and only the switch images
		// are redrawn.
		@Override
		public void TCPReceiveData(TCPPackageParse tcpparse) {
			switch(tcpparse.getCommand()) {
			case 6:
				if (tcpparse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH){
					if (skiphttprefreshflag == false){
						HTTPGetDeviceData gethttpdevicedata = new HTTPGetDeviceData(DeviceSwitchControlNew_402_v3Activity.this, devicemac);
						gethttpdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
						gethttpdevicedata.startHTTPGetDeviceData();
					}
				} else {
					boolean updateresult = rcvdatamanager.updateAllStatusToDatabase(null, tcpparse.getUDPPackageData());
					if (updateresult == true){
						skiphttprefreshflag = true;
						getLocalDatabase();
						refreshDeviceStatus();
					}
				}
				break;
			}
		}
		@Override
		public void TCPReceiveTimeout() {}
	};
	
	// init IPCService
	private void initWansViewService(){
		bindService(new Intent(this, WansViewService.class), wansviewserviceconnection, BIND_AUTO_CREATE);
	}
	
	private void initWansViewNeyeService(){
		bindService(new Intent(this, WansViewNeyeService.class), wansviewneyeserviceconnection, BIND_AUTO_CREATE);
	}
	
	// init BroadcastReceiver
	private void initBroadcastReceiver(){
		// Control and setting status broadcasts reload and redraw the device. Scan information
		// also refreshes the network state of sendcommand. Network-change broadcasts reread only
		// the online column.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("udp_monitor_receive_control_status");
		intentfilter.addAction("udp_monitor_receive_setting_status");
		intentfilter.addAction("udp_monitor_receive_scan_information");
		intentfilter.addAction("check_network_status_change");
		registerReceiver(switchReceiveBroadcastReceiver, intentfilter);
	}
	
	/**
	 * Redraws the switch states, the mode text and the signal icon from the fields. It does not
	 * read the database itself, so getLocalDatabase must run first.
	 */
	private void refreshAllDeviceStatus(){
		refreshDeviceStatus();
		refreshDeviceMode();
		refreshWifiRssi();
	}
	
	/**
	 * Status 0 draws off and 1 draws on; any other value leaves the image as it was. After a tap
	 * in mode 1, each switch drawn "on" posts one reset 200 ms later. For example, a tap on switch
	 * 2 that the device reports as on shows "on", then returns to "off".
	 */
	private void refreshDeviceStatus(){
		switch(devicestatus1){
		case 0:
			firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
			break;
		case 1:
			firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
			if (isShortPress && devicemode == 1)
				handler.postDelayed(runnableImageProcessing, 200);
			break;
		}
		switch(devicestatus2){
		case 0:
			secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
			break;
		case 1:
			secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
			if (isShortPress && devicemode == 1)
				handler.postDelayed(runnableImageProcessing, 200);
			break;
		}
		switch(devicestatus3){
		case 0:
			thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
			break;
		case 1:
			thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
			if (isShortPress && devicemode == 1)
				handler.postDelayed(runnableImageProcessing, 200);
			break;
		}
		switch(devicestatus4){
		case 0:
			fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
			break;
		case 1:
			fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
			if (isShortPress && devicemode == 1)
				handler.postDelayed(runnableImageProcessing, 200);
			break;
		}
	}
	
	// refresh device mode
	private void refreshDeviceMode(){
		// Modes 1 to 5 index strmode at mode minus one, so mode 3 reads strmode[2]. Mode 7 reuses
		// the mode 2 text from strmode[1]. Other modes hide the text for project 5 and show the
		// "unknown" text otherwise.
		if (devicemode >= 1 && devicemode <= 5){
			modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(strmode[devicemode - 1]));
		} else if (devicemode == 7){
			modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(strmode[1]));
		} else {
			if (deviceproject == 5){
				modetext.setVisibility(View.INVISIBLE);
			} else {
				modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(R.string.device_switch_control_switch_mode_unknown));
			}
		}
	}
	
	// refresh wifi rssi
	private void refreshWifiRssi(){
		// The stored RSSI is cast to a signed byte, so a stored 190 reads as -66. Levels: -63 and
		// above gives level 4, -74 to -64 gives level 3, -85 to -75 gives level 2, and below -85
		// gives level 1. For example, -66 falls in level 3.
		if ((byte)devicerssi >= -63){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
		} else if ((byte)devicerssi >= -74 && (byte)devicerssi < -63){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
		} else if ((byte)devicerssi >= -85 && (byte)devicerssi < -74) {
			rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
		} else if ((byte)devicerssi < -85){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
		}
	}
	
	// refresh device name
	private void refreshDeviceName(){
		// Rereads only the name column, then redraws the title in upper case. If no row matches,
		// the current devicename is kept.
		mdatabase.open();
		Cursor localnamecursor = mdatabase.queryData("switch_control_device", "name", "mac", devicemac);
		if (localnamecursor.moveToFirst()){
			devicename = localnamecursor.getString(localnamecursor.getColumnIndex("name"));
		}
		mdatabase.close();
		titletxt.setText(devicename.toUpperCase());
	}
	
	// refresh firmware version
	private void refreshFirmwareVersion(){
		MainDefine.DEBUG_PRINTLN("->switch refresh firmware version.");
		if (checkFirmwareVersion() == true){
			newlabel.setVisibility(View.VISIBLE);
		} else {
			newlabel.setVisibility(View.GONE);
		}
	}
	
	// check firmware version
	private boolean checkFirmwareVersion(){
		// Only device type 7 with projects 1 to 10 has a version column. The project picks the
		// column name, the current account picks the row, and the result is true when that row's
		// code is greater than this device's version_code. For example, 12 against 10 gives true.
		// Any other type or project returns false without a query.
		String deviceversion = "";
		mdatabase.open();
		if (devicetype == 7 && deviceproject == 3){
			deviceversion = "yet401_version";
		} else if (devicetype == 7 && deviceproject == 2){
			deviceversion = "yet402_version";
		} else if (devicetype == 7 && deviceproject == 4){
			deviceversion = "yet402t_version";
		} else if (devicetype == 7 && deviceproject == 5)  {
			deviceversion = "yetsc403_version";
		} else if (devicetype == 7 && deviceproject == 6)  {
			deviceversion = "yet402jy_version";
		} else if (devicetype == 7 && deviceproject == 1){
			deviceversion = "yet404_version";
		} else if (devicetype == 7 && deviceproject == 7){
			deviceversion = "yet404_2_version";
		} else if (devicetype == 7 && deviceproject == 8){
			deviceversion = "yet404_3_version";
		} else if (devicetype == 7 && deviceproject == 10){
			deviceversion = "yet404_3_s36_version";
		} else if (devicetype == 7 && deviceproject == 9) {
			deviceversion = "yet402_3_version";
		} else {
			mdatabase.close();
			return false;
		}
		Cursor versioncursor = mdatabase.queryData("device_version_table", deviceversion, "user_account", sysManager.getSharedCurrentAccount());
		if (versioncursor != null){
			if (versioncursor.moveToFirst()){
				int newversioncode = versioncursor.getInt(versioncursor.getColumnIndex(deviceversion));
				if (newversioncode > deviceversioncode){
					versioncursor.close();
					mdatabase.close();
					return true;
				}
			}
			versioncursor.close();
		}
		mdatabase.close();
		return false;
	}
	
	// start pop up window
	private void startPopUpWindow(){
		// The inflated layout is never shown itself. It serves only as the view passed on to
		// showAtLocation.
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);       
        View pview = layoutInflater.inflate(R.layout.activity_device_switch_control, null);
        showPopUpWindow(pview);
	}
	
	// show pop up window
	@SuppressLint("ResourceAsColor")
	private void showPopUpWindow(View view){
		// Builds a full-screen, focusable popup with actions for basic settings, advanced
		// settings, device information and deletion. Tapping its empty space view dismisses it.
		View popUpView = LayoutInflater.from(this).inflate(R.layout.layout_device_edit_popwindow, null);
    	popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    	popupWindow.setTouchable(true);
    	popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
    	});
    	popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
    	popupWindow.setOutsideTouchable(true);
    	
    	LinearLayout spaceview = (LinearLayout) popUpView.findViewById(R.id.device_edit_pop_space);
    	spaceview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
    	});
    	RelativeLayout basicsettingbtn = (RelativeLayout) popUpView.findViewById(R.id.device_edit_pop_basic_setting);
    	basicsettingbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Account type 0 opens the settings screen. Type 1 gets a warning dialog that also
				// closes the popup. Any other type does nothing.
				if (sysManager.getSharedAccountType() == 0){
					Intent setIntent = new Intent();
					setIntent.setClass(DeviceSwitchControlNew_402_v3Activity.this, DeviceBasicSettingActivity.class);
					setIntent.putExtra("device_mac", devicemac);
					setIntent.putExtra("device_type", devicetype);
					setIntent.putExtra("device_project", deviceproject);
					// Request codes 115 (basic settings), 116 (information) and 117 (advanced)
					// select the branch in onActivityResult.
					startActivityForResult(setIntent, 115);
				} else if (sysManager.getSharedAccountType() == 1){
					CustomDialog mDialog = new CustomDialog(DeviceSwitchControlNew_402_v3Activity.this);
					mDialog.setTitle(R.string.custom_dialog_warn_title_text);
					mDialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
					mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
						@Override
						public void onClick(CustomDialog customDialog) {
							customDialog.dismiss();
							popupWindow.dismiss();
						}
					});
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();
				}
			}
    	});
    	// Shows the "new version" tag in the popup using the same comparison as newlabel, queried
    	// again each time the popup opens.
    	RelativeLayout versiontag = (RelativeLayout) popUpView.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
		if (versiontag != null){
			if (checkFirmwareVersion() == true){
				versiontag.setVisibility(View.VISIBLE);
			} else {
				versiontag.setVisibility(View.GONE);
			}
		}
		// Advanced settings accept clicks only for projects 7, 8, 9 and 10. For other projects the
		// row keeps its background but gets greyed text and no click listener.
		if (deviceproject == 7 || deviceproject == 8 || deviceproject == 10 || deviceproject == 9){
			RelativeLayout advancedsettingbtn = (RelativeLayout) popUpView.findViewById(R.id.device_edit_pop_advanced_setting);
	    	advancedsettingbtn.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
	    	advancedsettingbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sysManager.getSharedAccountType() == 0){
						Intent advancedIntent = new Intent();
						advancedIntent.setClass(DeviceSwitchControlNew_402_v3Activity.this, DeviceSwitchAdvancedActivity.class);
						advancedIntent.putExtra("device_mac", devicemac);
						advancedIntent.putExtra("device_type", devicetype);
						startActivityForResult(advancedIntent, 117);
					} else if (sysManager.getSharedAccountType() == 1){
						CustomDialog mDialog = new CustomDialog(DeviceSwitchControlNew_402_v3Activity.this);
						mDialog.setTitle(R.string.custom_dialog_warn_title_text);
						mDialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
						mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
							@Override
							public void onClick(CustomDialog customDialog) {
								customDialog.dismiss();
								popupWindow.dismiss();
							}
						});
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.show();
					}
				}
	    	});
		} else {
			RelativeLayout advancedsettingrlt = (RelativeLayout) popUpView.findViewById(R.id.device_edit_pop_advanced_setting);
			advancedsettingrlt.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
	    	TextView advancedsettingtxt = (TextView) popUpView.findViewById(R.id.device_edit_pop_advanced_setting_txt);
	    	advancedsettingtxt.setTextColor(getResources().getColor(R.color.base_text_disable));
		}
		// Device information opens for any account type, unlike the other actions, which check the
		// account type.
		RelativeLayout devicesettings = (RelativeLayout) popUpView.findViewById(R.id.device_edit_pop_device_information);
		devicesettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent devicesettings = new Intent();
				devicesettings.setClass(DeviceSwitchControlNew_402_v3Activity.this, DeviceInformationActivity.class);
				devicesettings.putExtra("device_mac", devicemac);
				devicesettings.putExtra("device_type", devicetype);
				devicesettings.putExtra("device_project", deviceproject);
				startActivityForResult(devicesettings, 116);
			}
    	});
    	RelativeLayout deletedevicebtn = (RelativeLayout) popUpView.findViewById(R.id.device_edit_pop_delete_device);
    	deletedevicebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only account type 0 reaches the delete confirmation. Type 1 sees a warning
				// instead.
				if (sysManager.getSharedAccountType() == 0){
					deleteSwitchDevice();
				} else if (sysManager.getSharedAccountType() == 1){
					CustomDialog mDialog = new CustomDialog(DeviceSwitchControlNew_402_v3Activity.this);
					mDialog.setTitle(R.string.custom_dialog_warn_title_text);
					mDialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
					mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
						@Override
						public void onClick(CustomDialog customDialog) {
							customDialog.dismiss();
							popupWindow.dismiss();
						}
					});
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.show();
				}
			}
    	});
    	popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	// delete switch device
	private void deleteSwitchDevice(){
		// Asks for confirmation with the device name in the message. On OK, an HTTP delete starts,
		// and its listener then sends command 256, refetches all devices and finishes the screen.
		// Cancel closes both the dialog and the popup.
		CustomDialog mDialog = new CustomDialog(this);
		mDialog.setTitle(R.string.custom_dialog_warn_title_text);
		mDialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device) + devicename
				+ getResources().getString(R.string.device_list_dialog_delete_device_continue));
		mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
			@Override
			public void onClick(CustomDialog customDialog) {
				customDialog.dismiss();
				HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(DeviceSwitchControlNew_402_v3Activity.this, devicemac);
				httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
				httpdeletedevice.startHTTPDeleteDevice();
			}
		});
		mDialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {
			@Override
			public void onClick(CustomDialog customDialog) {
				customDialog.dismiss();
				popupWindow.dismiss();
			}
		});
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}
	
	/******************************************************************************
	 * BroadcastReceiver for action ...
	 ******************************************************************************/
	private BroadcastReceiver switchReceiveBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an action are ignored. The first two actions share one handler, and
			// scan information adds a refresh of sendcommand's network state. Both are guarded
			// because the TCP service may not have connected yet.
			if (intent.getAction() != null){
				if (intent.getAction().equals("udp_monitor_receive_control_status") ||
						(intent.getAction().equals("udp_monitor_receive_setting_status"))){
					getLocalDatabase();
					refreshAllDeviceStatus();
					onoffrefreshflag = (deviceonline != 1) ? true : false;
					MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = " + deviceonline);
				} else if (intent.getAction().equals("udp_monitor_receive_scan_information")){
					getLocalDatabase();
					refreshAllDeviceStatus();
					onoffrefreshflag = (deviceonline != 1) ? true : false;
					if (sendcommand != null){
						sendcommand.refreshNetworkStatus();
					}
					MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = " + deviceonline);
				} else if (intent.getAction().equals("check_network_status_change")){
					// Only the online column is reread here, so the other fields and the display
					// stay as they were until another refresh runs.
					mdatabase.open();
					Cursor onlinecursor = mdatabase.queryData("switch_control_device", "online", "mac", devicemac);
					if (onlinecursor.moveToFirst()){
						deviceonline = onlinecursor.getInt(onlinecursor.getColumnIndex("online"));
						onoffrefreshflag = (deviceonline == 1) ? false : true;
					}
					onlinecursor.close();
					mdatabase.close();
					if (sendcommand != null){
						sendcommand.refreshNetworkStatus();
						sendcommand.sendRemoteHeartBeat();
					}
					MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = " + deviceonline);
					int network_status = intent.getIntExtra("network_status", 0);
					int num_ = intent.getIntExtra("num_", 0);
					// The toast needs network_status -1 and num_ of at least 3. Missing extras
					// default to 0, so a broadcast without them never shows it.
					if (network_status == -1 && num_ >= 3){
						MainDefine.toastNoNetwork(DeviceSwitchControlNew_402_v3Activity.this);
					}
				}
			}
		}
	};
	
	/******************************************************************************
	 * ServiceConnection
	 ******************************************************************************/
	// Switch Bind Service
	private ServiceConnection switchbindserviceconn = new ServiceConnection() {
		// Stores the service, attaches the TCP listener and creates sendcommand. From this point
		// on, the switch buttons, the edit popup and the polling commands have a sender.
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			TCPBindService.TCPBinderService mbinderService = (TCPBindService.TCPBinderService) binder;
			switchbindservice = mbinderService.getService();
			switchbindservice.setTCPServiceListener(sendremotecontrollistener);
			initSendControlCommand();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};
	
	// WansViewService
	private ServiceConnection wansviewserviceconnection = new ServiceConnection() {
		// Stops a different camera that was recorded as playing, then starts the linked camera in
		// ipcview if one is set, and records its MAC in playingipcmac.
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			WansViewService.WansViewServiceBinder mbinderService = (WansViewService.WansViewServiceBinder)binder;
			wansviewservice = mbinderService.getService();
			if (playingipcmac != null && !playingipcmac.equals(devicerelatedipc)){
				wansviewservice.stopIPCPlayer(playingipcmac);
			}
			if(!devicerelatedipc.equals("")){
				wansviewservice.startIPCamera(devicerelatedipc,ipcview);
				playingipcmac = devicerelatedipc;
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};
	
	/**
	 * Hands this activity, the video window, the AView and the camera did from initIpcType to the
	 * service. The previous stream is stopped first if it belonged to a different camera.
	 */
	private ServiceConnection wansviewneyeserviceconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			WansViewNeyeService.WansViewServiceBinder mbinderService = (WansViewNeyeService.WansViewServiceBinder)binder;
			wansviewneyeservice = mbinderService.getService();
			if (playingipcmac != null && !playingipcmac.equals(devicerelatedipc)){
				wansviewneyeservice.stop();
			}
			wansviewneyeservice.setVideoView(DeviceSwitchControlNew_402_v3Activity.this, videoWindow, mVideoView, ipcdid, false);
			playingipcmac = devicerelatedipc;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};
	
	/******************************************************************************
	 * Interface SendControlCommandListener
	 ******************************************************************************/
	// send command listener
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
		// SendCommandTimeout posts message 27 to switchcontrolhandler, and SendRemoteCommand sets
		// onoffrefreshflag. A successful send changes nothing here.
		@Override
		public void SendCommandSuccess(UDPPackageParse udpparse){}
		@Override
		public void SendCommandTimeout() {
			Message message = Message.obtain(switchcontrolhandler);
			message.what = 27;
			message.sendToTarget();
		}
		@Override
		public void SendRemoteCommand() {
			onoffrefreshflag = true;
		}
	};
	
	/******************************************************************************
	 * Interface HTTPGetDeviceDataListener
	 ******************************************************************************/
	// get device data listener
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
		// Called when an HTTP device fetch succeeds. Posting message 28 makes the database reload
		// and the full redraw run on switchcontrolhandler's main-thread looper.
		@Override
		public void onHttpGetDeviceDataSuccess(){
			Message message = Message.obtain(switchcontrolhandler);
			message.what = 28;
			message.sendToTarget();
		}
		@Override
		public void onHttpGetDeviceDataFailed(){}
	};
	
	/******************************************************************************
	 * Interface HTTPDeleteDeviceListener
	 ******************************************************************************/
	// delete device listener
	private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {
		// After the server deletes the device, command 256 goes out through sendcommand, and the
		// full device list is fetched using the current connection type.
		@Override
		public void onHttpDeleteDeviceFinish(){
			sendcommand.startSendControlCommand(256, 3);
			HTTPGetAllDevices httpgetalldevices = new HTTPGetAllDevices(DeviceSwitchControlNew_402_v3Activity.this);
			httpgetalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
			httpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceSwitchControlNew_402_v3Activity.this));
		}
	};
	
	/******************************************************************************
	 * Interface HTTPGetAllDevicesListener
	 ******************************************************************************/
	// get all device listener
	private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {
		// Both a returned list and an empty list close the popup and finish the screen. A failure
		// leaves the screen open with the popup still shown.
		@Override
		public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> dbuffers) {
			if (popupWindow != null){
				popupWindow.dismiss();
			}
			finish();
		}
		@Override
		public void onHttpGetAllDevicesNoDevice() {
			if (popupWindow != null){
				popupWindow.dismiss();
			}
			finish();
		}
		@Override
		public void onHttpGetAllDevicesFailed() {}
	};
	
	/******************************************************************************
	 * DeviceSwitchControlHandler
	 ******************************************************************************/
	@SuppressLint("HandlerLeak")
	public final class DeviceSwitchControlHandler extends Handler{
		/**
		 * Message 28 reloads this device's row and redraws the status, mode and signal.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Refresh Device Switch Information
			case 28:
				getLocalDatabase();
				refreshAllDeviceStatus();
				break;
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 115){
			if (popupWindow != null){
				popupWindow.dismiss();
			}
			getLocalDatabase();
			initIpcType();
			refreshDeviceName();
			refreshFirmwareVersion();
			refreshStatusLayout();
			initIpcService();
		} else if (requestCode == 117){
			if (popupWindow != null){
				popupWindow.dismiss();
			}
			getLocalDatabase();
			refreshAllDeviceStatus();
		} else if (requestCode == 116){
			if (popupWindow != null){
				popupWindow.dismiss();
			}
		}
	}
}
