/*
 * Lists the devices of one type or one place, rebuilt from BuildDeviceList in onResume, on each of
 * three broadcasts, and whenever a control screen started with request 110 returns. Tapping an
 * offline device shows a dialog with its MAC and last update time. Tapping an online device routes
 * it by type and project to a control screen class; a tap that matches no class does nothing.
 */
package com.cydeno.thomas.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeno.thomas.Adapter.DeviceListAdapter;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.BuildDeviceList;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The devices of one type (enter_list_way 1, device_type_position = the type code, from the
 * devices tab) or of one place (enter_list_way 2, place_type_position = the place_type, from the
 * places tab). A tap opens the device's control screen as the home list does (extras device_name,
 * device_mac, request 110); an offline device only shows its MAC and last update time.
 */
public class DeviceListActivity extends BaseUI implements View.OnClickListener {

    private ImageButton backbtn;
    private TextView titletext;
    private ListView devicelistview;
    private DeviceListAdapter devicelistadapter;
    /**
     * This is the list handed to the adapter; refreshListView clears and refills this same object
     * rather than replacing it.
     */
    private ArrayList<HashMap<String, Object>> devicelist = new ArrayList<HashMap<String, Object>>();
    private BuildDeviceList builddevicelist;

    /**
     * A value of 2 selects the place filter; any other value, including the default 1, selects the
     * type filter.
     */
    private int enterlistway;
    private int devicetypeposition;
    private int placetypeposition;

