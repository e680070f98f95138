/*
 * Shows one list row for each device category that has records in the local database, with its
 * icon, name and record count, and opens a device list screen for the tapped category.
 * onCreateView inflates the layout, creates the database helper, builds the list and registers a
 * receiver. The list is rebuilt when the UDP scan broadcast arrives, when an HTTP fetch reports
 * success or no device, and when the device list screen returns with request code 104. The arrays
 * mdevicetypes, mimages and mnames are read by the same index, and each rebuild recreates mrows
 * and devicetypemap, which the click listener reads.
 */
package com.cydeno.thomas.UI;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class MainDeviceFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private ListView devicetypelistview;
    private SwipeRefreshLayout devicelistlayout;

    public MainDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_device, container, false);
        initView(v);
        initDatabase();
        refreshListView();
        initBroadcastReceiver();
        return v;
    }

    /**
     * Undoes the registration made in initBroadcastReceiver during onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(deviceFragmentReceiveBroadcastReceiver);
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared after 5000 ms whatever the fetch does. A success clears it
        // sooner, and a failure or no-device result clears nothing itself, so this timer is what
        // ends the spinner then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                devicelistlayout.setRefreshing(false);
            }}, 5000);
        refreshAllDevices();
    }

    private void initView(View v) {
        devicetypelistview = v.findViewById(R.id.main_device_type_list_view);
        devicelistlayout = v.findViewById(R.id.main_device_type_list_layout);
        if(devicelistlayout != null){
            devicelistlayout.setOnRefreshListener(this);
            devicelistlayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // Sets how far the user must pull before onRefresh fires.
            devicelistlayout.setDistanceToTriggerSync(200);
            devicelistlayout.setProgressBackgroundColor(R.color.colorAccent);
            devicelistlayout.setSize(SwipeRefreshLayout.DEFAULT);
        }
    }

    private void initDatabase(){
        // Only builds the helper. getDevicesRows opens and closes it around each set of counts.
        mdatabase = new Database(getActivity());
    }

    private void initBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        // Only this action string makes the receiver rebuild the list, so it must match the action
        // the UDP monitor sends.
        intentFilter.addAction("udp_monitor_receive_scan_information");
        getActivity().registerReceiver(deviceFragmentReceiveBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver deviceFragmentReceiveBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action for null before comparing, because a broadcast with no action
            // would make equals throw.
            if(intent.getAction() != null){
                if(intent.getAction().equals("udp_monitor_receive_scan_information")){
                    refreshListView();
                }
            }
        }
    };

    /**
     * Fills mrows so that mrows[i] is the number of records for category mdevicetypes[i]. Code 1
     * adds the gateway and RF converter tables, and code 33 adds the five sensor tables. A code
     * with no case keeps the 0 that a new long array starts with. For example, 2 gateways and 1 RF
     * converter give mrows[0] = 3.
     */
    private void getDevicesRows(){
        mrows = new long[mdevicetypes.length];
        mdatabase.open();
        for(int i = 0; i < mdevicetypes.length; i++){
            switch (mdevicetypes[i]){
                case 1:
                    long gatewayrows = mdatabase.queryTableRows("smart_gateway_device");
                    long rfrows = mdatabase.queryTableRows("rf_converter_device");
                    mrows[i] = gatewayrows + rfrows;
                    break;
                case 2:
                    mrows[i] = mdatabase.queryTableRows("door_control_device");
                    break;
                case 3:
                    mrows[i] = mdatabase.queryTableRows("window_control_device");
                    break;
                case 4:
                    mrows[i] = mdatabase.queryTableRows("curtain_control_device");
                    break;
                case 5:
                    mrows[i] = mdatabase.queryTableRows("light_control_device");
                    break;
                case 6:
                    mrows[i] = mdatabase.queryTableRows("plug_control_device");
                    break;
                case 7:
                    mrows[i] = mdatabase.queryTableRows("switch_control_device");
                    break;
                case 8:
                    mrows[i] = mdatabase.queryTableRows("ipcamera_control_device");
                    break;
                case 33:
                    long motionrows = mdatabase.queryTableRows("motion_sensor_device");
                    long doorsensorrows = mdatabase.queryTableRows("door_sensor_device");
                    long smokerows = mdatabase.queryTableRows("smoke_sensor_device");
                    long gasrows = mdatabase.queryTableRows("combustible_gas_sensor_device");
                    long waterrows = mdatabase.queryTableRows("water_sensor_device");
                    mrows[i] = motionrows + doorsensorrows + smokerows + gasrows + waterrows;

                    break;
                default:
                    break;
            }
        }
        mdatabase.close();
    }

    @SuppressLint("UseSparseArrays")
    private void refreshListView(){
        // A broadcast or HTTP callback can arrive while the fragment has no activity, and
        // getResources and the adapter need one, so nothing is rebuilt then.
        if(getActivity() != null){
            getDevicesRows();
            ArrayList<HashMap<String, Object>> listitem = new ArrayList<>();
            devicetypemap = new SparseArray<>();
            // The key counts only the shown rows, because categories with no records are skipped.
            // If only doors (index 1) and sensors (index 8) have records, devicetypemap becomes
            // 0→2 and 1→33.
            int key = 0;
            for (int i = 0; i < mdevicetypes.length; i++) {
                if(mrows[i] > 0){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ItemImage", mimages[i]);    //添加图像资源的ID
                    map.put("ItemName", getResources().getString(mnames[i]));  //名字
                    // The count is stored as a Long, which SimpleAdapter puts into the TextView as
                    // its string form.
                    map.put("ItemNumber", mrows[i]);
                    listitem.add(map);

                    devicetypemap.put(key, mdevicetypes[i]);
                    key++;
                }
            }
            // The string keys and view IDs pair by position: image, name, count.
            SimpleAdapter mSimpleAdapter = new SimpleAdapter(getActivity(), listitem,
                    R.layout.main_device_type_listview_item,
                    new String[] {"ItemImage", "ItemName", "ItemNumber"},
                    new int[] {R.id.listview_typeimage, R.id.listview_nametext, R.id.listview_numbertext});
            devicetypelistview.setAdapter(mSimpleAdapter);
            devicetypelistview.setOnItemClickListener(maindeviceitemlistener);
        }
    }

    private AdapterView.OnItemClickListener maindeviceitemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DeviceListActivity.class);
            intent.putExtra("enter_list_way", 1);
            // Passes the category code (1 to 8 or 33) for the tapped row, not its list position,
            // by looking the position up in devicetypemap.
            intent.putExtra("device_type_position", devicetypemap.get(position));
            // onActivityResult matches 104 to recount the devices after the list screen closes.
            startActivityForResult(intent, 104);
        }
    };

    /**
     * Starts the HTTP fetch using the current connection type. Results come back through
     * getalldevicelistener, not through a return value.
     */
    public void refreshAllDevices(){
        if(getActivity() != null){
            HTTPGetAllDevices mhttpgetalldevices = new HTTPGetAllDevices(getActivity());
            mhttpgetalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
            mhttpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(getActivity()));
        }
    }

    private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {
        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> allDevicesList) {
            if(getActivity() != null){
                refreshListView();
                // Stops the spinner early. The delayed stop posted in onRefresh still runs later
                // and has no further effect.
                devicelistlayout.setRefreshing(false);
                // After the list is rebuilt, sends broadcast command code 258 through
                // SendControlCommand.
                new SendControlCommand(getActivity()).startSendBroadcastCommand(258);
            }
        }

        @Override
        public void onHttpGetAllDevicesFailed() {
        }

        // With no device on the server, the rebuild hides any category whose local count is zero.
        // The activity check happens inside refreshListView.
        @Override
        public void onHttpGetAllDevicesNoDevice() {
            refreshListView();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 104){
            refreshListView();
        }
    }

    /**
     * Indexed in step with mdevicetypes. It is recreated with that length on every getDevicesRows
     * call.
     */
    private long mrows[];
    /**
     * Entry i is the icon for mdevicetypes[i], so the last entry belongs to code 33.
     */
    private int mimages[] = {R.drawable.device_icon_smartgateway, R.drawable.device_icon_door,
            R.drawable.device_icon_window, R.drawable.device_icon_curtain,
            R.drawable.device_icon_smartlight, R.drawable.device_icon_smartplug,
            R.drawable.device_icon_smartswitch, R.drawable.device_icon_ipcamera,
            R.drawable.device_icon_sensor};   // 图像资源的ID数组
    private int mnames[] = {R.string.add_device_type_gateway, R.string.add_device_type_door,
            R.string.add_device_type_window, R.string.add_device_type_curtain,
            R.string.add_device_type_light, R.string.add_device_type_plug,
            R.string.add_device_type_switch, R.string.add_device_type_ipcamera,
            R.string.add_device_type_sensor}; //名字
    private Database mdatabase;
    /**
     * Category codes for the nine categories. Their order must match mimages and mnames, since all
     * three arrays are read by the same index.
     */
    private int mdevicetypes[] = {1, 2, 3, 4, 5, 6, 7, 8, 33};
    /**
     * Maps each shown list position to its category code. It is rebuilt with the adapter, so
     * positions stay in line with the rows shown.
     */
    private SparseArray<Integer> devicetypemap;
}
