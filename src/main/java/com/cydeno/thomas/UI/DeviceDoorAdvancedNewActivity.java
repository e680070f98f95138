/*
 * Shows and edits the advanced settings of one door-control device, keyed by the MAC address
 * passed in the launching intent. onCreate loads the device's row from the local
 * "door_control_device" table into fields, binds TCPBindService and registers a broadcast
 * receiver, then builds the views; which sections show depends on the loaded project value (1, 4,
 * 5, 7 or 8). Once the service connects, a SendControlCommand is created, and user edits go out
 * through its startSendControlCommand; until then every input except the back button is ignored.
 * TCP replies and broadcasts first update the database through ReceiveDataManager or the device
 * list, then getLocalDatabase reloads the fields and a refresh method redraws the matching
 * widgets.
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
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * One activity acts as click listener for every button and as checked-change listener for every
 * radio group, so onClick and onCheckedChanged each dispatch on the view id.
 */
public class DeviceDoorAdvancedNewActivity extends BaseUI implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	/**
	 * A TCP command 6 packet whose data length equals this value triggers an HTTP fetch of the
	 * device data. Any longer packet is parsed as an embedded device package.
	 */
	static public final int REMOTE_RESPONSE_RESULT_LENGTH = 0x01;

	/**
	 * Starts true and is cleared the first time the "settings by hardware" dialog is shown, so
	 * that dialog appears at most once per activity instance even though refreshSetMethod runs on
	 * every reload.
	 */
	private boolean showsettingdialog = true;

	/**
	 * These fields mirror the columns read by getLocalDatabase and are overwritten on every
	 * reload. The dialog handlers also set some of them directly before any device reply arrives.
	 */
	private String devicename;
	private String devicemac;
	private int devicetype;
	private String deviceip;
	private int deviceonline;
	private int devicecurrentjourney;
	private int deviceproject;
	private int devicesetmethod;
	private int devicetotaljourney;
	private int deviceautoclose;
	private int deviceautoclosetime;
	private int devicekeylock;
	private int devicemotorspeed;
	private int devicemotordirection;
	private int devicesoftstartstop;
	private int devicesoftstarttime;
	private int devicesoftstoptime;
	private int devicelimitswitch;
	private int deviceirswitch;
	private int devicerfmethod;

	/**
	 * Read from the database only when the project is 8. For other projects they keep their
	 * previous values, which start at 0.
	 */
	private int deviceCurrentjourney2;
	private int devicetotaljourney2;
	private int deviceMotorControlState;

	private LinearLayout journeytimelayout;
	private Button journeytimebtn;
	private TextView journeytimeTv;

	private LinearLayout setautocloselayout;
	private LinearLayout autocloselayout;
	private RadioGroup autoclosegroup;
	private RadioButton autocloseenableradio;
	private RadioButton autoclosedisableradio;
	private LinearLayout closedelaytimelayout;
	private Button closedelaytimebtn;

	private LinearLayout keylocklayout;
	private RadioGroup keylockgroup;
	private RadioButton keylockenableradio;
	private RadioButton keylockdisableradio;

	private LinearLayout motordirectionlayout;
	private RadioGroup motordirectiongroup;
	private RadioButton motorclockwiseradio;
	private RadioButton motoranticlockwiseradio;
	private LinearLayout motorspeedlayout;
	private RadioGroup motorspeedgroup;
	private RadioButton motorspeedslowradio;
	private RadioButton motorspeedmediumradio;
	private RadioButton motorspeedfastradio;

	private LinearLayout setsoftlayout;
	private LinearLayout softlayout;
	private RadioGroup softgroup;
	private RadioButton softenableradio;
	private RadioButton softdisableradio;
	private LinearLayout softstarttimelayout;
	private Button softstarttimebtn;
	private LinearLayout softstoptimelayout;
	private Button softstoptimebtn;

	private LinearLayout limitswitchlayout;
	private RadioGroup limitswitchgroup;
	private RadioButton limitswitchopenradio;
	private RadioButton limitswitchcloseradio;

	private LinearLayout irswitchlayout;
	private RadioGroup irswitchgroup;
	private RadioButton irswitchopenradio;
	private RadioButton irswitchcloseradio;

	private LinearLayout rfmethodlayout;
	private RadioGroup rfmethodgroup;
	private RadioButton rfmethodseparateradio;
	private RadioButton rfmethodcircularradio;
	private LinearLayout rflearnlayout;
	private RelativeLayout rfalllayout;
	private LinearLayout rftopkeylayout;
	private LinearLayout rfbottomkeylayout;
	private Button rfallbtn;
	private Button rfkey1btn;
	private Button rfkey2btn;
	private Button rfkey3btn;
	private Button rfkey4btn;

	private ImageButton backbtn;

	private Database mdatabase;
	private SendControlCommand sendcommand;
	private ReceiveDataManager rcvdatamanager;
	private TCPBindService doorbindservice;

	/**
	 * Binding is asynchronous, so the command sender cannot be built in onCreate. It is built
	 * here, once the service object is available.
	 */
	private ServiceConnection doorbindserviceconn = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only succeeds if TCPBindService returns its TCPBinderService binder from
			// onBind.
			TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) service;
			doorbindservice = binder.getService();
			// This activity's listener is set on the service, so TCP replies reach
			// tcpserverlistener from here on.
			doorbindservice.setTCPServiceListener(tcpserverlistener);
			// Until this runs, sendcommand is null, and onClick and onCheckedChanged return early.
			// Radio changes made before the connection are therefore neither sent nor reverted.
			initSendControlCommand();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	};

	/**
	 * Handles the three actions registered in initBroadcastReceiver. Any other action falls
	 * through without effect.
	 */
	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// A setting-status broadcast means the database row may have changed, so all fields
			// are reloaded and every section is redrawn.
			if ( intent.getAction().equals("udp_monitor_receive_setting_status") ){
				getLocalDatabase();
				refreshDeviceSettings();
			}else if ( intent.getAction().equals("udp_monitor_receive_scan_information") ){
				// Scan and network-status broadcasts re-read only the "online" column for this
				// MAC, then ask the sender to refresh its network state. The other fields are left
				// as they are.
				mdatabase.open();
				Cursor search = mdatabase.queryData("door_control_device", "online", "mac", devicemac);
				if ( search.moveToFirst() ){
					deviceonline = search.getInt(search.getColumnIndex("online"));
				}
				search.close();
				mdatabase.close();
				// The broadcast can arrive before the service connects, when sendcommand is still
				// null.
				if ( sendcommand != null ){
					sendcommand.refreshNetworkStatus();
				}
			}else if ( intent.getAction().equals("check_network_status_change") ){
				mdatabase.open();
				Cursor search = mdatabase.queryData("door_control_device", "online", "mac", devicemac);
				if ( search.moveToFirst() ){
					deviceonline = search.getInt(search.getColumnIndex("online"));
				}
				search.close();
				mdatabase.close();
				if ( sendcommand != null ){
					sendcommand.refreshNetworkStatus();
				}
				// Both extras default to 0 when absent, so a broadcast without "network_status"
				// never shows the toast.
				int networkstatus = intent.getIntExtra("network_status", 0);
				int checknum = intent.getIntExtra("num_", 0);
				// The no-network toast needs status -1 and a check count of at least 3. For
				// example, status -1 with num_ 2 shows nothing, and with num_ 3 the toast appears.
				if ( networkstatus == -1 ){
					if ( checknum >= 3 ){
						MainDefine.toastNoNetwork(DeviceDoorAdvancedNewActivity.this);
					}
				}
			}
		}	
	};

	/**
	 * All three callbacks are empty, so the outcome of a sent command is not shown here. The UI
	 * changes only when a TCP reply or broadcast reloads the database.
	 */
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener(){

		@Override
		public void SendCommandSuccess(UDPPackageParse udpparse) {
		}

		@Override
		public void SendRemoteCommand() {

		}

		@Override
		public void SendCommandTimeout() {
		}
	};

	/**
	 * Only TCP command 6 is handled. Other TCP commands and timeouts are ignored.
	 */
	private TCPServiceListener tcpserverlistener = new TCPServiceListener(){

		@Override
		public void TCPReceiveData(TCPPackageParse tcpparse) {

			// TCP command 6 wraps a UDP device package
			if ( tcpparse.getCommand() == 6 ){
				// A one-byte payload carries no setting data, so the full device data is requested
				// over HTTP instead. Its listener is empty, so the screen is not refreshed from
				// that request.
				if ( tcpparse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH ){
					HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(DeviceDoorAdvancedNewActivity.this, devicemac);
					httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
					httpgetdevicedata.startHTTPGetDeviceData();
				}else if( tcpparse.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH ){
					// Each case follows the same pattern. ReceiveDataManager writes the embedded
					// package to the database. Only when that returns true are the fields reloaded
					// and the matching section redrawn, so a failed update leaves the screen
					// unchanged.
					switch(tcpparse.getUDPPackageData().getCommand()){
					case 0x2200:
					{
						// This case refreshes every section through refreshDeviceSettings, not
						// just one.
						boolean result = rcvdatamanager.updateSettingToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceSettings();
						}
					}
					break;
					case 0x2201:
					{
						// Redraws only the journey button text.
						boolean result = rcvdatamanager.updateTotalJourneyToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceTotalJourney();
						}
					}
					break;

					case 0x2205:
					{
						boolean result = rcvdatamanager.updateAutoCloseToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceAutoClose();
						}
					}
					break;

					// refreshDeviceAutoClose also rewrites the close-delay button text, so the
					// delay update is shown through the same method as the auto-close flag.
					case 0x2202:
					{
						boolean result = rcvdatamanager.updateCloseDelayToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceAutoClose();
						}
					}
					break;

					case 0x2206:
					{
						boolean result = rcvdatamanager.updateLockSetToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceKeyLock();
						}
					}
					break;

					case 0x2210:
					{
						boolean result = rcvdatamanager.updateMotorSpeedToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceMotorSpeed();
						}
					}
					break;

					case 0x2211:
					{
						boolean result = rcvdatamanager.updateMotorDirectionToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceMotorDirection();
						}
					}
					break;

					case 0x2215:
					{
						boolean result = rcvdatamanager.updateSoftStartStopToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceSoftStartStop();
						}
					}
					break;

					// The start-time and stop-time cases both reuse refreshDeviceSoftStartStop,
					// which rewrites both time buttons. That method redraws only for project 4.
					case 0x2216:
					{
						boolean result = rcvdatamanager.updateSoftStartTimeToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceSoftStartStop();
						}
					}
					break;

					case 0x2217:
					{
						boolean result = rcvdatamanager.updateSoftStopTimeToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceSoftStartStop();
						}
					}
					break;

					case 0x2213:
					{
						boolean result = rcvdatamanager.updateLimitSwitchToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceLimitSwitch();
						}
					}
					break;

					case 0x2214:
					{
						boolean result = rcvdatamanager.updateIrSwitchToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceIrSwitch();
						}
					}
					break;

					case 0x2209:
					{
						// After a set-method update, the enabled or disabled state of all inputs
						// is recomputed, and for projects 4 and 7 the hardware dialog may appear.
						boolean result = rcvdatamanager.updateSetMethodToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshSetMethod();
						}
					}
					break;

					case 0x2231:
					{
						// Updates the remote-key method radios for projects 4 and 7.
						boolean result = rcvdatamanager.updateRfKeyMethodToDatabase(null, tcpparse.getUDPPackageData());
						if ( result ){
							getLocalDatabase();
							refreshDeviceRfMethod();
						}
					}
					break;

					// Embedded commands not listed above are ignored.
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

	/**
	 * Both callbacks are empty, so neither a failed nor a successful HTTP fetch changes this
	 * screen.
	 */
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener(){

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
		setContentView(R.layout.activity_device_door_advanced_new);

		// Order matters here. The MAC from the intent is needed by the database query, and the
		// loaded project value is needed by initView to pick the visible sections and titles.
		getIntentExtra();
		initDatabase();
		initReceiveDataManager();
		// Only starts the bind. sendcommand is created later, in onServiceConnected.
		initTCPService();
		initBroadcastReceiver();
		// Runs last so that refreshDeviceSettings inside it sees the fields loaded by
		// initDatabase.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// These undo the bind and registration made in onCreate. Skipping them would leak the
		// connection and the receiver.
		unbindService(doorbindserviceconn);
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Without a sender, any command call would dereference null. The back button is exempt so
		// the screen can still be closed before the service connects.
		if ( sendcommand == null && v.getId() != R.id.device_door_advanced_back_btn ){
			return;
		}
		switch( v.getId()){
		case R.id.device_door_advanced_back_btn:
		{
			finish();
		}
		break;

		case R.id.device_door_advanced_journey_time_btn:
		{
			// Projects 1 and 5 enter a journey value. Projects 4, 7 and 8 start a calibration
			// instead. Any other project does nothing on this button.
			switch (deviceproject) {

			case 1:
			case 5:
			{
				final CustomEditDialog journeydialog = new CustomEditDialog(this);
				journeydialog.setTitle(R.string.device_door_advanced_dialog_journey_title);
				journeydialog.setMessage(R.string.device_door_advanced_dialog_journey_dialog_message);
				// The dialog is prefilled with the current total journey and limited to numeric
				// input.
				journeydialog.setEditText(String.valueOf(devicetotaljourney), R.string.device_door_advanced_dialog_journey_edit_message, InputType.TYPE_CLASS_NUMBER);
				journeydialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener(){
	
					@Override
					public void onClick(CustomEditDialog dialog, String inputstring) {
						if ( DataManager.isStringAllNumber(inputstring) ){
							// Bounds 15 and 255 are passed to isNumberInRange. On failure the
							// dialog stays open with a range message so the user can correct the
							// input.
							if ( !DataManager.isNumberInRange(inputstring, 15, 255) ){
								dialog.setMessage(R.string.device_door_advanced_dialog_journey_range_error_message);
							}else{
								devicetotaljourney = Integer.valueOf(inputstring);
								// The value is sent as a single byte, so an entry of 200 goes out
								// as the byte 0xC8, which is -56 as a Java byte.
								sendcommand.startSendControlCommand(0x0301, (byte)devicetotaljourney, 3);
								// The button is updated straight from the input before any device
								// reply. A later reload overwrites it with the stored value.
								journeytimebtn.setText(inputstring+getResources().getString(R.string.device_door_advanced_time_unit));
								dialog.dismiss();
							}
						}else{
							dialog.setMessage(R.string.device_door_advanced_dialog_journey_format_error_message);
						}
						
					}
					
				});
				journeydialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener(){

					@Override
					public void onClick(CustomEditDialog dialog) {
						dialog.dismiss();
					}
					
				});
				journeydialog.setCanceledOnTouchOutside(false);
				journeydialog.show();
			}
			break;

			// No value is sent. The button shows a calibrating text until a total-journey reply or
			// reload redraws it.
			case 4:
			case 7:
			case 8:
				// start journey calibration on the device
				sendcommand.startSendControlCommand(0x0301, 3);
				journeytimebtn.setText(getResources().getString(R.string.device_door_advanced_calibrating_journey_text));
				break;
			default:
				break;
			}

		}
		break;

		case R.id.device_door_advanced_close_delay_time_btn:
		{
			// Edits the auto-close delay, prefilled with the current deviceautoclosetime.
			final CustomEditDialog delaydialog = new CustomEditDialog(this);
			delaydialog.setTitle(R.string.device_door_advanced_dialog_auto_close_delay_title);
			delaydialog.setMessage(R.string.device_door_advanced_dialog_auto_close_delay_message);
			delaydialog.setEditText(String.valueOf(deviceautoclosetime), R.string.device_door_advanced_dialog_auto_close_delay_edit_message, InputType.TYPE_CLASS_NUMBER);
			delaydialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener(){

				@Override
				public void onClick(CustomEditDialog dialog, String inputstring) {
					if ( DataManager.isStringAllNumber(inputstring) ){
						// Bounds 0 and 65535 are passed, which is the range of 16 unsigned bits.
						if ( !DataManager.isNumberInRange(inputstring, 0, 65535) ){
							dialog.setMessage(R.string.device_door_advanced_dialog_delay_range_error_message);
						}else{
							deviceautoclosetime = Integer.valueOf(inputstring);
							// The value is sent as a short, so 65535 becomes -1 as a Java short,
							// which has the same bit pattern 0xFFFF.
							sendcommand.startSendControlCommand(0x0302, (short)deviceautoclosetime, 3);
							closedelaytimebtn.setText(inputstring+getResources().getString(R.string.device_door_advanced_time_unit));
							dialog.dismiss();
						}
					}else{
						dialog.setMessage(R.string.device_door_advanced_dialog_delay_format_error_message);
					}
				}
				
			});
			delaydialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener(){

				@Override
				public void onClick(CustomEditDialog dialog) {
					dialog.dismiss();
				}
				
			});
			delaydialog.setCanceledOnTouchOutside(false);
			delaydialog.show();
		}
		break;

		case R.id.device_door_advanced_soft_start_time_btn:
		{
			// Edits the soft-start time, which is prefilled and limited to numeric input like the
			// other dialogs.
			final CustomEditDialog starttimeDialog = new CustomEditDialog(this);
			starttimeDialog.setTitle(R.string.custom_dialog_warn_title_text);
			starttimeDialog.setMessage(R.string.device_door_advanced_dialog_soft_start_time_message);
			starttimeDialog.setEditText(String.valueOf(devicesoftstarttime), R.string.device_door_advanced_dialog_soft_start_stop_edit_message, InputType.TYPE_CLASS_NUMBER);
			starttimeDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener(){

				@Override
				public void onClick(CustomEditDialog dialog, String inputstring) {
					if ( DataManager.isStringAllNumber(inputstring) ){
						// Bounds 0 and 3 are passed. The delay dialog's range and format messages
						// are reused here.
						if ( !DataManager.isNumberInRange(inputstring, 0, 3) ){
							dialog.setMessage(R.string.device_door_advanced_dialog_delay_range_error_message);
						}else{
							devicesoftstarttime = Integer.valueOf(inputstring);
							sendcommand.startSendControlCommand(0x0316, (byte)devicesoftstarttime, 3);
							// The button text uses the parsed number, not the raw input, so typing
							// "03" shows 3.
							softstarttimebtn.setText(devicesoftstarttime+getResources().getString(R.string.device_door_advanced_time_unit));
							dialog.dismiss();
						}
					}else{
						dialog.setMessage(R.string.device_door_advanced_dialog_delay_format_error_message);
					}
				}
				
			});
			starttimeDialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener(){

				@Override
				public void onClick(CustomEditDialog dialog) {
					dialog.dismiss();
				}
				
			});
			starttimeDialog.setCanceledOnTouchOutside(false);
			starttimeDialog.show();
		}
		break;

		case R.id.device_door_advanced_soft_stop_time_btn:
		{
			// Mirrors the soft-start dialog, but writes devicesoftstoptime with command 0x0317.
			final CustomEditDialog stoptimeDialog = new CustomEditDialog(this);
			stoptimeDialog.setTitle(R.string.custom_dialog_warn_title_text);
			stoptimeDialog.setMessage(R.string.device_door_advanced_dialog_soft_stop_time_message);
			stoptimeDialog.setEditText(String.valueOf(devicesoftstoptime), R.string.device_door_advanced_dialog_soft_start_stop_edit_message, InputType.TYPE_CLASS_NUMBER);
			stoptimeDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomEditDialogListener(){

				@Override
				public void onClick(CustomEditDialog dialog, String inputstring) {
					if ( DataManager.isStringAllNumber(inputstring) ){
						if ( !DataManager.isNumberInRange(inputstring, 0, 3) ){
							dialog.setMessage(R.string.device_door_advanced_dialog_delay_range_error_message);
						}else{
							devicesoftstoptime = Integer.valueOf(inputstring);
							sendcommand.startSendControlCommand(0x0317, (byte)devicesoftstoptime, 3);
							softstoptimebtn.setText(devicesoftstoptime+getResources().getString(R.string.device_door_advanced_time_unit));
							dialog.dismiss();
						}
					}else{
						dialog.setMessage(R.string.device_door_advanced_dialog_delay_format_error_message);
					}
				}
				
			});
			stoptimeDialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomEditDialogListener(){

				@Override
				public void onClick(CustomEditDialog dialog) {
					dialog.dismiss();
				}
				
			});
			stoptimeDialog.setCanceledOnTouchOutside(false);
			stoptimeDialog.show();
		}
		break;

		case R.id.device_door_advanced_remote_control_learning_all_btn:
			// All five learning buttons send command 0x0210 with a one-byte key index. The "all"
			// button sends 0, and keys 1 to 4 send 1 to 4.
			sendcommand.startSendControlCommand(0x0210, (byte)0x00, 3);
			break;

		case R.id.device_door_advanced_remote_control_learning_key1_btn:
			sendcommand.startSendControlCommand(0x0210, (byte)0x01, 3);
			break;

		case R.id.device_door_advanced_remote_control_learning_key2_btn:
			sendcommand.startSendControlCommand(0x0210, (byte)0x02, 3);
			break;

		case R.id.device_door_advanced_remote_control_learning_key3_btn:
			sendcommand.startSendControlCommand(0x0210, (byte)0x03, 3);
			break;
			
		case R.id.device_door_advanced_remote_control_learning_key4_btn:
			sendcommand.startSendControlCommand(0x0210, (byte)0x04, 3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checked changes made before the service connects are dropped. The radio keeps the user's
		// choice until the next reload resets it.
		if ( sendcommand == null ){
			return;
		}
		switch( checkedId ){
		// Enabling or disabling auto close also shows or hides the delay row at once, without
		// waiting for a reply.
		case R.id.device_door_advanced_auto_close_enable:
			sendcommand.startSendControlCommand(0x0305, (byte)0x01, 3);
			closedelaytimelayout.setVisibility(View.VISIBLE);
			break;
		case R.id.device_door_advanced_auto_close_disable:
			sendcommand.startSendControlCommand(0x0305, (byte)0x00, 3);
			closedelaytimelayout.setVisibility(View.GONE);
			break;

		case R.id.device_door_advanced_set_key_lock_enable:
			sendcommand.startSendControlCommand(0x0306, (byte)0x01, 3);
			break;
		case R.id.device_door_advanced_set_key_lock_disable:
			sendcommand.startSendControlCommand(0x0306, (byte)0x00, 3);
			break;

		// Direction uses 0 for clockwise and 1 for anticlockwise, which is the same mapping
		// refreshDeviceMotorDirection reads back.
		case R.id.device_door_advanced_set_motor_direction_clockwise:
			sendcommand.startSendControlCommand(0x0311, (byte)0x00, 3);
			break;

		case R.id.device_door_advanced_set_motor_direction_anticlockwise:
			sendcommand.startSendControlCommand(0x0311, (byte)0x01, 3);
			break;

		// Speed uses 0, 1 and 2 for slow, medium and fast, matching refreshDeviceMotorSpeed.
		case R.id.device_door_advanced_set_motor_speed_slow:
			sendcommand.startSendControlCommand(0x0310, (byte)0x00, 3);
			break;

		case R.id.device_door_advanced_set_motor_speed_medium:
			sendcommand.startSendControlCommand(0x0310, (byte)0x01, 3);
			break;

		case R.id.device_door_advanced_set_motor_speed_fast:
			sendcommand.startSendControlCommand(0x0310, (byte)0x02, 3);
			break;

		// Toggling soft start/stop also shows or hides both time rows immediately.
		case R.id.device_door_advanced_set_soft_start_stop_enable:
			sendcommand.startSendControlCommand(0x0315, (byte)0x01, 3);
			softstarttimelayout.setVisibility(View.VISIBLE);
			softstoptimelayout.setVisibility(View.VISIBLE);
			break;
		case R.id.device_door_advanced_set_soft_start_stop_disable:
			sendcommand.startSendControlCommand(0x0315, (byte)0x00, 3);
			softstarttimelayout.setVisibility(View.GONE);
			softstoptimelayout.setVisibility(View.GONE);
			break;

		// Limit and IR switches both send 0 for normally open and 1 for normally closed.
		case R.id.device_door_advanced_set_limit_normally_open:
			sendcommand.startSendControlCommand(0x0313, (byte)0x00, 3);
			break;
		case R.id.device_door_advanced_set_limit_normally_close:
			sendcommand.startSendControlCommand(0x0313, (byte)0x01, 3);
			break;

		case R.id.device_door_advanced_set_ir_normally_open:
			sendcommand.startSendControlCommand(0x0314, (byte)0x00, 3);
			break;
		case R.id.device_door_advanced_set_ir_normally_close:
			sendcommand.startSendControlCommand(0x0314, (byte)0x01, 3);
			break;

		// Remote-key method sends 0 for separate keys and 1 for circular, matching
		// refreshDeviceRfMethod.
		case R.id.device_door_advanced_set_remote_control_separate_key:
			sendcommand.startSendControlCommand(0x0331, (byte)0x00, 3);
			break;
		case R.id.device_door_advanced_set_remote_control_circular_key:
			sendcommand.startSendControlCommand(0x0331, (byte)0x01, 3);
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up every view, wires the click listeners, sets visibility per project, and fills in
	 * the loaded values. The radio-group listeners are attached last.
	 */
	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.device_door_advanced_back_btn);
		// Each listener is attached only if the view exists in the layout. The other lookups are
		// used later without a null check.
		if ( backbtn != null ){
			backbtn.setOnClickListener(this);
		}

		journeytimelayout = (LinearLayout)findViewById(R.id.device_door_advanced_journey_time_layout);
		journeytimebtn = (Button)findViewById(R.id.device_door_advanced_journey_time_btn);
		if ( journeytimebtn != null ){
			journeytimebtn.setOnClickListener(this);
		}
		journeytimeTv = (TextView)findViewById(R.id.device_door_advanced_journey_time_tv);
		// The journey row title depends on the project. It is a plain title for 1 and 5 and a
		// calibrate title for 4, 7 and 8. Other projects keep the layout's text.
		switch (deviceproject) {
		case 1:
		case 5:
			journeytimeTv.setText(getString(R.string.device_door_advanced_journey_time_title));
			break;

		case 4:
		case 7:
		case 8:
			journeytimeTv.setText(getString(R.string.device_curtain_advanced_calibrate_journey_title));
			break;
		default:
			break;
		}

		setautocloselayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_auto_close_layout);
		autocloselayout = (LinearLayout)findViewById(R.id.device_door_advanced_auto_close_layout);
		autoclosegroup = (RadioGroup)findViewById(R.id.device_door_advanced_auto_close_radio_group);
		autocloseenableradio = (RadioButton)findViewById(R.id.device_door_advanced_auto_close_enable);
		autoclosedisableradio = (RadioButton)findViewById(R.id.device_door_advanced_auto_close_disable);
		closedelaytimelayout = (LinearLayout)findViewById(R.id.device_door_advanced_close_delay_time_layout);
		closedelaytimebtn = (Button)findViewById(R.id.device_door_advanced_close_delay_time_btn);
		if ( closedelaytimebtn != null ){
			closedelaytimebtn.setOnClickListener(this);
		}

		keylocklayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_key_lock_layout);
		keylockgroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_key_lock_radio_group);
		keylockenableradio = (RadioButton)findViewById(R.id.device_door_advanced_set_key_lock_enable);
		keylockdisableradio = (RadioButton)findViewById(R.id.device_door_advanced_set_key_lock_disable);
		
		motordirectionlayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_motor_direction_layout);
		motordirectiongroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_motor_direction_radio_group);
		motorclockwiseradio = (RadioButton)findViewById(R.id.device_door_advanced_set_motor_direction_clockwise);
		motoranticlockwiseradio = (RadioButton)findViewById(R.id.device_door_advanced_set_motor_direction_anticlockwise);
		motorspeedlayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_motor_speed_layout);
		motorspeedgroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_motor_speed_radio_group);
		motorspeedslowradio = (RadioButton)findViewById(R.id.device_door_advanced_set_motor_speed_slow);
		motorspeedmediumradio = (RadioButton)findViewById(R.id.device_door_advanced_set_motor_speed_medium);
		motorspeedfastradio = (RadioButton)findViewById(R.id.device_door_advanced_set_motor_speed_fast);

		setsoftlayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_soft_start_stop_layout);
		softlayout = (LinearLayout)findViewById(R.id.device_door_advanced_soft_start_stop_layout);
		softgroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_soft_start_stop_radio_group);
		softenableradio = (RadioButton)findViewById(R.id.device_door_advanced_set_soft_start_stop_enable);
		softdisableradio = (RadioButton)findViewById(R.id.device_door_advanced_set_soft_start_stop_disable);
		softstarttimelayout = (LinearLayout)findViewById(R.id.device_door_advanced_soft_start_time_layout);
		softstarttimebtn = (Button)findViewById(R.id.device_door_advanced_soft_start_time_btn);
		if ( softstarttimebtn != null ){
			softstarttimebtn.setOnClickListener(this);
		}
		softstoptimelayout = (LinearLayout)findViewById(R.id.device_door_advanced_soft_stop_time_layout);
		softstoptimebtn = (Button)findViewById(R.id.device_door_advanced_soft_stop_time_btn);
		if ( softstoptimebtn != null ){
			softstoptimebtn.setOnClickListener(this);
		}

		limitswitchlayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_limit_status_layout);
		limitswitchgroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_limit_status_radio_group);
		limitswitchopenradio = (RadioButton)findViewById(R.id.device_door_advanced_set_limit_normally_open);
		limitswitchcloseradio = (RadioButton)findViewById(R.id.device_door_advanced_set_limit_normally_close);

		irswitchlayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_ir_status_layout);
		irswitchgroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_ir_status_radio_group);
		irswitchopenradio = (RadioButton)findViewById(R.id.device_door_advanced_set_ir_normally_open);
		irswitchcloseradio = (RadioButton)findViewById(R.id.device_door_advanced_set_ir_normally_close);

		rfmethodlayout = (LinearLayout)findViewById(R.id.device_door_advanced_set_remote_control_method_layout);
		rfmethodgroup = (RadioGroup)findViewById(R.id.device_door_advanced_set_remote_control_method_radio_group);
		rfmethodseparateradio = (RadioButton)findViewById(R.id.device_door_advanced_set_remote_control_separate_key);
		rfmethodcircularradio = (RadioButton)findViewById(R.id.device_door_advanced_set_remote_control_circular_key);
		rflearnlayout = (LinearLayout)findViewById(R.id.device_door_advanced_remote_control_learning_layout);
		rfalllayout = (RelativeLayout)findViewById(R.id.device_door_advanced_remote_control_learning_all_layout);
		rftopkeylayout = (LinearLayout)findViewById(R.id.device_door_advanced_remote_control_learning_top_key_layout);
		rfbottomkeylayout = (LinearLayout)findViewById(R.id.device_door_advanced_remote_control_learning_bottom_key_layout);
		rfallbtn = (Button)findViewById(R.id.device_door_advanced_remote_control_learning_all_btn);
		if ( rfallbtn != null ){
			rfallbtn.setOnClickListener(this);
		}
		rfkey1btn = (Button)findViewById(R.id.device_door_advanced_remote_control_learning_key1_btn);
		if ( rfkey1btn != null ){
			rfkey1btn.setOnClickListener(this);
		}
		rfkey2btn = (Button)findViewById(R.id.device_door_advanced_remote_control_learning_key2_btn);
		if ( rfkey2btn != null ){
			rfkey2btn.setOnClickListener(this);
		}
		rfkey3btn = (Button)findViewById(R.id.device_door_advanced_remote_control_learning_key3_btn);
		if ( rfkey3btn != null ){
			rfkey3btn.setOnClickListener(this);
		}
		rfkey4btn = (Button)findViewById(R.id.device_door_advanced_remote_control_learning_key4_btn);
		if ( rfkey4btn != null ){
			rfkey4btn.setOnClickListener(this);
		}
		// refreshDeviceSettings calls setChecked. It runs before the group listeners are attached,
		// so the initial values are not sent back to the device as commands.
		initLayout();
		refreshDeviceSettings();

		// For projects 4 and 7, several groups were already reattached inside the refresh methods.
		// Setting the same listener again changes nothing.
		if ( autoclosegroup != null ){
			autoclosegroup.setOnCheckedChangeListener(this);
		}

		if ( keylockgroup != null ){
			keylockgroup.setOnCheckedChangeListener(this);
		}

		if ( motordirectiongroup != null ){
			motordirectiongroup.setOnCheckedChangeListener(this);
		}

		if ( motorspeedgroup != null ){
			motorspeedgroup.setOnCheckedChangeListener(this);
		}

		if ( softgroup != null ){
			softgroup.setOnCheckedChangeListener(this);
		}

		if ( limitswitchgroup != null ){
			limitswitchgroup.setOnCheckedChangeListener(this);
		}

		if ( irswitchgroup != null ){
			irswitchgroup.setOnCheckedChangeListener(this);
		}

		if ( rfmethodgroup != null ){
			rfmethodgroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Sets section visibility by project. A project outside 1, 4, 5, 7 and 8 leaves every section
	 * as the layout defines it.
	 */
	private void initLayout(){
		switch (deviceproject) {
		case 1:
		case 5:
			journeytimelayout.setVisibility(View.VISIBLE);
			setautocloselayout.setVisibility(View.VISIBLE);
			// Projects 1 and 5 hide the auto-close radios but keep the delay row, so only the
			// delay time can be edited.
			autocloselayout.setVisibility(View.GONE);
			closedelaytimelayout.setVisibility(View.VISIBLE);
			keylocklayout.setVisibility(View.GONE);
			motordirectionlayout.setVisibility(View.GONE);
			motorspeedlayout.setVisibility(View.GONE);
			setsoftlayout.setVisibility(View.GONE);
			softlayout.setVisibility(View.GONE);
			softstarttimelayout.setVisibility(View.GONE);
			softstoptimelayout.setVisibility(View.GONE);
			limitswitchlayout.setVisibility(View.GONE);
			irswitchlayout.setVisibility(View.GONE);
			rfmethodlayout.setVisibility(View.GONE);
			rflearnlayout.setVisibility(View.GONE);
			rfalllayout.setVisibility(View.GONE);
			rftopkeylayout.setVisibility(View.GONE);
			rfbottomkeylayout.setVisibility(View.GONE);
			break;

		// Project 4 shows every settings section and hides all remote-learning rows.
		case 4:
			journeytimelayout.setVisibility(View.VISIBLE);
			setautocloselayout.setVisibility(View.VISIBLE);
			autocloselayout.setVisibility(View.VISIBLE);
			closedelaytimelayout.setVisibility(View.VISIBLE);
			keylocklayout.setVisibility(View.VISIBLE);
			motordirectionlayout.setVisibility(View.VISIBLE);
			motorspeedlayout.setVisibility(View.VISIBLE);
			setsoftlayout.setVisibility(View.VISIBLE);
			softlayout.setVisibility(View.VISIBLE);
			softstarttimelayout.setVisibility(View.VISIBLE);
			softstoptimelayout.setVisibility(View.VISIBLE);
			limitswitchlayout.setVisibility(View.VISIBLE);
			irswitchlayout.setVisibility(View.VISIBLE);
			rfmethodlayout.setVisibility(View.VISIBLE);
			rflearnlayout.setVisibility(View.GONE);
			rfalllayout.setVisibility(View.GONE);
			rftopkeylayout.setVisibility(View.GONE);
			rfbottomkeylayout.setVisibility(View.GONE);
			break;

		// Project 7 shows journey, auto close, motor direction and remote method, plus only the
		// "learn all" learning row.
		case 7:
			journeytimelayout.setVisibility(View.VISIBLE);
			setautocloselayout.setVisibility(View.VISIBLE);
			autocloselayout.setVisibility(View.VISIBLE);
			closedelaytimelayout.setVisibility(View.VISIBLE);
			keylocklayout.setVisibility(View.GONE);
			motordirectionlayout.setVisibility(View.VISIBLE);
			motorspeedlayout.setVisibility(View.GONE);
			setsoftlayout.setVisibility(View.GONE);
			softlayout.setVisibility(View.GONE);
			softstarttimelayout.setVisibility(View.GONE);
			softstoptimelayout.setVisibility(View.GONE);
			limitswitchlayout.setVisibility(View.GONE);
			irswitchlayout.setVisibility(View.GONE);
			rfmethodlayout.setVisibility(View.VISIBLE);
			rflearnlayout.setVisibility(View.VISIBLE);
			rfalllayout.setVisibility(View.VISIBLE);
			rftopkeylayout.setVisibility(View.GONE);
			rfbottomkeylayout.setVisibility(View.GONE);
			break;

		// Project 8 does not set the soft time rows or the "learn all" and key rows. Those keep
		// their layout visibility, but their parent sections are hidden.
		case 8:
			journeytimelayout.setVisibility(View.VISIBLE);
			setautocloselayout.setVisibility(View.VISIBLE);
			autocloselayout.setVisibility(View.GONE);
			closedelaytimelayout.setVisibility(View.VISIBLE);
			keylocklayout.setVisibility(View.GONE);
			motordirectionlayout.setVisibility(View.GONE);
			motorspeedlayout.setVisibility(View.GONE);
			setsoftlayout.setVisibility(View.GONE);
			limitswitchlayout.setVisibility(View.GONE);
			irswitchlayout.setVisibility(View.GONE);
			rfmethodlayout.setVisibility(View.GONE);
			rflearnlayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the MAC and type come from the intent. Everything else is read from the database.
	 */
	private void getIntentExtra(){
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		// Defaults to 2 when the extra is missing. If the database row is found, getLocalDatabase
		// overwrites it.
		devicetype = intent.getIntExtra("device_type", 2);
	}

	/**
	 * The Database helper is created once and reused. Each query opens and closes it around the
	 * read.
	 */
	private void initDatabase(){
		mdatabase = new Database(this);
		getLocalDatabase();
	}

	/**
	 * Reloads every field from the row matching devicemac. If no row matches, the fields keep
	 * their previous values.
	 */
	private void getLocalDatabase(){
		mdatabase.open();
		String[] columns = new String[]{"name",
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
										"rf_key",

										"current_journey_2",
										"total_journey_2",
										"motor_control_state"
		};
		// Only the first matching row is read, so a duplicate MAC uses whichever row the cursor
		// returns first.
		Cursor search = mdatabase.queryData("door_control_device", columns , "mac", devicemac);
		if ( search != null ){
			if ( search.moveToFirst() ){
				devicename = search.getString(search.getColumnIndex("name"));
				devicetype = search.getInt(search.getColumnIndex("type"));
				deviceproject = search.getInt(search.getColumnIndex("project"));
				deviceip = search.getString(search.getColumnIndex("ip"));
				deviceonline = search.getInt(search.getColumnIndex("online"));
				devicecurrentjourney = search.getInt(search.getColumnIndex("current_journey"));
				devicesetmethod = search.getInt(search.getColumnIndex("set_method"));
				// Masking with 0xFF turns a value stored as a signed byte back into 0 to 255. For
				// example, -56 becomes 200.
				devicetotaljourney = ((int)search.getInt(search.getColumnIndex("total_journey"))) & 0XFF;
				deviceautoclose = search.getInt(search.getColumnIndex("auto_close"));
				deviceautoclosetime = search.getInt(search.getColumnIndex("delay_close"));
				devicekeylock = search.getInt(search.getColumnIndex("lock_set"));
				devicemotorspeed = search.getInt(search.getColumnIndex("motor_speed"));
				devicemotordirection = search.getInt(search.getColumnIndex("motor_direction"));
				devicesoftstartstop = search.getInt(search.getColumnIndex("soft_start_stop"));
				devicesoftstarttime = search.getInt(search.getColumnIndex("soft_start_time"));
				devicesoftstoptime = search.getInt(search.getColumnIndex("soft_stop_time"));
				devicelimitswitch = search.getInt(search.getColumnIndex("limit_switch"));
				deviceirswitch = search.getInt(search.getColumnIndex("ir_switch"));
				devicerfmethod = search.getInt(search.getColumnIndex("rf_key"));
				// The second-journey and motor-state columns are read only for project 8, which is
				// the only project refreshDeviceTotalJourney reads them for.
				if ( deviceproject == 8 ){
					deviceCurrentjourney2 = search.getInt(search.getColumnIndex("current_journey_2"));
					devicetotaljourney2 = search.getInt(search.getColumnIndex("total_journey_2"));
					deviceMotorControlState = search.getInt(search.getColumnIndex("motor_control_state"));
				}
			}
			search.close();
		}
		// The database is closed even when the cursor is null or empty.
		mdatabase.close();
	}

	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}

	private void initSendControlCommand(){
		// The type and project are captured when the service connects. A later change to
		// deviceproject from a reload does not reach this sender.
		sendcommand = new SendControlCommand(DeviceDoorAdvancedNewActivity.this, devicetype, deviceproject, devicemac, doorbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}

	private void initTCPService(){
		Intent startintent = new Intent(this, TCPBindService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running. onServiceConnected
		// follows later.
		bindService(startintent, doorbindserviceconn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * These three action strings must match the comparisons in monitorReceiveBroadcastReceiver.
	 */
	private void initBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("udp_monitor_receive_setting_status");
		filter.addAction("check_network_status_change");
		filter.addAction("udp_monitor_receive_scan_information");
		registerReceiver(monitorReceiveBroadcastReceiver, filter);
	}

	/**
	 * refreshSetMethod runs first, so the enabled state is set before the values are written into
	 * the radios and buttons.
	 */
	private void refreshDeviceSettings(){
		refreshSetMethod();
		refreshDeviceTotalJourney();
		refreshDeviceAutoClose();
		refreshDeviceKeyLock();
		refreshDeviceMotorDirection();
		refreshDeviceMotorSpeed();
		refreshDeviceSoftStartStop();
		refreshDeviceLimitSwitch();
		refreshDeviceIrSwitch();
		refreshDeviceRfMethod();
	}
	
	/**
	 * Applies only to projects 4 and 7. A set method of 0 disables every input, and 1 enables them
	 * all. Any other value leaves the current enabled state unchanged.
	 */
	private void refreshSetMethod(){
		if ( deviceproject == 4 ||
			 deviceproject == 7 ){
			switch (devicesetmethod) {
			case 0:
				// settings are made on the device hardware
				journeytimebtn.setEnabled(false);
				autocloseenableradio.setEnabled(false);
				autoclosedisableradio.setEnabled(false);
				closedelaytimebtn.setEnabled(false);
				keylockenableradio.setEnabled(false);
				keylockdisableradio.setEnabled(false);
				motorclockwiseradio.setEnabled(false);
				motoranticlockwiseradio.setEnabled(false);
				motorspeedslowradio.setEnabled(false);
				motorspeedmediumradio.setEnabled(false);
				motorspeedfastradio.setEnabled(false);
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
				// The first time method 0 is seen, a warning dialog is shown. Later reloads only
				// keep the inputs disabled.
				if ( showsettingdialog ){
					CustomDialog setbyhardwaredialog = new CustomDialog(this);
					setbyhardwaredialog.setTitle(R.string.custom_dialog_warn_title_text);
					setbyhardwaredialog.setMessage(R.string.device_door_advanced_dialog_settings_by_hardware);
					setbyhardwaredialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){

						@Override
						public void onClick(CustomDialog dialog) {
							dialog.dismiss();
						}
						
					});
					setbyhardwaredialog.setCanceledOnTouchOutside(false);
					setbyhardwaredialog.show();
					showsettingdialog = false;
				}
				break;
			case 1:
				journeytimebtn.setEnabled(true);
				autocloseenableradio.setEnabled(true);
				autoclosedisableradio.setEnabled(true);
				closedelaytimebtn.setEnabled(true);
				keylockenableradio.setEnabled(true);
				keylockdisableradio.setEnabled(true);
				motorclockwiseradio.setEnabled(true);
				motoranticlockwiseradio.setEnabled(true);
				motorspeedslowradio.setEnabled(true);
				motorspeedmediumradio.setEnabled(true);
				motorspeedfastradio.setEnabled(true);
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
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes the total journey followed by the time unit into the journey button.
	 */
	private void refreshDeviceTotalJourney(){
		if ( deviceproject == 8 ){
			// separate left and right journeys when the motor control state is 0
			if ( deviceMotorControlState == 0 ){
				// For example, totals of 20 and 25 show "L:20" and "R:25", each with the unit
				// appended.
				journeytimebtn.setText("L:"+String.valueOf(devicetotaljourney)+getResources().getString(R.string.device_door_advanced_time_unit)+" R:"+String.valueOf(devicetotaljourney2)+getResources().getString(R.string.device_door_advanced_time_unit));
			}else{
				journeytimebtn.setText(String.valueOf(devicetotaljourney)+getResources().getString(R.string.device_door_advanced_time_unit));
			}
		}else{
			journeytimebtn.setText(String.valueOf(devicetotaljourney)+getResources().getString(R.string.device_door_advanced_time_unit));
		}
	}

	/**
	 * The radios are set only for projects 4 and 7. The delay text is rewritten for every project.
	 */
	private void refreshDeviceAutoClose(){
		if ( deviceproject == 4 ||
				 deviceproject == 7) {
			// The listener is detached while setChecked runs. Otherwise the programmatic change
			// would call onCheckedChanged and send the value back to the device.
			autoclosegroup.setOnCheckedChangeListener(null);
			if ( deviceautoclose == 1 ){
				autocloseenableradio.setChecked(true);
				closedelaytimelayout.setVisibility(View.VISIBLE);
			}else if( deviceautoclose == 0){
				autoclosedisableradio.setChecked(true);
				closedelaytimelayout.setVisibility(View.GONE);
			}else{
				autoclosedisableradio.setChecked(true);
				closedelaytimelayout.setVisibility(View.GONE);
			}
			autoclosegroup.setOnCheckedChangeListener(this);
		}
		// For projects 1 and 5 this is the only part that updates, which matches their layout
		// showing only the delay row.
		closedelaytimebtn.setText(String.valueOf(deviceautoclosetime)+getResources().getString(R.string.device_door_advanced_time_unit));
	}

	/**
	 * Key lock is redrawn only for project 4. A value other than 1 shows as disabled.
	 */
	private void refreshDeviceKeyLock(){
		if ( deviceproject == 4 ){
			keylockgroup.setOnCheckedChangeListener(null);
			if ( devicekeylock == 1){
				keylockenableradio.setChecked(true);
			}else if( devicekeylock == 0 ){
				keylockdisableradio.setChecked(true);
			}else{
				keylockdisableradio.setChecked(true);
			}
			keylockgroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Applies to projects 4 and 7. A value other than 0 or 1 falls back to clockwise.
	 */
	private void refreshDeviceMotorDirection(){
		if ( deviceproject == 4 ||
			 deviceproject == 7) {
			motordirectiongroup.setOnCheckedChangeListener(null);
			if ( devicemotordirection == 0){
				motorclockwiseradio.setChecked(true);
			}else if( devicemotordirection == 1 ){
				motoranticlockwiseradio.setChecked(true);
			}else{
				motorclockwiseradio.setChecked(true);
			}
			motordirectiongroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Project 4 only. An unknown speed value falls back to slow.
	 */
	private void refreshDeviceMotorSpeed(){
		if ( deviceproject == 4 ){
			motorspeedgroup.setOnCheckedChangeListener(null);
			if (devicemotorspeed == 0 ){
				motorspeedslowradio.setChecked(true);
			}else if( devicemotorspeed == 1 ){
				motorspeedmediumradio.setChecked(true);
			}else if( devicemotorspeed == 2 ){
				motorspeedfastradio.setChecked(true);
			}else{
				motorspeedslowradio.setChecked(true);
			}
			motorspeedgroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Project 4 only. Any value other than 1 shows soft start/stop as disabled and hides both time
	 * rows.
	 */
	private void refreshDeviceSoftStartStop(){
		if ( deviceproject == 4 ){
			softgroup.setOnCheckedChangeListener(null);
			if ( devicesoftstartstop == 0 ){
				softdisableradio.setChecked(true);
				softstarttimelayout.setVisibility(View.GONE);
				softstoptimelayout.setVisibility(View.GONE);
			}else if( devicesoftstartstop == 1){
				softenableradio.setChecked(true);
				softstarttimelayout.setVisibility(View.VISIBLE);
				softstoptimelayout.setVisibility(View.VISIBLE);
			}else{
				softdisableradio.setChecked(true);
				softstarttimelayout.setVisibility(View.GONE);
				softstoptimelayout.setVisibility(View.GONE);
			}
			softgroup.setOnCheckedChangeListener(this);
			// The time buttons are rewritten after the listener is reattached. This only changes
			// text, so no command is sent.
			softstarttimebtn.setText(String.valueOf(devicesoftstarttime)+getResources().getString(R.string.device_door_advanced_time_unit));
			softstoptimebtn.setText(String.valueOf(devicesoftstoptime)+getResources().getString(R.string.device_door_advanced_time_unit));
		}
	}

	/**
	 * Project 4 only. An unknown limit-switch value is shown as normally open.
	 */
	private void refreshDeviceLimitSwitch(){
		if ( deviceproject == 4 ){
			limitswitchgroup.setOnCheckedChangeListener(null);
			if ( devicelimitswitch == 0 ){
				limitswitchopenradio.setChecked(true);
			}else if(devicelimitswitch == 1){
				limitswitchcloseradio.setChecked(true);
			}else{
				limitswitchopenradio.setChecked(true);
			}
			limitswitchgroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Project 4 only. An unknown IR value is shown as normally open.
	 */
	private void refreshDeviceIrSwitch(){
		if ( deviceproject == 4 ){
			irswitchgroup.setOnCheckedChangeListener(null);
			if ( deviceirswitch == 0){
				irswitchopenradio.setChecked(true);
			}else if( deviceirswitch == 1 ){
				irswitchcloseradio.setChecked(true);
			}else{
				irswitchopenradio.setChecked(true);
			}
			irswitchgroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Applies to projects 4 and 7. An unknown remote method value falls back to separate keys.
	 */
	private void refreshDeviceRfMethod(){
		if ( deviceproject == 4 ||
			 deviceproject == 7) {
			rfmethodgroup.setOnCheckedChangeListener(null);
			if ( devicerfmethod == 0 ){
				rfmethodseparateradio.setChecked(true);
			}else if( devicerfmethod == 1 ){
				rfmethodcircularradio.setChecked(true);
			}else{
				rfmethodseparateradio.setChecked(true);
			}
			rfmethodgroup.setOnCheckedChangeListener(this);
		}
	}
}
