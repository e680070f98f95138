/*
 * Lets the user pick one of the Wi-Fi networks a camera reports, then sends the camera that
 * network's name and password over a GlnkChannel. Pressing Next checks that the phone's current
 * SSID starts with "wificam-", takes the rest as the device gid, opens a channel and waits.
 * Channel callbacks become handler messages; on connect the handler requests the network list and
 * starts a 20-second keepalive loop. The list reply opens a picker dialog, the chosen entry opens
 * a password dialog, and getByte packs gid, SSID and password into the config request. The config
 * reply moves on to CameraAddActivity with the gid.
 */
package com.cydeno.smarteye.apconfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cydeno.smarteye.adapter.WifiConfigAdapter;
import com.cydeno.smarteye.model.TLV_V_WifiConfigRequest;
import com.cydeno.smarteye.model._TLV_V_WifiSearchResponse;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.util.List;

public class CameraAPConfigActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CameraAPConfigActivity";
    private ImageButton ibtnBack;
    private Button btnNext;

    private String gid;
    /**
     * Set by the channel's disconnect callback and cleared by startConnect. Item clicks check it
     * before asking for a password.
     */
    private boolean isDisconnted = false;
    /**
     * Non-null only between startConnect and stopConnect. The keepalive loop and the connect
     * message test it so they stop acting once the channel is torn down.
     */
    private GlnkChannel mChannel;
    private CustomDialog progressDialog;

    private WifiConfigAdapter adapter;

    private AlertDialog wifiListDialog;
    private AlertDialog wifiInfoDialog;

    /**
     * Holds the latest parsed list reply. wifiinfoList is that reply's list, shared by reference
     * with the adapter.
     */
    private _TLV_V_WifiSearchResponse response;
    private List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> wifiinfoList;

    /**
     * Type codes passed to sendData and compared with the type given to onIOCtrl. Each request has
     * a matching reply code.
     */
    private final int TLV_T_WIFISEARCH_REQ	= 0x01B1;
    private final int TLV_T_WIFISEARCH_RSP	= 0x01B2;
    private final int TLV_T_WIFICONFIG_REQ	= 0x01B3;
    private final int TLV_T_WIFICONFIG_RSP	= 0x01B4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_apconfig);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the channel and drops any queued keepalive, so nothing more is sent once the
        // screen closes. This includes the case where a config reply finishes the activity.
        stopConnect();
    }

    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_camera_ap_config_back);
        ibtnBack.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btn_camera_ip_config_next);
        btnNext.setOnClickListener(this);
    }
    private void showProgressDialog() {
        if(progressDialog == null){
            progressDialog = new CustomDialog(this);
        }
        progressDialog.setTitle(R.string.custom_dialog_wait_title_text);
        progressDialog.setWaitProgressBar();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_camera_ap_config_back:
                finish();
                break;
            case R.id.btn_camera_ip_config_next:
                // checkWifi must run first. Besides warning the user, it is the only place gid is
                // set, and startConnect hands gid to the channel.
                if(!checkWifi()){
                    return;
                }
                // This is the list object the adapter from an earlier round still shows, so
                // clearing it and notifying empties the stale entries before the new search.
                if(wifiinfoList!=null){
                    wifiinfoList.clear();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
                // Restarting replaces any earlier channel. The progress dialog stays up until the
                // first control message dismisses it or the user cancels it.
                startConnect();
                showProgressDialog();
                break;
        }
    }


    /**
     * Receives channel events and forwards the ones this screen uses to handler as 0x11
     * (connected) or 0x17 (control data). The work then runs on the main thread, whose looper the
     * handler was bound to when the activity was created.
     */
    class MyGlnkDataSource extends DataSourceListener2 {

        @Override
        public void onDisconnected(int errorCode) {
            super.onDisconnected(errorCode);
            // Only the flag is set; the channel is not stopped here, so pressing Next again is the
            // way to reconnect.
            isDisconnted = true;
        }

        @Override
        public void onConnected(int type, String format, int time) {
            super.onConnected(type, format, time);
            Message msg = new Message();
            msg.what = 0x11;
            handler.sendEmptyMessage(msg.what);
        }

        @Override
        public void onPermision(int perm) {
        }

        public void onRecvDevRecVersion(int result, int version) {
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            Message msg = new Message();
            msg.what = 0x17;
            Bundle bundle = new Bundle();
            // The payload and its type code travel together in a Bundle because the handler needs
            // both to tell which reply arrived.
            bundle.putByteArray("data", data);
            bundle.putInt("type",type);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @Override
        public void onAuthorized(int result) {
        }
    }

    /**
     * Any previous channel is stopped first, so at most one channel exists at a time. The flag is
     * reset so item clicks are allowed again.
     */
    private void startConnect() {
        if (mChannel != null) {
            stopConnect();
        }
        isDisconnted = false;
        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(
                gid,
                " ",
                " ",
                0,
                3,
                0
        );
        mChannel.setAuthMode(0);
        mChannel.start();
    }
    private void stopConnect() {
        // Removing the queued keepalive first ends the 20-second loop even when a run is already
        // scheduled.
        handler.removeMessages(0x19);
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int size = 0;
            switch (msg.what){
                // Each keepalive run sends a keepalive and reschedules itself 20000 ms later. The
                // loop ends when mChannel is null or stopConnect removes the queued message.
                case 0x19:
                    if(mChannel!=null){
                        mChannel.keepliveReq();
                        handler.sendEmptyMessageDelayed(0x19,20000);
                    }
                    break;
                // Guards against a connect event arriving after stopConnect. The list request is
                // sent with the bytes of "\0" as its payload, and the keepalive loop starts here.
                case 0x11:
                    if(mChannel==null){
                        break;
                    }
                    Toast.makeText(CameraAPConfigActivity.this,"连接设备成功,发送WiFi列表请求",Toast.LENGTH_SHORT).show();
                    mChannel.sendData(TLV_T_WIFISEARCH_REQ,"\0".getBytes());          //获取设备WiFi列表
                    handler.sendEmptyMessageDelayed(0x19,20000);
                    break;
                case 0x17:
                    // Any control reply ends the wait, whichever type it carries.
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    Bundle bundle = msg.getData();
                    byte[] bytes = bundle.getByteArray("data");
                    int type = bundle.getInt("type");
                    if(type == TLV_T_WIFISEARCH_RSP){           //搜索到Wifi列表
                        response = new _TLV_V_WifiSearchResponse();
                        response.deserilize(bytes);
                        wifiinfoList = response.WifiinfoList;
                        // Example: a reply listing 3 networks sets size to 3 and opens the picker.
                        // An empty or missing list leaves size at 0, so only the toast with count
                        // 0 appears.
                        if(wifiinfoList != null && wifiinfoList.size()>0) {
                            size = wifiinfoList.size();
                            createListDialog();
                        }
                        Toast.makeText(CameraAPConfigActivity.this, "设备返回WiFi列表,count = " + size, Toast.LENGTH_SHORT).show();
                    }else if(type == TLV_T_WIFICONFIG_RSP){     //配置Wifi成功
                        Toast.makeText(CameraAPConfigActivity.this, "配置WiFi成功", Toast.LENGTH_SHORT).show();
                        // Success hands the gid to CameraAddActivity and finishes this screen; its
                        // onDestroy then stops the channel.
                        Intent intent = new Intent(CameraAPConfigActivity.this, CameraAddActivity.class);
                        intent.putExtra("gid", gid);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Each list reply builds a new adapter and dialog around the current wifiinfoList, using the
     * ListView inside dialog_wifi_list_view.
     */
    private void createListDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View listView = inflater.inflate(R.layout.dialog_wifi_list_view, null);
        ListView listview = (ListView) listView.findViewById(R.id.listview);

        adapter = new WifiConfigAdapter(CameraAPConfigActivity.this, wifiinfoList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(itemClicklistener);

        builder.setView(listView);
        wifiListDialog = builder.create();
        wifiListDialog.show();
    }

    AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e(TAG, "onItemClick: 点击了位置："+position);
            // The picker closes before the disconnect check, so after a dropped channel the user
            // sees a toast and must press Next again. The trimmed SSID is the one shown and later
            // packed into the request.
            wifiListDialog.dismiss();
            String ssid = wifiinfoList.get(position).ssid.trim();
            if(isDisconnted){
                Toast.makeText(CameraAPConfigActivity.this,"已经断开连接,请重新连接",Toast.LENGTH_SHORT).show();
                return;
            }
            createWiFiInfoDialog(ssid);
        }
    };

    /**
     * The confirm handler closes the dialog before it validates. An empty password therefore only
     * produces a toast, and the user must pick the network again.
     */
    private void createWiFiInfoDialog(String wifiName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View wifiInfoView = inflater.inflate(R.layout.dialog_wifi_info,null);
        TextView editSSID = (TextView) wifiInfoView.findViewById(R.id.tv_wifi_info_ssid);
        editSSID.setText(wifiName);
        EditText editPassWord = (EditText) wifiInfoView.findViewById(R.id.et_wifi_info_password);
        Button btnConfirm = (Button) wifiInfoView.findViewById(R.id.btn_wifi_info_confirm);
        Button btnCancel = (Button) wifiInfoView.findViewById(R.id.btn_wifi_info_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wifiInfoDialog != null){
                    wifiInfoDialog.dismiss();
                }
                final String password = editPassWord.getText().toString();

                if (password != null && !password.equals("")) {
                    byte[] bytes = null;
                    try {
                        // The device gid fills the request's name field. If getByte throws, bytes
                        // stays null and nothing is sent.
                        bytes = getByte(gid,wifiName,password);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(bytes != null) {
                        // A return of 0 from sendData only means the request went out. Whether the
                        // camera accepted it shows up later, as the config reply in handleMessage.
                        int ret = mChannel.sendData(TLV_T_WIFICONFIG_REQ, bytes);
                        if (ret == 0) {            //发送成功
                            Toast.makeText(CameraAPConfigActivity.this, "wifi名称和密码发送成功", Toast.LENGTH_SHORT).show();
                        } else {                    //发送失败
                            Toast.makeText(CameraAPConfigActivity.this, "wifi名称和密码发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(CameraAPConfigActivity.this, "请输入wifi密码",Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wifiInfoDialog != null) {
                    wifiInfoDialog.dismiss();
                }
            }
        });
        builder.setView(wifiInfoView);
        wifiInfoDialog = builder.create();
        wifiInfoDialog.show();
    }

    /**
     * Example: the SSID "WifiCam-A1B2" passes the prefix test after lower-casing. The gid is then
     * taken from the unaltered string, giving "A1B2" with its case kept. An empty SSID or any
     * other name shows a warning dialog and returns false.
     */
    private boolean checkWifi() {
        String ssid = PhoneBase.getWifiConnectedSsid(this);
        // The dialog is built on every call but shown only on failure.
        final CustomDialog mCustomDialog = new CustomDialog(this);
        boolean status = true;
        mCustomDialog.setTitle(R.string.custom_dialog_warn_title_text);
        if (ssid.equals("")) {
            mCustomDialog.setMessage(R.string.ipcamera_smart_config_dialog_wifi_ssid_is_empty);
            status = false;
        } else if (ssid.toLowerCase().startsWith("wificam-")) {
            gid = ssid.substring(8);
            Log.e(TAG, "checkWifi: gid:"+gid );
        } else {
            mCustomDialog.setMessage("请将手机连上摄像机wifi");
            status = false;
        }

        if (status == false) {
            mCustomDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                @Override
                public void onClick(CustomDialog mCustomDialog) {
                    mCustomDialog.dismiss();
                }
            });
            mCustomDialog.setCanceledOnTouchOutside(false);
            mCustomDialog.show();
        }
        return status;
    }

    /**
     * Copies each string's default-charset bytes into the request's fixed arrays, truncating them
     * and adding a zero terminator. Example: a 10-byte SSID fills indexes 0 to 9 and puts 0 at
     * index 10. A 200-byte SSID keeps 127 bytes, with the terminator at index 127. The name and
     * password arrays must hold at least 32 bytes and ssid at least 128.
     */
    public byte[] getByte(String name,String ssid, String passWord) throws IOException {
        TLV_V_WifiConfigRequest request = new TLV_V_WifiConfigRequest();

        byte[] b =  name.getBytes();
        int j = b.length >= 31 ? 31 : b.length;
        for(int i=0;i<j;i++) request.name[i] = b[i];
        request.name[j] = 0x00;

        b = ssid.getBytes();
        j = b.length >= 127 ? 127 : b.length;
        for(int i=0;i<j;i++) request.ssid[i] = b[i];
        request.ssid[j] = 0x00;

        b = passWord.getBytes();
        j = b.length < 31 ? b.length : 31;
        for(int i=0;i<j;i++) request.password[i] = b[i];
        request.password[j] = 0x00;

        return request.serialize();
    }
}
