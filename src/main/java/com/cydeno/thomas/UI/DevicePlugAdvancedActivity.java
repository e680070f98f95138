/*
 * Lists a plug's operation timers from the local table and lets the user add, edit or switch each
 * one. onCreate reads the plug's mac, looks up its type and project in plug_control_device, binds
 * the TCP service that later supplies sendcommand, and fills the list. Adding or tapping a timer
 * opens DeviceOperationTimerActivity, and the list is rebuilt when that screen returns. Toggling a
 * timer writes the local row, calls the server, sends a 13-byte command to the plug and rebuilds
 * the list, then rebuilds it again when the server call finishes and the handler receives message
 * 62. maxtimernum and maxtimertype are recomputed on every rebuild; the add path checks the first
 * and passes on the second.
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

import com.cydeno.thomas.Adapter.OperationTimerListAdapter;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPUpdateOperationTimer;
import com.cydeno.thomas.Interface.CheckTimerListener;
import com.cydeno.thomas.Interface.HTTPUpdateOperationTimerListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.BuildDeviceList;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The plug's advanced settings, opened from the plug screen's edit menu (request 117) with
 * device_mac and device_type: its operation timers, as DeviceLightAdvancedActivity shows a light's.
 * At most five; add or edit through DeviceOperationTimerActivity (request 121); the enable box
 * writes the row, the server (HTTPUpdateOperationTimer) and the plug (command 0x0303).
 */
public class DevicePlugAdvancedActivity extends BaseUI implements View.OnClickListener {

	/**
	 * Opened and closed around each use rather than held open for the activity's life.
	 */
	private Database mdatabase;
	private String devicemac;
	private int devicetype;
	/**
	 * Taken from plug_control_device; stays 0 if the plug has no row there.
	 */
	private int deviceproject;
	/**
	 * Null until the TCP service connects; built from devicetype, deviceproject and devicemac as
	 * they are at that moment.
	 */
	private SendControlCommand sendcommand;

	/**
	 * Created on the main thread in onCreate, so messages the HTTP listener posts to it are
	 * handled on that thread.
	 */
	private PlugAdvancedHandler plugadvancedhandler;

	//定时相关变量
	private int maxtimernum = 0;                //全部定时数量
	/**
	 * The lowest timer type not yet in use, recomputed by findUnusedTimerType on each refresh and
	 * handed to DeviceOperationTimerActivity as operation_timer_max_type.
	 */
	private int maxtimertype = 0;

	private BuildDeviceList builddata;
	private OperationTimerListAdapter adapter;
	/**
	 * One map per timer; the type search, the item click and the enable toggle all read its type
	 * entry as an Integer.
	 */
	private ArrayList<HashMap<String ,Object>> timerdata;

	//UI
	private ImageButton backbtn;
	private Button addtimerbtn;
	private ListView timerlistview;

