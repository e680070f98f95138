/*
 * Shows and changes two settings of one water sensor, its trigger mode and its alarm type, for the
 * MAC address passed in the starting intent. Stored values are read from the local database into
 * fields, and refreshDeviceSetting mirrors them onto two radio groups. A user's choice is sent
 * through a SendControlCommand that is built only once the bound TCP service connects, and a wait
 * dialog with a timeout runs until a reply arrives. A reply comes either as a UDP setting-status
 * broadcast or as a TCP package; each reloads the row, redraws the buttons and cancels the
 * timeout. If the timeout fires first, it restores the stored choice and shows a failure toast.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;

public class DeviceWaterSensorAdvancedActivity extends BaseUI 
implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private ImageButton backbtn;
	private RadioGroup triggerModeRg,alarmTypeRg;
	private RadioButton soakingTriggerRbtn,dryTriggerRbtn,gatewayRbtn,gatewayAndSensorRbtn,noneRbtn;
	
	/**
	 * Null until onServiceConnected runs initSendControlCommand, so the send and refresh paths
	 * check it first.
	 */
	private SendControlCommand sendcommand;//控制命令的封装对象。
	private ReceiveDataManager rcvdatamanager;//接收数据管理类
	
	private TCPBindService waterbindService;
	private CustomDialog progressdialog;
	/**
	 * Milliseconds showWaitDialog waits before the timeout runnable reports failure.
	 */
	private static final int DELAY_SESPONSE_FAILED = 10000;//UDP回应失败的延迟
	/**
	 * A TCP reply with command 6 whose data length equals this starts an HTTP fetch; a longer one
	 * carries an embedded UDP package instead.
	 */
	private static final int REMOTE_RESPONSE_RESULT_LENGTH  = 1;//远程返回的数据应该的长度。
	/**
	 * Message code sent by the timeout runnable and handled in handler.
	 */
	private static final int DEVICE_WATER_SENSOR_FAILED = 101;
	
	//Database。
	private Database mdatabase;
	
	//Device Information。
	private String devicename;
	private String devicemac;
	private String deviceip;
	private int deviceonline;
	private int devicetype,deviceproject;
	/**
	 * Stored codes: trigger mode 0 or 1 and alarm type 0, 1 or 2, as matched by
	 * refreshDeviceSetting. They stay 0 if no database row is found, so soaking trigger and
	 * gateway alarm are checked then.
	 */
	private int deviceTriggerMode,deviceAlarmType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_water_sensor_advanced);
		// Order matters here: the MAC must be read before the database query that uses it, and the
		// fields must be loaded before initView calls refreshDeviceSetting.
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
		// Releases the service, the receiver and any pending timeout, so none of them reaches this
		// activity after it is gone.
		unbindService(waterbindServiceconn);
		unregisterReceiver(monitorReceiveBroadcastReceiver);
		handler.removeCallbacks(runnable);
		handler.removeMessages(DEVICE_WATER_SENSOR_FAILED);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.device_water_sensor_advanced_back_btn){
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Choices made before the TCP service connects are ignored and send nothing.
		if(sendcommand == null) return;
		switch (checkedId) {
		case R.id.device_water_sensor_advanced_soaking_trigger://Trigger by soaking.
			// refreshDeviceSetting calls setChecked, which fires this listener too. The isPressed
			// test keeps those programmatic changes from sending a command, so only a change made
			// while the user presses the button is sent.
			if(soakingTriggerRbtn.isPressed()){
				if(!progressdialog.isShowing()){
					showWaitDialog();
				}
				// Trigger mode is sent as code 881 with the mode byte: 0 for soaking and 1 for
				// dry.
				sendcommand.startSendControlCommand(881, (byte)0x00,3);
			}
			break;
		case R.id.device_water_sensor_advanced_dry_trigger://Trigger by dry status.
			if(dryTriggerRbtn.isPressed()){
				if(!progressdialog.isShowing()){
					showWaitDialog();
				}
				sendcommand.startSendControlCommand(881, (byte)0x01,3);
			}
			break;
		case R.id.device_water_sensor_advanced_gateway://Alarm by gateway.
			if(gatewayRbtn.isPressed()){
				if(!progressdialog.isShowing()){
					showWaitDialog();
				}
				// Alarm type uses code 880 with byte 0, 1 or 2, the same values
				// refreshDeviceSetting reads back from the database.
				sendcommand.startSendControlCommand(880, (byte)0x00,3);
			}
			break;
		case R.id.device_water_sensor_advanced_gateway_and_sensor://Alarm by gateway and sensor.
			if(gatewayAndSensorRbtn.isPressed()){
				if(!progressdialog.isShowing()){
					showWaitDialog();
				}
				sendcommand.startSendControlCommand(880, (byte)0x01,3);
			}
			break;
		case R.id.device_water_sensor_advanced_null://No alarm.
			if(noneRbtn.isPressed()){
				if(!progressdialog.isShowing()){
					showWaitDialog();
				}
				sendcommand.startSendControlCommand(880, (byte)0x02,3);
			}
			break;
		default:
			break;
		}
	}
	
	private void initView(){
		progressdialog = new CustomDialog(this);
		backbtn = (ImageButton) findViewById(R.id.device_water_sensor_advanced_back_btn);
		backbtn.setOnClickListener(this);
		triggerModeRg = (RadioGroup) findViewById(R.id.device_water_sensor_advanced_soaking_mode);
		soakingTriggerRbtn = (RadioButton) findViewById(R.id.device_water_sensor_advanced_soaking_trigger);
		dryTriggerRbtn = (RadioButton) findViewById(R.id.device_water_sensor_advanced_dry_trigger);
		triggerModeRg.setOnCheckedChangeListener(this);
		alarmTypeRg = (RadioGroup) findViewById(R.id.device_water_sensor_advanced_alarm_type_radio_group);
		gatewayRbtn = (RadioButton) findViewById(R.id.device_water_sensor_advanced_gateway);
		gatewayAndSensorRbtn = (RadioButton) findViewById(R.id.device_water_sensor_advanced_gateway_and_sensor);
		noneRbtn = (RadioButton) findViewById(R.id.device_water_sensor_advanced_null);
		alarmTypeRg.setOnCheckedChangeListener(this);
		// Shows the stored settings; this fires onCheckedChanged, and the isPressed tests keep it
		// from sending anything.
		refreshDeviceSetting();
	}
	
	/**
	 * Show wait dialog. 
	 * */
	private void showWaitDialog(){
		progressdialog.setMessage(getResources().getString(R.string.device_water_sensor_setting_and_waiting));
		progressdialog.setWaitProgressBar();
		progressdialog.setCanceledOnTouchOutside(false);
		progressdialog.setCancelable(true);
		progressdialog.show();
		// Starts the timeout; the reply paths in the receiver and the TCP listener remove this
		// runnable before it fires.
		handler.postDelayed(runnable, DELAY_SESPONSE_FAILED);
	}
	
	private void getIntentExtra(){
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		// 0x21 is used only when the intent has no type, and a matching database row overwrites it
		// anyway.
		devicetype = intent.getIntExtra("device_type", 0x21);
	}
	
	private void initDatabase(){
		mdatabase = new Database(this);
		// Loads the row once at start; the same method runs again whenever a reply updates the
		// database.
		getLocalDatabase();
	}
	
	private void getLocalDatabase(){
		mdatabase.open();
		String returncolumns[]={"name","type","project","place","ip","online","alarm_type","trigger_mode"};
		// Only the first row for this MAC is read; with no row or a null cursor the fields keep
		// their earlier values.
		Cursor devicecursor = mdatabase.queryData("water_sensor_device", returncolumns,"mac",devicemac);
		if(null==devicecursor){
		}else{
			if(devicecursor.moveToFirst()){
				devicename = devicecursor.getString(devicecursor.getColumnIndex("name"));
				devicetype = devicecursor.getInt(devicecursor.getColumnIndex("type"));
				deviceproject = devicecursor.getInt(devicecursor.getColumnIndex("project"));
				deviceip = devicecursor.getString(devicecursor.getColumnIndex("ip"));
				deviceonline = devicecursor.getInt(devicecursor.getColumnIndex("online"));
				deviceTriggerMode = devicecursor.getInt(devicecursor.getColumnIndex("trigger_mode"));
				deviceAlarmType = devicecursor.getInt(devicecursor.getColumnIndex("alarm_type"));
			}
			devicecursor.close();
		}
		// The database is opened and closed around each read rather than held open.
		mdatabase.close();
	}
	
	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	private void initSendControlCommand(){
		sendcommand = new SendControlCommand(this, devicetype, deviceproject,
				devicemac, waterbindService);
		// Needs waterbindService, which is why it is called from onServiceConnected and not from
		// onCreate.
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	private void initTCPService(){
		Intent waterbindintent = new Intent(this, TCPBindService.class);
		bindService(waterbindintent, waterbindServiceconn, Context.BIND_AUTO_CREATE);
	}
	
	private void initBroadcastReceiver(){
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("udp_monitor_receive_setting_status");
		intentfilter.addAction("check_network_status_change");
		intentfilter.addAction("udp_monitor_receive_scan_information");
		// All three actions go to one receiver, which branches on the action name.
		registerReceiver(monitorReceiveBroadcastReceiver, intentfilter);
	}
	
	private void refreshDeviceSetting(){
		//trigger mode.
		switch (deviceTriggerMode) {
		case 0:
			soakingTriggerRbtn.setChecked(true);
			break;
		case 1:
			dryTriggerRbtn.setChecked(true);
			break;
		default:
			break;
		}
		//Alarm type.
		switch (deviceAlarmType) {
		case 0:
			gatewayRbtn.setChecked(true);
			break;
		case 1:
			gatewayAndSensorRbtn.setChecked(true);
			break;
		case 2:
			noneRbtn.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failure path after the timeout: it drops the dialog, resets the radio buttons to the
			// stored values so the unconfirmed choice disappears, and shows a toast.
			if(msg.what == DEVICE_WATER_SENSOR_FAILED){
				if(progressdialog!=null){
					handler.removeCallbacks(runnable);
					//去掉进度条。
					progressdialog.dismiss();
					refreshDeviceSetting();
					Toast.makeText(DeviceWaterSensorAdvancedActivity.this, 
							getResources().getString(R.string.device_water_sensor_set_failed), 1).show();
				}
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the main thread after the delay and routes failure through handler's message
			// path.
			handler.sendEmptyMessage(DEVICE_WATER_SENSOR_FAILED);
		}
	};
	
	private 
	ServiceConnection waterbindServiceconn = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService binderservice = (TCPBindService.TCPBinderService)service;
			waterbindService = binderservice.getService();
			waterbindService.setTCPServiceListener(tcpserverlistener);
			
			// sendcommand is created here, so onCheckedChanged starts sending only after this
			// point.
			initSendControlCommand();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("udp_monitor_receive_setting_status")){//setting status reported over UDP.
				// Rereads the row and redraws the buttons before closing the dialog, so the screen
				// shows what the database now holds.
				getLocalDatabase();
				refreshDeviceSetting();
				if(progressdialog!=null){
					handler.removeCallbacks(runnable);
					//去掉进度条。
					progressdialog.dismiss();
				}
			}else if(intent.getAction().equals("udp_monitor_receive_scan_information")){//update the information when get the result by scan.
				mdatabase.open();
				// Scan results only refresh the online flag and let sendcommand recheck its
				// network status.
				Cursor cursor = mdatabase.queryData("water_sensor_device", "online", "mac", devicemac);
				if(cursor.moveToFirst()){
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				}
				cursor.close();
				mdatabase.close();
				
				if(sendcommand!=null){
					sendcommand.refreshNetworkStatus();
				}
			}else if(intent.getAction().equals("check_network_status_change")){
				
				mdatabase.open();
				Cursor cursor = mdatabase.queryData("water_sensor_device", "online", "mac", devicemac);
				if(cursor.moveToFirst()){
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				}
				cursor.close();
				mdatabase.close();
				
				if(sendcommand!=null){
					sendcommand.refreshNetworkStatus();
				}
				
				int network_status = intent.getIntExtra("network_status", 0);
				int num = intent.getIntExtra("num_", 0);
				// Warns about a missing network only when the status is -1 and the count extra is
				// at least 3; for example, num 2 gives no toast.
				if(network_status==-1 && num>=3){
					MainDefine.toastNoNetwork(DeviceWaterSensorAdvancedActivity.this);
				}
			}
		}
	};
	
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener(){

		@Override
		public void SendCommandSuccess(UDPPackageParse udpdata) {
			
		}

		@Override
		public void SendCommandTimeout() {
			
		}

		@Override
		public void SendRemoteCommand() {
		}
		
		
	};
	
	/**
	 * TCP Server connect listener.
	 * */
	private TCPServiceListener tcpserverlistener = new TCPServiceListener() {
		
		@Override
		public void TCPReceiveTimeout() {
		}
		
		@Override
		public void TCPReceiveData(TCPPackageParse tcpreceivepackage) {
			// Only command 6 packages are handled; all others fall through without effect.
			if(tcpreceivepackage.getCommand() == 6){
				if(tcpreceivepackage.getDatalength()==REMOTE_RESPONSE_RESULT_LENGTH){
					//Fetch the device data over HTTP.
					HTTPGetDeviceData http = new HTTPGetDeviceData(DeviceWaterSensorAdvancedActivity.this, devicemac);
					http.setHTTPGetDeviceDataListener(getdevicedatalistener);
					http.startHTTPGetDeviceData();
				}else if(tcpreceivepackage.getDatalength()>REMOTE_RESPONSE_RESULT_LENGTH){
					// Longer packages are dispatched on the command of the UDP package they carry.
					switch (tcpreceivepackage.getUDPPackageData().getCommand()) {
					case 8816:
						// Code 8816 goes to the alarm-type updater and 8817 goes to the
						// trigger-mode updater. The screen is redrawn and the dialog closed only
						// when the update returns true; otherwise the pending timeout still runs.
						boolean res = rcvdatamanager.updateWaterSensorAlarmTypeToDatabase(null, tcpreceivepackage.getUDPPackageData());
						if(res){
							getLocalDatabase();
							refreshDeviceSetting();
							if(progressdialog!=null){
								handler.removeCallbacks(runnable);
								//去掉进度条。
								progressdialog.dismiss();
							}
						}
						break;
					case 8817:
						boolean res2 = rcvdatamanager.updateWaterSensorTriggerModeToDatabase(null, tcpreceivepackage.getUDPPackageData());
						if(res2){
							getLocalDatabase();
							refreshDeviceSetting();
							if(progressdialog!=null){
								handler.removeCallbacks(runnable);
								//去掉进度条。
								progressdialog.dismiss();
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	};
	
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
		
		@Override
		public void onHttpGetDeviceDataSuccess() {
		}
		
		@Override
		public void onHttpGetDeviceDataFailed() {
		}
	};
}
