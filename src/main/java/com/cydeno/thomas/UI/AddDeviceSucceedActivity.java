package com.cydeno.thomas.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.R;

/**
 * Success page of an add method (LanSearchWaitingActivity opens it with add_device_method 3 and
 * add_device_type, the main class byte): says what kind of device was added. Back home closes it,
 * and the home list shows the new device when it resumes.
 */
public class AddDeviceSucceedActivity extends BaseUI implements View.OnClickListener{

	private int adddevicemethod;
	private byte adddevicetype;

	private ImageButton backbtn;
	private TextView messagetext;
	private Button homebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_succeed);

		adddevicemethod = getIntent().getIntExtra("add_device_method", 0);
		adddevicetype = getIntent().getByteExtra("add_device_type", (byte) 0);

		initView();
	}

	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.add_device_succeed_back_btn);
		backbtn.setOnClickListener(this);
		messagetext = (TextView)findViewById(R.id.add_device_succeed_message_text);
		messagetext.setText(getString(R.string.add_device_succeed_message_text, getString(getDeviceTypeName(adddevicetype))));
		homebtn = (Button)findViewById(R.id.add_device_succeed_home_btn);
		homebtn.setOnClickListener(this);
	}

	/**
	 * The name of a main class, as the devices tab names its categories.
	 */
	static int getDeviceTypeName(byte type){
		switch(type){
		case 1: return R.string.add_device_type_gateway;
		case 2: return R.string.add_device_type_door;
		case 3: return R.string.add_device_type_window;
		case 4: return R.string.add_device_type_curtain;
		case 5: return R.string.add_device_type_light;
		case 6: return R.string.add_device_type_plug;
		case 7: return R.string.add_device_type_switch;
		case 8: return R.string.add_device_type_ipcamera;
		case 33: return R.string.add_device_type_sensor;
		default: return R.string.add_device_unknown_type_text;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_device_succeed_back_btn:
		case R.id.add_device_succeed_home_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
