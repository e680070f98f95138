/*
 * Shows the home screen's list of active devices, opens a control screen for the device that is
 * tapped, and deletes a device on long press. onCreateView binds TCPBindService, whose connection
 * fills the field that the delete handler needs. It also registers a receiver for scan and network
 * broadcasts, and each of those broadcasts rebuilds the list. Pull-to-refresh fetches every device
 * over HTTP; on success the list is rebuilt from BuildDeviceList, a broadcast command goes out,
 * and linkage and remote-controller data are requested. A delete runs as an HTTP request; its
 * finish callback copies the target into shared fields before the shared handler sends the device
 * command and refreshes. Account type 0 may add devices, edit places and delete; type 1 gets a
 * warning dialog instead.
 */
package com.cydeno.thomas.UI;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydeno.thomas.Adapter.DeviceListAdapter;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetDeviceLinkage;
import com.cydeno.thomas.HTTP.HTTPGetOperationTimer;
import com.cydeno.thomas.HTTP.HTTPGetRemoteController;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.BuildDeviceList;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.Util.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class MainHomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    private Button adddevicebtn, addplacebtn;
    private ListView devicelistview;
    private SwipeRefreshLayout devicelistlayout;
    /**
     * Rows from the most recent refreshListView, one map per device keyed by name, type, project,
     * mac, online and updated_at. It is passed to the add-device screen and walked after a
     * successful fetch.
     */
    private ArrayList<HashMap<String, Object>> devicedata;
    private DeviceListAdapter adapter;
    /**
     * Stays null until deletebindserviceconn reports the bound service. The delete finish handler
     * does nothing while it is null.
     */
    private TCPBindService deletebindservice;
    /**
     * Written by each delete request's own listener immediately before deletedevicelistener runs,
     * and read only by that handler.
     */
    private int deletedevicetype, deletedeviceproject;
    /**
     * Also read by deleteRemoteControllerFromRFConverter, so it must be set before that method is
     * called.
     */
    private String deletedevicemac;

    private SystemManager sysManager;
    /**
     * Replaced by a new instance on every refreshListView.
     */
    private BuildDeviceList builddata;
    /**
     * Opened and closed around each local delete rather than held open.
     */
    private Database mdatabase;

    /**
     * The click handlers read sysManager, and the receiver calls refreshListView, which writes to
     * devicelistview. So the manager and the views are created before the receiver is registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);

        initDatabase();
        initSystemManager();
        initView(view);
        initTCPService();
        initBroadcastReceiver();

        return view;
    }

    /**
     * Rebuilds the list from local data each time the fragment becomes visible, so changes made on
     * device screens show up without a network fetch.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshListView();
    }

    /**
     * Undoes the bind and the registration made in onCreateView, one call for each.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unbindService(deletebindserviceconn);
        getActivity().unregisterReceiver(homeFragmentReceiveBroadcastReceiver);
    }

    /**
     * Both buttons branch on the shared account type. Type 0 opens the target screen, type 1 shows
     * a warning, and any other value does nothing.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.main_home_add_device_btn:
                if (sysManager.getSharedAccountType() == 0) {
                    Intent intent = new Intent();
                    // Hands over the list from the latest refreshListView, so the add-device
                    // screen sees the same rows the user sees.
                    intent.putExtra("active_devices", devicedata);
                    intent.setClass(getActivity(), AddDeviceMethodActivity.class);
                    startActivity(intent);
                } else if (sysManager.getSharedAccountType() == 1) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(R.string.custom_dialog_warn_title_text);
                    dialog.setMessage(R.string.main_home_dialog_not_allow_add_device);
                    dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                            new OnOKCustomDialogListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    // With outside touches ignored, only the OK button closes the warning.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;

            case R.id.main_home_add_place_btn:
                if (sysManager.getSharedAccountType() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ManagePlaceTypeActivity.class);
                    startActivity(intent);
                } else if (sysManager.getSharedAccountType() == 1) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(R.string.custom_dialog_warn_title_text);
                    dialog.setMessage(R.string.main_home_dialog_not_allow_edit_place);
                    dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                            new OnOKCustomDialogListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swiping only starts the HTTP fetch. The success callback stops the spinner early. The
     * failure and no-device callbacks leave it running, so this timer stops it after 5000 ms
     * whatever the outcome.
     */
    @Override
    public void onRefresh() {
        // The Handler posts back to the thread that calls onRefresh, which is the thread allowed
        // to change the spinner's state.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                devicelistlayout.setRefreshing(false);
            }
        }, 5000);

        refreshAllDevices();
    }

    @SuppressLint("ResourceAsColor")
    private void initView(View layout){
        adddevicebtn = (Button) layout.findViewById(R.id.main_home_add_device_btn);
        if (adddevicebtn != null) {
            adddevicebtn.setOnClickListener(this);
        }

        addplacebtn = (Button) layout.findViewById(R.id.main_home_add_place_btn);
        if (addplacebtn != null) {
            addplacebtn.setOnClickListener(this);
        }

        devicelistview = (ListView) layout.findViewById(R.id.main_home_active_device_list);

        devicelistlayout = (SwipeRefreshLayout) layout.findViewById(R.id.main_home_active_device_list_layout);
        // When the layout exists, a pull farther than 200 pixels calls onRefresh. The other
        // settings only change the spinner's colours and size.
        if (devicelistlayout != null) {
            // 设置监听器
            devicelistlayout.setOnRefreshListener(this);
            // 设置进度条的颜色，主题颜色
            devicelistlayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            //设置手势下拉刷新的距离
            devicelistlayout.setDistanceToTriggerSync(200);
            //设置进度条的背景颜色
            devicelistlayout.setProgressBackgroundColor(R.color.colorAccent);
            //设置进度条的尺寸
            devicelistlayout.setSize(SwipeRefreshLayout.DEFAULT);
        }
    }

    private void initDatabase() {
        mdatabase = new Database(getActivity());
    }

    private void initSystemManager(){
        sysManager = new SystemManager(getActivity());
    }

    //绑定服务
    private void initTCPService(){
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later through
        // deletebindserviceconn, not during this call.
        Intent bindserviceintent = new Intent(getActivity(), TCPBindService.class);
        getActivity().bindService(bindserviceintent, deletebindserviceconn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Both actions lead to a list rebuild. A network change can also show a no-network toast.
     */
    private void initBroadcastReceiver(){
        //注册广播接收器，接收扫描信息和网络检测广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_monitor_receive_scan_information");
        filter.addAction("check_network_status_change");
        getActivity().registerReceiver(homeFragmentReceiveBroadcastReceiver, filter);
    }

    /**
     * Rebuilds the list from local data and skips everything once the fragment is detached. An
     * empty result sets a null adapter so old rows disappear; the item listeners are only attached
     * when there is at least one row.
     */
    public void refreshListView() {
        if (getActivity() != null) {
            //设备列表
            builddata = new BuildDeviceList(getActivity());
            devicedata = builddata.getActiveDeviceList();
            if (devicedata.size() > 0) {
                adapter = new DeviceListAdapter(getActivity(), devicedata);
                devicelistview.setAdapter(adapter);
                devicelistview.setOnItemClickListener(devicelistclicklistener);
                devicelistview.setOnItemLongClickListener(devicelistlongclicklistener);
            } else {
                devicelistview.setAdapter(null);
            }
        }
    }

    /**
     * Asks the server for every device, using the current connection type. The outcome arrives
     * through getalldevicelistener.
     */
    public void refreshAllDevices(){
        if (getActivity() != null) {
            HTTPGetAllDevices httpgetalldevices = new HTTPGetAllDevices(getActivity());
            httpgetalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
            httpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(getActivity()));
        }
    }


    /**
     * Removes the cached remote-controller keys and controllers stored under the deleted
     * converter's MAC. The key rows are deleted first, then the controller rows.
     */
    private void deleteRemoteControllerFromRFConverter(){
        mdatabase.open();
        mdatabase.deleteData("remote_controller_key", "mac", deletedevicemac);
        mdatabase.deleteData("remote_controller", "mac", deletedevicemac);
        mdatabase.close();
    }

    /**
     * Casts the binder to TCPBindService's binder class to reach the service instance. A
     * disconnect leaves the previous reference in place.
     */
    private ServiceConnection deletebindserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service){
            TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService)service;
            deletebindservice = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className){

        }
    };

    @Override
    public void	onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 110){
            refreshListView();
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver homeFragmentReceiveBroadcastReceiver = new BroadcastReceiver()
    {
        // A null action is ignored. For a network change the list is rebuilt first, and the toast
        // shows only when network_status is -1 and num_ is at least 3. Missing extras default to 0
        // and never toast. Example: status -1 with num_ 2 refreshes the list but shows no toast.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null){
                if(intent.getAction().equals("udp_monitor_receive_scan_information")){
                    refreshListView();
                }
                else if(intent.getAction().equals("check_network_status_change")){
                    refreshListView();

                    if(intent.getIntExtra("network_status", 0) == -1
                            && intent.getIntExtra("num_", 0) >= 3 ){
                        MainDefine.toastNoNetwork(getActivity());
                    }
                }
            }
        }

    };


    /**
     * Each row must hold Integer values for type, project and online, or the unboxing casts throw.
     * An offline row (online 0) only shows a dialog with its MAC and last update time. Otherwise
     * the type, and for some types the project, picks the activity.
     */
    private AdapterView.OnItemClickListener devicelistclicklistener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View itemview, int position, long id){
            HashMap<String, Object> temphashmap = (HashMap<String, Object>) parent.getItemAtPosition(position);

            final String devicename = (String) temphashmap.get("name");
            final int devicetype = (Integer) temphashmap.get("type");
            final int deviceproject = (Integer) temphashmap.get("project");
            final String devicemac = (String) temphashmap.get("mac");
            final int deviceonline = (Integer) temphashmap.get("online");
            final String deviceupdatetime = (String) temphashmap.get("updated_at");

            // The offline message is built by joining three string resources around the MAC and
            // the updated_at value.
            if(deviceonline == 0) {
                //设备不在线，不允许操作设备
                final CustomDialog dialog = new CustomDialog(getActivity());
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
            }
            else {
                //设备在线，可以操作设备
                switch (devicetype) {
                    // Project 1 opens the gateway screen and projects 5 to 10 open the RF
                    // converter screen. Any other project leaves the component null, and the
                    // getComponent check below skips the launch. Example: type 1 with project 2
                    // opens nothing.
                    case 1:
                        Intent switchdeviceintent = new Intent();
                        if (deviceproject == 1) {
                            switchdeviceintent.setClass(getActivity(), DeviceSmartGatewayActivity.class);
                        }
                        else if(deviceproject == 5
                                || deviceproject == 6
                                || deviceproject == 7
                                || deviceproject == 8
                                || deviceproject == 9
                                || deviceproject == 10){
                            switchdeviceintent.setClass(getActivity(), DeviceRFConverterActivity.class);
                        }

                        switchdeviceintent.putExtra("device_name", devicename);
                        switchdeviceintent.putExtra("device_mac", devicemac);
                        if (switchdeviceintent.getComponent() != null) {
                            startActivityForResult(switchdeviceintent, 110);
                        }
                        break;


                    // Sensor projects 1 to 5 each map to their own screen; any other project
                    // launches nothing.
                    case 33:
                        //传感器设备
                        if (deviceproject == 1) {
                            Intent motionsensorintent = new Intent();
                            motionsensorintent.setClass(getActivity(), DeviceMotionSensorActivity.class);
                            motionsensorintent.putExtra("device_name", devicename);
                            motionsensorintent.putExtra("device_mac", devicemac);
                            startActivityForResult(motionsensorintent, 110);
                        } else if (deviceproject == 2) {
                            Intent doorsensorintent = new Intent();
                            doorsensorintent.setClass(getActivity(), DeviceDoorSensorActivity.class);
                            doorsensorintent.putExtra("device_name", devicename);
                            doorsensorintent.putExtra("device_mac", devicemac);
                            startActivityForResult(doorsensorintent, 110);
                        } else if (deviceproject == 3) {
                            Intent smokesensorintent = new Intent();
                            smokesensorintent.setClass(getActivity(), DeviceSmokeSensorActivity.class);
                            smokesensorintent.putExtra("device_name", devicename);
                            smokesensorintent.putExtra("device_mac", devicemac);
                            startActivityForResult(smokesensorintent, 110);
                        } else if (deviceproject == 4) {
                            Intent comgassensorintent = new Intent();
                            comgassensorintent.setClass(getActivity(), DeviceCombustibleGasSensorActivity.class);
                            comgassensorintent.putExtra("device_name", devicename);
                            comgassensorintent.putExtra("device_mac", devicemac);
                            startActivityForResult(comgassensorintent, 110);
                        } else if (deviceproject == 5) {
                            Intent watersensorintent = new Intent();
                            watersensorintent.setClass(getActivity(), DeviceWaterSensorActivity.class);
                            watersensorintent.putExtra("device_name", devicename);
                            watersensorintent.putExtra("device_mac", devicemac);
                            startActivityForResult(watersensorintent, 110);
                        }
                        break;

                    case 2:
                        Intent doorcontrolintent = new Intent();
                        doorcontrolintent.setClass(getActivity(), DeviceDoorControlActivity.class);
                        doorcontrolintent.putExtra("device_name", devicename);
                        doorcontrolintent.putExtra("device_mac", devicemac);
                        startActivityForResult(doorcontrolintent, 110);
                        break;

                    case 3:
                        Intent windowcontrolintent = new Intent();
                        windowcontrolintent.setClass(getActivity(), DeviceWindowControlActivity.class);
                        windowcontrolintent.putExtra("device_name", devicename);
                        windowcontrolintent.putExtra("device_mac", devicemac);
                        startActivityForResult(windowcontrolintent, 110);
                        break;

                    case 4:
                        Intent curtaincontrolintent = new Intent();
                        curtaincontrolintent.setClass(getActivity(), DeviceCurtainControlActivity.class);
                        curtaincontrolintent.putExtra("device_name", devicename);
                        curtaincontrolintent.putExtra("device_mac", devicemac);
                        startActivityForResult(curtaincontrolintent, 110);
                        break;

                    case 5:
                        Intent lightcontrolintent = new Intent();
                        lightcontrolintent.setClass(getActivity(), DeviceLightControlActivity.class);
                        lightcontrolintent.putExtra("device_name", devicename);
                        lightcontrolintent.putExtra("device_mac", devicemac);
                        startActivityForResult(lightcontrolintent, 110);
                        break;

                    case 6:
                        Intent plugcontrolintent = new Intent();
                        plugcontrolintent.setClass(getActivity(), DevicePlugControlActivity.class);
                        plugcontrolintent.putExtra("device_name", devicename);
                        plugcontrolintent.putExtra("device_mac", devicemac);
                        startActivityForResult(plugcontrolintent, 110);
                        break;

                    // Projects 1 and 2 choose between two camera screens. Other projects leave the
                    // component null and are skipped by the check below.
                    case 8:
                        Intent ipcameracontrolintent = new Intent();
                        if (deviceproject == 1) {
                            ipcameracontrolintent.setClass(getActivity(), DeviceIPCameraControlActivity.class);
                        } else if (deviceproject == 2) {
                            ipcameracontrolintent.setClass(getActivity(), DeviceIPCameraControlNeyeActivity.class);
                        }
                        ipcameracontrolintent.putExtra("device_name", devicename);
                        ipcameracontrolintent.putExtra("device_mac", devicemac);
                        if (ipcameracontrolintent.getComponent() != null) {
                            startActivityForResult(ipcameracontrolintent, 110);
                        }
                        break;
                    // Project 9 has its own screen, projects 1, 7 and 8 share one, and project 10
                    // has another. Every other project falls back to the base switch screen.
                    // Example: project 3 opens DeviceSwitchControlActivity.
                    case 7:
                        Intent switchintent = new Intent();
                        if(deviceproject == 9){
                            switchintent.setClass(getActivity(), DeviceSwitchControlNew_402_v3Activity.class);
                        }
                        else if (deviceproject == 7
                                || deviceproject == 1
                                || deviceproject == 8) {
                            switchintent.setClass(getActivity(), DeviceSwitchControlNewActivity.class);
                        }
                        else if (deviceproject == 10) {
                            switchintent.setClass(getActivity(), DeviceSwitchControlNewS36Activity.class);
                        }
                        else {
                            switchintent.setClass(getActivity(), DeviceSwitchControlActivity.class);
                        }
                        switchintent.putExtra("device_name", devicename);
                        switchintent.putExtra("device_mac", devicemac);
                        startActivityForResult(switchintent, 110);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Offers deletion only to account type 0, after a confirmation dialog; type 1 sees a refusal
     * dialog. The online flag is read, but it does not block deleting an offline device.
     */
    private AdapterView.OnItemLongClickListener devicelistlongclicklistener = new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View itemview, int position, long id){
            HashMap<String, Object> temphashmap = (HashMap<String, Object>) parent.getItemAtPosition(position);

            final String devicename = (String) temphashmap.get("name");
            final int devicetype = (Integer) temphashmap.get("type");
            final int deviceproject = (Integer) temphashmap.get("project");
            final String devicemac = (String) temphashmap.get("mac");
            final int deviceonline = (Integer) temphashmap.get("online");

            if(sysManager.getSharedAccountType() == 0){
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.custom_dialog_warn_title_text);
                dialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device)
                        + devicename + getResources().getString(R.string.device_list_dialog_delete_device_continue));
                dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                        new OnOKCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();

                                // The delete callback takes no arguments, so each request's own
                                // listener copies its target's type, project and MAC into fields
                                // just before the shared finish handler runs.
                                HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(getActivity(),
                                        devicemac);
                                httpdeletedevice.setHTTPDeleteDeviceListener(new HTTPDeleteDeviceListener() {
                                    @Override
                                    public void onHttpDeleteDeviceFinish() {
                                        deletedevicetype = devicetype;
                                        deletedeviceproject = deviceproject;
                                        deletedevicemac = devicemac;
                                        deletedevicelistener.onHttpDeleteDeviceFinish();
                                    }
                                });
                                // Local cleanup and the device command wait for the request's
                                // finish callback; cancelling the dialog sends nothing.
                                httpdeletedevice.startHTTPDeleteDevice();
                            }
                        });
                dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,
                        new OnCancelCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else if(sysManager.getSharedAccountType() == 1){
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.custom_dialog_warn_title_text);
                dialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
                dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
                        new OnOKCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            // Returning true marks the long press as handled, so the item click listener does not
            // also fire for the same touch.
            return true;
        }
    };

    /**
     * 删除设备返回结果处理
     */
    private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener(){
        @Override
        public void onHttpDeleteDeviceFinish(){
            //删除成功
            if(deletebindservice != null) {
                if(deletedevicetype == 1
                        && (deletedeviceproject == 5
                        || deletedeviceproject == 6
                        || deletedeviceproject == 7
                        || deletedeviceproject == 8
                        || deletedeviceproject == 9
                        || deletedeviceproject == 10)){
                    deleteRemoteControllerFromRFConverter();
                }

                //发送删除设备命令
                SendControlCommand sendcontrolcommand = new SendControlCommand(getActivity(),
                        deletedevicetype, deletedeviceproject, deletedevicemac, deletebindservice);
                // The device command is sent only after the server reports the delete succeeded,
                // using the type, project and MAC of the request that finished.
                sendcontrolcommand.startSendControlCommand(256, 3);

                // A fresh server fetch rebuilds the list, which is how the deleted row leaves the
                // screen.
                refreshAllDevices();

                //如果删除的是智能插座，则重新获取定时设置
                if (deletedevicetype == 6) {
                    HTTPGetOperationTimer httpgetoperatetimer = new HTTPGetOperationTimer(getActivity());
                    httpgetoperatetimer.startHTTPGetOperationTimer();
                }
            }
        }
    };


    /**
     * Received TCP packets are only logged, and timeouts are ignored.
     */
    private TCPServiceListener sendremotecontrollistener = new TCPServiceListener(){
        @Override
        public void TCPReceiveData(TCPPackageParse tcppackage){
            MainDefine.DEBUG_PRINTLN("-->In MainHomeFragment TCPReceiveData");
        }

        @Override
        public void TCPReceiveTimeout(){

        }
    };



    /**
     * The success path does not read alldevicedata; refreshListView rebuilds the rows from
     * BuildDeviceList instead. After that it clears the spinner, sends broadcast command 258, and
     * requests the device linkages.
     */
    private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener(){
        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> alldevicedata){
            if(getActivity() != null) {
                refreshListView();
                devicelistlayout.setRefreshing(false);

                new SendControlCommand(getActivity()).startSendBroadcastCommand(258);
                //联动更新
                HTTPGetDeviceLinkage httpgetdevicelinkage = new HTTPGetDeviceLinkage(getActivity());
                httpgetdevicelinkage.startHTTPGetDeviceLinkage();

                //遥控器更新
                for (HashMap<String, Object> devicehm : devicedata) {
                    int type = (Integer) devicehm.get("type");
                    int project = (Integer) devicehm.get("project");

                    if (type == 1
                            && (project == 5
                            || project == 8
                            || project == 6
                            || project == 7
                            || project == 9
                            || project == 10)) {
                        String eswitchmac = (String) devicehm.get("mac");

                        HTTPGetRemoteController httpgetremotecontroller = new HTTPGetRemoteController(getActivity());
                        httpgetremotecontroller.startHTTPGetRemoteController(eswitchmac);
                    }
                }
            }
        }

        // Rebuilds the list, which clears it when BuildDeviceList returns no rows. The spinner is
        // left for the five-second timer in onRefresh to stop.
        @Override
        public void onHttpGetAllDevicesNoDevice(){
            refreshListView();
        }

        // A failed fetch changes nothing on screen; the timer in onRefresh still ends the spinner.
        @Override
        public void onHttpGetAllDevicesFailed(){

        }
    };

}