	//TCP服务
	private TCPBindService plugbindservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_plug_advanced);

		// Order matters: the mac must be read before initDatabase queries by it, the type and
		// project must be set before the service connection builds sendcommand, and the views must
		// exist before refreshListView sets the adapter.
		getIntentExtra();
		initHandler();
		initDatabase();
		initTCPService();
		initBroadcastReceiver();
		initView();
		refreshListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainDefine.DEBUG_PRINTLN("->In DevicePlugAdvancedActivity onDestroy");
		// Releases the binding and the receiver taken in onCreate; if either were kept, it would
		// still hold this activity after it closes.
		unbindService(plugbindserviceconn);
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.device_plug_advanced_back_btn:
			finish();
			break;
		case R.id.device_plug_advanced_operation_timer_btn:
			// maxtimernum is the row count from the last refresh, so once five timers are stored
			// the button shows a warning instead.
			if(maxtimernum < 5){
				Intent intent = new Intent();
				intent.setClass(DevicePlugAdvancedActivity.this, DeviceOperationTimerActivity.class);
				intent.putExtra("operation_timer_device_mac", devicemac);
				intent.putExtra("operation_timer_device_type", devicetype);
				intent.putExtra("operation_timer_device_project", deviceproject);
				// The add path passes the fixed value 16777215 where an edit passes the tapped
				// timer's type; both pass maxtimertype as the free type.
				intent.putExtra("operation_timer_type", 16777215);
				intent.putExtra("operation_timer_max_type", maxtimertype);
				// 121 is the request code onActivityResult checks before rebuilding the list.
				DevicePlugAdvancedActivity.this.startActivityForResult(intent, 121);
			}else{
				CustomDialog dialogwarn = new CustomDialog(DevicePlugAdvancedActivity.this);
				dialogwarn.setTitle(R.string.custom_dialog_warn_title_text);
				dialogwarn.setMessage(R.string.device_plug_advanced_dialog_add_more);
				dialogwarn.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				dialogwarn.setCanceledOnTouchOutside(false);
				dialogwarn.show();
			}
			break;
		default:
			break;
		}
	}

	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.device_plug_advanced_back_btn);
		if(backbtn != null){
			backbtn.setOnClickListener(this);
		}

		addtimerbtn = (Button)findViewById(R.id.device_plug_advanced_operation_timer_btn);
		if(addtimerbtn != null){
			addtimerbtn.setOnClickListener(this);
		}

		timerlistview = (ListView)findViewById(R.id.device_plug_advanced_operation_timer_list);
	}

	private void getIntentExtra(){
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		// The value 6 is kept only if the intent carries no device_type and the table has no row
		// for this mac.
		devicetype = intent.getIntExtra("device_type", 6);
		MainDefine.DEBUG_PRINTLN("-->devicemac = " + devicemac + "; devicetype = " + devicetype);
	}

	private void initDatabase(){
		mdatabase = new Database(this);
		mdatabase.open();
		String columns[] = {"type", "project"};
		Cursor cursor = mdatabase.queryData("plug_control_device", columns, "mac", devicemac);
		// Without a row, devicetype keeps the intent's value and deviceproject stays 0.
		if(cursor.moveToFirst()){
			devicetype = cursor.getInt(cursor.getColumnIndex("type"));
			deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
		}
		cursor.close();
		mdatabase.close();
	}

	private ServiceConnection plugbindserviceconn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService plugbinderservice = (TCPBindService.TCPBinderService)service;
			plugbindservice = plugbinderservice.getService();
			// sendcommand is assigned only here, so the receiver and every command call depend on
			// this having run.
			sendcommand = new SendControlCommand(DevicePlugAdvancedActivity.this, devicetype, deviceproject, devicemac, plugbindservice);
		}
	};

	private void initTCPService(){
		Intent bindintent = new Intent(DevicePlugAdvancedActivity.this, TCPBindService.class);
		DevicePlugAdvancedActivity.this.bindService(bindintent, plugbindserviceconn, Context.BIND_AUTO_CREATE);
	}

	private void initBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		// Both actions lead only to a network refresh in the receiver; neither carries timer data.
		myIntentFilter.addAction("check_network_status_change");
		myIntentFilter.addAction("udp_monitor_receive_scan_information");
		DevicePlugAdvancedActivity.this.registerReceiver(monitorReceiveBroadcastReceiver, myIntentFilter);
	}

	private void initHandler(){
		plugadvancedhandler = new PlugAdvancedHandler();
	}

	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The plug's online state or ip may have changed: let sendcommand re-pick its path.
			if(sendcommand != null){
				sendcommand.refreshNetworkStatus();
			}
			// A UDP scan broadcast never shows the toast; only a status change reporting -1, with
			// num_ at 3 or more, does.
			if(intent.getAction().equals("check_network_status_change")
					&& intent.getIntExtra("network_status", 0) == -1
					&& intent.getIntExtra("num_", 0) >= 3){
				MainDefine.toastNoNetwork(DevicePlugAdvancedActivity.this);
			}
		}
	};

	private void refreshListView(){
		builddata = new BuildDeviceList(DevicePlugAdvancedActivity.this);
		// A fresh BuildDeviceList is made on each call, so the list shows the table as it is at
		// that moment.
		timerdata = builddata.getOperationTimerList(devicemac);

		// Feeds the five-timer limit checked in onClick.
		maxtimernum = timerdata.size();
		findUnusedTimerType(timerdata);

		// With no timers the adapter is cleared, and the item click listener is attached only once
		// some timers exist.
		if(timerdata.size() > 0){
			adapter = new OperationTimerListAdapter(DevicePlugAdvancedActivity.this, timerdata);
			adapter.setCheckTimerListener(checktimerlistener);
			timerlistview.setAdapter(adapter);
			timerlistview.setOnItemClickListener(timeritemclicklistener);
		}else{
			timerlistview.setAdapter(null);
		}
	}

	/**
	 * The lowest positive type that no timer uses yet, e.g. types {1, 2, 4} give 3.
	 */
	private void findUnusedTimerType(ArrayList<HashMap<String ,Object>> timerdata){
		int unusetimertype = 1;

		// Each of the n passes moves the candidate past at most one used type, so n passes are
		// enough to land on a free one; the result is never above n + 1, and with no timers it is
		// 1.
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

	private void changeTimerEnable(int type ,int enable){
		mdatabase.open();
		// Filled only when the row exists; with no row, all 13 bytes stay zero and are still sent.
		byte[] opttimerdata = new byte[13];
		String[] timerfield = {"mac", "type"};
		String[] timervalue = {devicemac, String.valueOf(type)};
		Cursor cursor = mdatabase.queryData("operation_timer", timerfield, timervalue);
		if(cursor.moveToFirst()){
			// Payload layout: type, operation, enable, circulate, Sunday through Saturday, hour, minute.
			opttimerdata[0] = (byte) type;
			opttimerdata[1] = (byte) cursor.getInt(cursor.getColumnIndex("operation"));
			opttimerdata[2] = (byte) enable;
			opttimerdata[3] = (byte) cursor.getInt(cursor.getColumnIndex("circulate"));
			opttimerdata[4] = (byte) cursor.getInt(cursor.getColumnIndex("sunday"));
			opttimerdata[5] = (byte) cursor.getInt(cursor.getColumnIndex("monday"));
			opttimerdata[6] = (byte) cursor.getInt(cursor.getColumnIndex("tuesday"));
			opttimerdata[7] = (byte) cursor.getInt(cursor.getColumnIndex("wednesday"));
			opttimerdata[8] = (byte) cursor.getInt(cursor.getColumnIndex("thursday"));
			opttimerdata[9] = (byte) cursor.getInt(cursor.getColumnIndex("friday"));
			opttimerdata[10] = (byte) cursor.getInt(cursor.getColumnIndex("saturday"));
			opttimerdata[11] = (byte) cursor.getInt(cursor.getColumnIndex("hour"));
			opttimerdata[12] = (byte) cursor.getInt(cursor.getColumnIndex("minute"));
		}
		cursor.close();
		mdatabase.close();

		// 771 is 0x0303.
		sendcommand.startSendControlCommand(771, opttimerdata, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds on any result code, including a cancel, so whatever the timer screen stored is
		// picked up.
		if(requestCode == 121){
			refreshListView();
		}
	}

	public final class PlugAdvancedHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 62 is posted by updatetimerlistener when the server call finishes; the list is then
			// rebuilt from the table.
			case 62:
				refreshListView();
				break;

			default:
				break;
			}
		}
	}

	//定时项单击事件
	private AdapterView.OnItemClickListener timeritemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items come from the adapter built on timerdata, so each item is one of those maps.
			HashMap<String ,Object> map = (HashMap<String ,Object>) parent.getItemAtPosition(position);
			int type = (Integer)map.get("type");

			Intent intent = new Intent();
			intent.setClass(DevicePlugAdvancedActivity.this, DeviceOperationTimerActivity.class);
			intent.putExtra("operation_timer_device_mac", devicemac);
			intent.putExtra("operation_timer_device_type", devicetype);
			intent.putExtra("operation_timer_device_project", deviceproject);
			intent.putExtra("operation_timer_type", type);
			intent.putExtra("operation_timer_max_type", maxtimertype);
			DevicePlugAdvancedActivity.this.startActivityForResult(intent, 121);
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

			// flag is the state before the tap, so the new state is its opposite.
			int enable = flag ? 0 : 1;

			// Example: a timer stored as enabled arrives with flag true, so 0 is written here and
			// then sent to the server and to the plug.
			mdatabase.open();
			ContentValues enablecontent = new ContentValues();
			enablecontent.put("enable", enable);
			// The row is matched on both mac and type, so only this plug's timer of that type
			// changes.
			mdatabase.updateData("operation_timer", enablecontent, timerfield, timervalue);
			mdatabase.close();

			HTTPUpdateOperationTimer httpupdateoperationtimer = new HTTPUpdateOperationTimer(DevicePlugAdvancedActivity.this);
			httpupdateoperationtimer.setHTTPUpdateOperationTimerListener(updatetimerlistener);
			// Runs asynchronously; when it finishes, the list is rebuilt a second time through the
			// handler, and a failure leaves the local row as already changed.
			httpupdateoperationtimer.startHTTPUpdateOperationTimer(devicemac, devicetype, deviceproject, type, enable);

			// Reads back the row just updated, so the plug receives the new enable value together
			// with the timer's stored schedule.
			changeTimerEnable(type, enable);
			// Redraws at once from the local row, without waiting for the server.
			refreshListView();
		}
	};

	private HTTPUpdateOperationTimerListener updatetimerlistener = new HTTPUpdateOperationTimerListener() {

		@Override
		public void onHttpUpdateOperationTimerFinish() {
			// Routed through the handler so the list rebuild runs on the thread the handler was
			// created on.
			Message msg = Message.obtain(plugadvancedhandler);
			msg.what = 62;
			msg.sendToTarget();
		}

		// Nothing is done on failure; the local change and the plug command stand.
		@Override
		public void onHttpUpdateOperationTimerFailed() {

		}
	};
}
