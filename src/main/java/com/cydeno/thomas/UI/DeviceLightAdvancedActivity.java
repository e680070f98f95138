/*
 * Shows one light device's operation timers, read from the local database, and lets the user add,
 * edit or switch them on and off. onCreate reads the device MAC from the intent, loads the device
 * row, binds the TCP service and registers a status receiver before it fills the list. A
 * SendControlCommand is built only once the service connects. Switching a timer writes its enable
 * flag to the operation_timer table, posts it over HTTP and sends a 13-byte control command. The
 * list is rebuilt when the timer editor returns and when the HTTP update finishes, and each
 * rebuild recomputes the timer count and the next free timer type used by the add flow.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydeno.thomas.Adapter.OperationTimerListAdapter;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.HTTP.HTTPUpdateOperationTimer;
import com.cydeno.thomas.Interface.CheckTimerListener;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.HTTPUpdateOperationTimerListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.BuildDeviceList;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceLightAdvancedActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Opened and closed around each query or update, so no call leaves it open; onCreate, the
	 * broadcast receiver and the enable toggle all share it.
	 */
	private Database mdatabase;
	/**
	 * Key for every table lookup here; it comes from the "device_mac" extra and is null if that
	 * extra is missing.
	 */
	private String devicemac;
	/**
	 * Starts as the intent extra (default 5) and is overwritten by the database row when one
	 * exists for the MAC.
	 */
	private int devicetype;
	private String devicename;
	private int deviceproject;
	private String deviceip;
	/**
	 * Reread from the light_control_device table on each status broadcast.
	 */
	private int deviceonline;
	/**
	 * Stays null until onServiceConnected runs initSendControlCommand, because it needs the bound
	 * service instance.
	 */
	private SendControlCommand sendcommand;
	
	private LightAdvancedHandler lightadvancedhandler;
	
	/**
	 * A TCP reply to command 6 whose data is exactly this long triggers an HTTP fetch of the
	 * device data instead of a parse.
	 */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	private int resendtimes = 0;			   //重发次数
	/**
	 * Set true whenever a TCP package with command 6 arrives.
	 */
	private boolean receiveflag = false;		   //接收到命令回发确认标志位
	
	//反控消息相关变量
	private boolean disabledremote = false;		   //屏蔽反控指令标志位
	private int remoteresendtimes = 0;			   //反控指令重发次数
	
	//定时相关变量
	private int maxtimernum = 0;                //全部定时数量
	/**
	 * Smallest positive timer type not yet used, recomputed by findUnusedTimerType on each rebuild
	 * and handed to the editor.
	 */
	private int maxtimertype = 0;
	
	//升级相关变量
	private CustomDialog upgradewaitdialog;
	private boolean upgradeflag = false;
	
	private BuildDeviceList builddata;
	private OperationTimerListAdapter adapter;
	private ArrayList<HashMap<String ,Object>> timerdata;
	
	//UI
	private ImageButton backbtn;
	private Button addtimerbtn;
	private ListView timerlistview;
	
	//UDP通信
	private UDPRequest sendRequest;
	private UDPPackageBinder sendPackage;
	private ReceiveDataManager rcvdatamanager;
	
	//TCP服务
	private TCPBindService lightbindservice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_device_light_advanced);
		
		// getIntentExtra must run before initDatabase because the query keys on devicemac, and
		// initView must run before refreshListView, which uses timerlistview.
		getIntentExtra();
		initHandler();
		initDatabase();
		initReceiveDataManager();
		// Binding is asynchronous, so sendcommand is still null when onCreate returns.
		initTCPService();
		initBroadcastReceiver();		
		initView();	
		refreshListView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainDefine.DEBUG_PRINTLN("->In DeviceLightAdvancedActivity onDestroy");
		// Undoes the bind and the registration made in onCreate, so the connection and the
		// receiver do not outlive the activity.
		unbindService(lightbindserviceconn);
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.device_light_advanced_back_btn:
			finish();
			break;
		case R.id.device_light_advanced_operation_timer_btn:
			if(maxtimernum < 5){
				Intent intent = new Intent();
				intent.setClass(DeviceLightAdvancedActivity.this, DeviceOperationTimerActivity.class);
				intent.putExtra("operation_timer_device_mac", devicemac);
				intent.putExtra("operation_timer_device_type", devicetype);
				intent.putExtra("operation_timer_device_project", deviceproject);
				// A new timer is opened with the fixed type 16777215, while editing an existing
				// row passes that row's own type.
				intent.putExtra("operation_timer_type", 16777215);
				intent.putExtra("operation_timer_max_type", maxtimertype);
				// Request code 121 is what onActivityResult checks before it rebuilds the list.
				DeviceLightAdvancedActivity.this.startActivityForResult(intent, 121);
			}else{
				CustomDialog dialogwarn = new CustomDialog(DeviceLightAdvancedActivity.this);
				dialogwarn.setTitle(R.string.custom_dialog_warn_title_text);
				dialogwarn.setMessage(R.string.device_light_advanced_dialog_add_more);
				dialogwarn.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {			
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				// The warning can only be closed with its OK button.
				dialogwarn.setCanceledOnTouchOutside(false);
				dialogwarn.show();
			}
			break;
		default:
			break;
		}
	}
	
	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.device_light_advanced_back_btn);
		if(backbtn != null){
			backbtn.setOnClickListener(this);
		}
		
		addtimerbtn = (Button)findViewById(R.id.device_light_advanced_operation_timer_btn);
		if(addtimerbtn != null){
			addtimerbtn.setOnClickListener(this);
		}
		
		timerlistview = (ListView)findViewById(R.id.device_light_advanced_operation_timer_list);
	}
	
	private void getIntentExtra(){
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		// Type 5 is used when the extra is missing, and the database row may overwrite it.
		devicetype = intent.getIntExtra("device_type", 5);
		MainDefine.DEBUG_PRINTLN("-->devicemac = " + devicemac + "; devicetype = " + devicetype);
	}
	
	private void initDatabase(){
		mdatabase = new Database(this); 	
		getLocalDatabase();		
	}
	
	private void getLocalDatabase(){
		mdatabase.open();
		String columns[] = {"name", "type", "project", "place", "ip", "online"};
		// If no row matches, devicename and deviceip stay null, deviceproject and deviceonline
		// stay 0, and devicetype keeps its intent value.
		Cursor cursor = mdatabase.queryData("light_control_device", columns, "mac", devicemac);
		if(cursor.moveToFirst()){
			devicename = cursor.getString(cursor.getColumnIndex("name"));
			devicetype = cursor.getInt(cursor.getColumnIndex("type"));
			deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
			deviceip = cursor.getString(cursor.getColumnIndex("ip"));
			deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
		}
		cursor.close();
		mdatabase.close();	
	}
	
	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	private ServiceConnection lightbindserviceconn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only when the service returns its TCPBinderService binder, which
			// means a bind within the same process.
			TCPBindService.TCPBinderService lightbinderservice = (TCPBindService.TCPBinderService)service;
			lightbindservice = lightbinderservice.getService();			
			lightbindservice.setTCPServiceListener(tcpserverlistener);
			// The command sender is created here rather than in onCreate because its constructor
			// needs the live service.
			initSendControlCommand();
		}
	};	
	
	private void initSendControlCommand(){
		sendcommand = new SendControlCommand(DeviceLightAdvancedActivity.this, devicetype, deviceproject, devicemac, lightbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	
	private void initTCPService(){
		Intent bindintent = new Intent(DeviceLightAdvancedActivity.this, TCPBindService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		DeviceLightAdvancedActivity.this.bindService(bindintent, lightbindserviceconn, Context.BIND_AUTO_CREATE);
	}
	
	private void initBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("check_network_status_change");
		myIntentFilter.addAction("udp_monitor_receive_scan_information");
		DeviceLightAdvancedActivity.this.registerReceiver(monitorReceiveBroadcastReceiver, myIntentFilter);
	}
	
	private void initHandler(){
		lightadvancedhandler = new LightAdvancedHandler();
	}
	
	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions reread the online flag and tell sendcommand to refresh its network
			// status, skipping that call while the service is unbound. Only the network-change
			// action can show the no-network toast.
			if(intent.getAction().equals("udp_monitor_receive_scan_information")){
				mdatabase.open();
				Cursor cursor = mdatabase.queryData("light_control_device", "online", "mac", devicemac);
				if(cursor.moveToFirst()){
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				}	
				cursor.close();
				mdatabase.close();
				if(sendcommand != null){
					sendcommand.refreshNetworkStatus();
				}
			}else if(intent.getAction().equals("check_network_status_change")){
				mdatabase.open();
				Cursor cursor = mdatabase.queryData("light_control_device", "online", "mac", devicemac);
				if(cursor.moveToFirst()){
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				}	
				cursor.close();
				mdatabase.close();
				if(sendcommand != null){
					sendcommand.refreshNetworkStatus();
				}
				// The toast appears only when status is -1 and the "num_" count has reached 3;
				// either extra missing counts as 0, so no toast.
				if(intent.getIntExtra("network_status", 0) == -1
						&& intent.getIntExtra("num_", 0) >= 3){
					MainDefine.toastNoNetwork(DeviceLightAdvancedActivity.this);
				}
			}
		}
	};
	
	/**
	 * Each call builds a fresh list from the database, so edits made in the timer editor or by the
	 * toggle show up.
	 */
	private void refreshListView(){
		builddata = new BuildDeviceList(DeviceLightAdvancedActivity.this);
		timerdata = builddata.getOperationTimerList(devicemac);
		
		maxtimernum = timerdata.size();
		findUnusedTimerType(timerdata);
		
		// An empty result clears the adapter so stale rows vanish; item listeners are attached
		// only when there are rows.
		if(timerdata.size() > 0){
			adapter = new OperationTimerListAdapter(DeviceLightAdvancedActivity.this, timerdata);
			adapter.setCheckTimerListener(checktimerlistener);
			timerlistview.setAdapter(adapter);
			timerlistview.setOnItemClickListener(timeritemclicklistener);
			timerlistview.setOnItemLongClickListener(timeritemlongclicklistener);
		}else{
			timerlistview.setAdapter(null);
		}
		
		
	}	
	
	/**
	 * Finds the lowest positive integer missing from the timer types: each outer pass moves the
	 * candidate up at most once, and n passes are enough for n types. Types {1,2,4} give 1→2→3,
	 * and 3 is absent, so 3. Types {2,3} give 1, and an empty list gives 1.
	 */
	private void findUnusedTimerType(ArrayList<HashMap<String ,Object>> timerdata){
		int unusetimertype = 1;
		
		for (int i = 0; i < timerdata.size(); i++) {
			for (int j = 0; j < timerdata.size(); j++) {
				if(unusetimertype == (Integer)(timerdata.get(j).get("type"))){
					unusetimertype++;
					break;
				}
			}
		}
		
		maxtimertype = unusetimertype;
		MainDefine.DEBUG_PRINTLN("->unusetimertype = " + unusetimertype);		
	}
	
	/**
	 * Rebuilds the full timer record for the given type with the new enable value and sends it to
	 * the device. If several rows match, the loop leaves the last row's values in the buffer.
	 */
	private void changeTimerEnable(int type ,int enable){	
		mdatabase.open();
		byte[] opttimerdata = new byte[13];
		String[] timerfield = {"mac", "type"};
		String[] timervalue = {devicemac, String.valueOf(type)};
		Cursor cursor = mdatabase.queryData("operation_timer", timerfield, timervalue);
		if(cursor.moveToFirst()){
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);	
				
				int operation = cursor.getInt(cursor.getColumnIndex("operation"));
				int timerhour = cursor.getInt(cursor.getColumnIndex("hour"));
				int timerminute = cursor.getInt(cursor.getColumnIndex("minute"));
				int monday = cursor.getInt(cursor.getColumnIndex("monday"));
				int tuesday = cursor.getInt(cursor.getColumnIndex("tuesday"));
				int wednesday = cursor.getInt(cursor.getColumnIndex("wednesday"));
				int thursday = cursor.getInt(cursor.getColumnIndex("thursday"));
				int friday = cursor.getInt(cursor.getColumnIndex("friday"));
				int saturday = cursor.getInt(cursor.getColumnIndex("saturday"));
				int sunday = cursor.getInt(cursor.getColumnIndex("sunday"));
				int timercirculate = cursor.getInt(cursor.getColumnIndex("circulate"));
				
				// Byte layout: type, operation, enable, circulate, Sunday through Saturday, hour,
				// minute. Each int is cast to a byte, so only its low 8 bits are kept.
				opttimerdata[0] = (byte) type;
				opttimerdata[1] = (byte) operation;
				opttimerdata[2] = (byte) enable;
				opttimerdata[3] = (byte) timercirculate;
				opttimerdata[4] = (byte) sunday;
				opttimerdata[5] = (byte) monday;
				opttimerdata[6] = (byte) tuesday;
				opttimerdata[7] = (byte) wednesday;
				opttimerdata[8] = (byte) thursday;
				opttimerdata[9] = (byte) friday;
				opttimerdata[10] = (byte) saturday;
				opttimerdata[11] = (byte) timerhour;
				opttimerdata[12] = (byte) timerminute;
			}
		}
		cursor.close();
		mdatabase.close();
		
		disabledremote = false;
		// Sent through the shared SendControlCommand with command 771 and the 13-byte buffer.
		sendcommand.startSendControlCommand(771, opttimerdata, 3);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// The list is rebuilt whatever resultCode the editor returned.
		if(requestCode == 121){
			refreshListView();	
		}		
	}
	
	/**
	 * Created in onCreate on the main thread, so its messages run there and refreshListView can
	 * touch the views safely.
	 */
	public final class LightAdvancedHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 62 is posted when the HTTP timer update finishes.
			case 62:
				refreshListView();
				break;
				
			default:
				break;
			}
		}
	}
	
	//TCP服务回调
	private TCPServiceListener tcpserverlistener = new TCPServiceListener() {		
		@Override
		public void TCPReceiveTimeout() {
		}		
		@Override
		public void TCPReceiveData(TCPPackageParse packData) {
			MainDefine.DEBUG_PRINTLN("->In DeviceLightAdvancedActivity TCPReceiveData command = " + (int) packData.getCommand());
			if(packData.getCommand() == 6){
				receiveflag = true;
				// A one-byte reply leads to an HTTP device-data request. A longer reply is parsed
				// as a UDP package, but no command case is handled yet.
				if(packData.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH){
					
					HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(DeviceLightAdvancedActivity.this, devicemac);
					httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
					httpgetdevicedata.startHTTPGetDeviceData();
				}else if(packData.getDatalength() > 1){
					UDPPackageParse recvpackdata = packData.getUDPPackageData();
					
					switch (recvpackdata.getCommand()) {
					
					
					default:
						break;
					}
				}	
			}
		}
	};
	
	//设备状态获取回调
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
		
		@Override
		public void onHttpGetDeviceDataFailed() {
			
		}
		
		@Override
		public void onHttpGetDeviceDataSuccess() {
			
		}
	};
	
	//定时项单击事件
	private AdapterView.OnItemClickListener timeritemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Adapter items are the maps from getOperationTimerList, and "type" holds an Integer.
			HashMap<String ,Object> map = (HashMap<String ,Object>) parent.getItemAtPosition(position);
			int type = (Integer)map.get("type");
			
			Intent intent = new Intent();
			intent.setClass(DeviceLightAdvancedActivity.this, DeviceOperationTimerActivity.class);
			intent.putExtra("operation_timer_device_mac", devicemac);
			intent.putExtra("operation_timer_device_type", devicetype);
			intent.putExtra("operation_timer_device_project", deviceproject);
			// Editing passes the row's existing type, while the add button passes 16777215.
			intent.putExtra("operation_timer_type", type);
			intent.putExtra("operation_timer_max_type", maxtimertype);
			DeviceLightAdvancedActivity.this.startActivityForResult(intent, 121);
		}		
	};
	
	//定时项长按事件
	private AdapterView.OnItemLongClickListener timeritemlongclicklistener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String ,Object> map = (HashMap<String ,Object>) parent.getItemAtPosition(position);
			int type = (Integer)map.get("type");
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};		
	
	//定时项Enable监听
	private CheckTimerListener checktimerlistener = new CheckTimerListener() {		
		@Override
		public void OnCheckTimerListener(int position, View view, ViewGroup parent, boolean flag) {
			
			HashMap<String ,Object> hashmap = (HashMap<String ,Object>) timerlistview.getItemAtPosition(position);
			int type = (Integer) hashmap.get("type");
			
			String[] timerfield = {"mac", "type"};
			String[] timervalue = {devicemac, String.valueOf(type)};
			
			mdatabase.open();
			ContentValues enablecontent = new ContentValues();	
			
			int enable = 0;
			if(!flag){
				enable = 1;
			}else{
				enable = 0;
			}
			
			enablecontent.put("enable", enable);
			// Updates every operation_timer row matching both this MAC and the timer type.
			mdatabase.updateData("operation_timer", enablecontent, timerfield, timervalue);
			mdatabase.close();
			
			HTTPUpdateOperationTimer httpupdateoperationtimer = new HTTPUpdateOperationTimer(DeviceLightAdvancedActivity.this);
			httpupdateoperationtimer.setHTTPUpdateOperationTimerListener(updatetimerlistener);
			httpupdateoperationtimer.startHTTPUpdateOperationTimer(devicemac, devicetype, deviceproject, type, enable);
			
			changeTimerEnable(type, enable);
			refreshListView();
		}
	};
	
	private HTTPUpdateOperationTimerListener updatetimerlistener = new HTTPUpdateOperationTimerListener() {
		
		@Override
		public void onHttpUpdateOperationTimerFinish() {	
			// Message.obtain binds the message to the handler, so sendToTarget queues the refresh
			// on the handler's thread even when this callback runs elsewhere.
			Message msg = Message.obtain(lightadvancedhandler);
			msg.what = 62;
			msg.sendToTarget();
		}
		
		@Override
		public void onHttpUpdateOperationTimerFailed() {
			
		}
	};

	//发送控制指令监听
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
		
		@Override
		public void SendRemoteCommand() {
			
		}
		
		@Override
		public void SendCommandTimeout() {
		
		}
		
		@Override
		public void SendCommandSuccess(UDPPackageParse sordata) {
			
		}
	};
}