    /**
     * Any of the three registered actions rebuilds the whole list; the contents of the intent are
     * not read.
     */
    private final BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        getIntentExtra();
        builddevicelist = new BuildDeviceList(this);
        // The adapter is built in initView before the receiver is registered, because a broadcast
        // refresh notifies that adapter.
        initView();
        initBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every return to this screen, so changes made elsewhere appear.
        refreshListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(monitorReceiveBroadcastReceiver);
    }

    private void getIntentExtra() {
        Intent intent = getIntent();
        enterlistway = intent.getIntExtra("enter_list_way", 1);
        // Both positions default to 0; only the one that matches enterlistway is used.
        devicetypeposition = intent.getIntExtra("device_type_position", 0);
        placetypeposition = intent.getIntExtra("place_type_position", 0);
    }

    private void initView() {
        backbtn = (ImageButton) findViewById(R.id.device_list_back_btn);
        backbtn.setOnClickListener(this);
        titletext = (TextView) findViewById(R.id.device_list_title);
        titletext.setText(enterlistway == 2 ? R.string.device_list_title_place : R.string.device_list_title_type);
        devicelistview = (ListView) findViewById(R.id.device_list_list_view);
        devicelistadapter = new DeviceListAdapter(this, devicelist);
        devicelistview.setAdapter(devicelistadapter);
        devicelistview.setOnItemClickListener(devicelistclicklistener);
    }

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_monitor_receive_control_status");
        filter.addAction("udp_monitor_receive_scan_information");
        filter.addAction("check_network_status_change");
        registerReceiver(monitorReceiveBroadcastReceiver, filter);
    }

    private void refreshListView() {
        // Example: enter_list_way 2 with place_type_position 3 fills the list from
        // getListByPlaceType(3); any other way uses getListByDeviceType with device_type_position.
        devicelist.clear();
        if (enterlistway == 2)
            devicelist.addAll(builddevicelist.getListByPlaceType(placetypeposition));
        else
            devicelist.addAll(builddevicelist.getListByDeviceType(devicetypeposition));
        devicelistadapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_list_back_btn) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any return from a control screen opened from this list rebuilds it, whatever the result
        // code.
        if (requestCode == 110) {
            refreshListView();
        }
    }

    private AdapterView.OnItemClickListener devicelistclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemview, int position, long id) {
            // Each row map must hold name, type, project, mac, online and updated_at; type,
            // project and online are unboxed to int, so each must be present as an Integer.
            HashMap<String, Object> temphashmap = (HashMap<String, Object>) parent.getItemAtPosition(position);

            final String devicename = (String) temphashmap.get("name");
            final int devicetype = (Integer) temphashmap.get("type");
            final int deviceproject = (Integer) temphashmap.get("project");
            final String devicemac = (String) temphashmap.get("mac");
            final int deviceonline = (Integer) temphashmap.get("online");
            final String deviceupdatetime = (String) temphashmap.get("updated_at");

            // Only online 0 counts as offline; any other value lets the tap through.
            if (deviceonline == 0) {
                //设备不在线，不允许操作设备
                final CustomDialog dialog = new CustomDialog(DeviceListActivity.this);
                dialog.setTitle(R.string.custom_dialog_warn_title_text);
                dialog.setMessage(
                        getResources().getString(R.string.device_list_dialog_device_offline1)
                                + devicemac + getResources().getString(R.string.device_list_dialog_device_offline2)
                                + deviceupdatetime + getResources().getString(R.string.device_list_dialog_device_offline3)
                );
                dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                        new OnOKCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Returning here keeps an offline device's control screen from opening.
                return;
            }

            //设备在线，可以操作设备
            Class<?> screen = null;
            // Routing is by type, then by project. Example: type 1 project 7 opens the RF
            // converter screen, type 7 project 9 opens DeviceSwitchControlNew_402_v3Activity, type
            // 7 project 2 falls to DeviceSwitchControlActivity, and type 8 project 3 gets no
            // screen.
            switch (devicetype) {
                case 1:
                    // For type 1, only project 1 and projects 5 to 10 have screens.
                    if (deviceproject == 1)
                        screen = DeviceSmartGatewayActivity.class;
                    else if (deviceproject >= 5 && deviceproject <= 10)
                        screen = DeviceRFConverterActivity.class;
                    break;
                case 2:
                    screen = DeviceDoorControlActivity.class;
                    break;
                case 3:
                    screen = DeviceWindowControlActivity.class;
                    break;
                case 4:
                    screen = DeviceCurtainControlActivity.class;
                    break;
                case 5:
                    screen = DeviceLightControlActivity.class;
                    break;
                case 6:
                    screen = DevicePlugControlActivity.class;
                    break;
                case 7:
                    // Type 7 is the only type with a fallback, so every type 7 project opens some
                    // switch screen.
                    if (deviceproject == 9)
                        screen = DeviceSwitchControlNew_402_v3Activity.class;
                    else if (deviceproject == 7 || deviceproject == 1 || deviceproject == 8)
                        screen = DeviceSwitchControlNewActivity.class;
                    else if (deviceproject == 10)
                        screen = DeviceSwitchControlNewS36Activity.class;
                    else
                        screen = DeviceSwitchControlActivity.class;
                    break;
                case 8:
                    if (deviceproject == 1)
                        screen = DeviceIPCameraControlActivity.class;
                    else if (deviceproject == 2)
                        screen = DeviceIPCameraControlNeyeActivity.class;
                    break;
                case 33:
                    if (deviceproject == 1)
                        screen = DeviceMotionSensorActivity.class;
                    else if (deviceproject == 2)
                        screen = DeviceDoorSensorActivity.class;
                    else if (deviceproject == 3)
                        screen = DeviceSmokeSensorActivity.class;
                    else if (deviceproject == 4)
                        screen = DeviceCombustibleGasSensorActivity.class;
                    else if (deviceproject == 5)
                        screen = DeviceWaterSensorActivity.class;
                    break;
                default:
                    break;
            }
            // A type or project without a screen ignores the tap.
            if (screen != null) {
                // Only the name and MAC are passed; the camera screens, for example, read type and
                // project from their own row.
                Intent intent = new Intent(DeviceListActivity.this, screen);
                intent.putExtra("device_name", devicename);
                intent.putExtra("device_mac", devicemac);
                startActivityForResult(intent, 110);
            }
        }
    };
}
