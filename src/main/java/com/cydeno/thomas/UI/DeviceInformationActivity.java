/*
 * Fills a read-only page for one device from its local row. CheckNetworkService picks the table
 * from type and project. The row for devicemac fills name, type, IP, online state, firmware
 * version and signal. A second query turns the row's place into a place name. Without a table,
 * only the MAC and the extras' type and project appear; without a row, the miss is logged and the
 * other fields keep the layout's text.
 */
package com.cydeno.thomas.UI;

import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.CheckNetworkService;

/**
 * Shows what the local database holds for one device: name, MAC, type and project, place name,
 * IP, online state, firmware version and Wi-Fi signal. Opened from the control screens' edit menu
 * (request 116) with device_mac, device_type and device_project.
 */
public class DeviceInformationActivity extends BaseUI implements View.OnClickListener{
	private String devicemac;
	private int devicetype;
	private int deviceproject;
	private Database mdatabase;
	private ImageButton backbtn;
	private TextView nametxt,mactxt,typetxt,placetxt,iptxt,onlinetxt,versiontxt,rssitxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_information);
		getIntentExtra();
		mdatabase = new Database(this);
		// The views are found first because getLocalDatabase writes to them.
		initView();
		getLocalDatabase();
	}

	private void getIntentExtra() {
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		// Type and project both default to 1 when the extras are absent.
		devicetype = intent.getIntExtra("device_type", 1);
		deviceproject = intent.getIntExtra("device_project", 1);
	}

	private void initView() {
		backbtn = (ImageButton)findViewById(R.id.device_information_back_btn);
		backbtn.setOnClickListener(this);
		nametxt = (TextView)findViewById(R.id.device_information_name_txt);
		mactxt = (TextView)findViewById(R.id.device_information_mac_txt);
		typetxt = (TextView)findViewById(R.id.device_information_type_txt);
		placetxt = (TextView)findViewById(R.id.device_information_place_txt);
		iptxt = (TextView)findViewById(R.id.device_information_ip_txt);
		onlinetxt = (TextView)findViewById(R.id.device_information_online_txt);
		versiontxt = (TextView)findViewById(R.id.device_information_version_txt);
		rssitxt = (TextView)findViewById(R.id.device_information_rssi_txt);
	}

	private void getLocalDatabase() {
		String table = CheckNetworkService.getDeviceTable(devicetype, deviceproject);
		mactxt.setText(devicemac);
		// Set before any lookup so the page shows type and project even with no table or row, for
		// example "8 / 2"; a found row overwrites this with its own values.
		typetxt.setText(devicetype + " / " + deviceproject);
		if(table == null)
			return;
		mdatabase.open();
		Cursor cursor = mdatabase.queryData(table,"mac",devicemac);
		if(cursor != null && cursor.moveToFirst()){
			nametxt.setText(cursor.getString(cursor.getColumnIndex("name")));
			typetxt.setText(cursor.getInt(cursor.getColumnIndex("type")) + " / " + cursor.getInt(cursor.getColumnIndex("project")));
			iptxt.setText(cursor.getString(cursor.getColumnIndex("ip")));
			int online = cursor.getInt(cursor.getColumnIndex("online"));
			int[] onlineid = new int[]{R.string.device_information_online_0,R.string.device_information_online_1,
					R.string.device_information_online_2,R.string.device_information_online_3};
			// online indexes the four strings, so a value outside 0 to 3 leaves the online text
			// unset.
			if(online >= 0 && online < onlineid.length)
				onlinetxt.setText(onlineid[online]);
			versiontxt.setText(cursor.getString(cursor.getColumnIndex("software_version")));
			// The signal is stored as a byte, as the control screens read it.
			rssitxt.setText((byte)cursor.getInt(cursor.getColumnIndex("rssi")) + " dBm");
			String place = cursor.getString(cursor.getColumnIndex("place"));
			// The row's place value is matched against the place_type column; no match leaves the
			// place text unset.
			Cursor placecursor = mdatabase.queryData("place_type","place_name","place_type",place);
			if(placecursor != null && placecursor.moveToFirst())
				placetxt.setText(placecursor.getString(placecursor.getColumnIndex("place_name")));
			if(placecursor != null)
				placecursor.close();
		} else {
			MainDefine.DEBUG_PRINTLN("-->DeviceInformationActivity: no row for " + devicemac);
		}
		// The cursor and the database are closed on every path past the table check.
		if(cursor != null)
			cursor.close();
		mdatabase.close();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.device_information_back_btn)
			finish();
	}
}
