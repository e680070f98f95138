/*
 * Searches the local network for the camera just configured, whose gid arrives in the intent's
 * "gid" extra, and stops once it appears or after 30 seconds. Pressing Next schedules a timeout
 * runnable and posts RESEARCH, which starts the LanSearchIndep searcher. Search callbacks and the
 * timeout are all turned into messages for one handler, so stopSearch and dialog changes run on
 * the main thread. A result with a matching gid cancels the timeout and stops the search. The
 * timeout stops it and shows a toast.
 */
package com.cydeno.smarteye.apconfig;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.R;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

public class CameraAddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message codes: REFRESH when the searcher reports it has finished, RESEARCH to start it,
     * RESEARCH_LIST for each device found, and TIME_OUT when the 30-second limit passes.
     */
    private static final int REFRESH = 1;
    private static final int RESEARCH = 2;
    private static final int RESEARCH_LIST = 3;
    private static final int TIME_OUT = 4;
    private ImageButton ibtnBack;
    private Button btnNext;
    private CustomDialog progressDialog;

    private String strGid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_add);
        strGid = getIntent().getStringExtra("gid");
        // The searcher is created here and released in onDestroy. It is therefore set for
        // everything the handler and stopSearch do while the activity lives.
        lanSearcher = new LanSearchIndep(this,onLanSearchListener);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The timeout and any queued message are removed before the searcher is released.
        // Otherwise a late TIME_OUT or search result would reach stopSearch after lanSearcher is
        // nulled.
        handler.removeCallbacksAndMessages(null);
        lanSearcher.release();
        lanSearcher = null;
        super.onDestroy();
    }

    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_camera_add_back);
        btnNext = (Button) findViewById(R.id.btn_camera_add_next);
        ibtnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void showProgressDialog() {
        if(progressDialog == null){
            progressDialog = new CustomDialog(this);
        }
        progressDialog.setTitle(R.string.custom_dialog_wait_title_text);
        progressDialog.setMessage("正在搜索中....");
        progressDialog.setWaitProgressBar();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_camera_add_back:
                // The timeout is cancelled before stopping, so it cannot fire after the user has
                // left.
                handler.removeCallbacks(countTimeRunnable);
                stopSearch();
                finish();
                break;
            case R.id.btn_camera_add_next:
                searching = true;
                // The timeout is queued before the start message. The searcher itself is started
                // by the handler, not directly from this click.
                handler.postDelayed(countTimeRunnable,30000);
                handler.sendEmptyMessage(RESEARCH);
                showProgressDialog();
                break;
        }
    }

    Runnable countTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting TIME_OUT instead of stopping directly keeps every stop on the handler's
            // path.
            handler.sendEmptyMessage(TIME_OUT);
        }
    };


    private LanSearchIndep lanSearcher = null;
    private boolean searching = false;

    OnLanSearchListener onLanSearchListener = new OnLanSearchListener() {

        @Override
        public void onSearched(String gid, String productType) {
            Bundle bundle = new Bundle();
            bundle.putString("gid", gid);
            // The second callback value is stored under "ip" and read back under that key in
            // RESEARCH_LIST.
            bundle.putString("ip", productType);
            Message msg = new Message();
            msg.setData(bundle);
            msg.what = RESEARCH_LIST;
            handler.sendMessage(msg);
        }

        @Override
        public void onSearched2(String gid, String productType) {

        }

        @Override
        public void onSearchFinish() {
            Message msg = new Message();
            msg.what = REFRESH;
            handler.sendEmptyMessage(msg.what);
        }
    };



    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closing and nulling the dialog here makes showProgressDialog build a fresh one
                // for the next search.
                case REFRESH: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(CameraAddActivity.this, "search finish", Toast.LENGTH_SHORT).show();
                    break;
                }
                case RESEARCH: {
                    int ret = lanSearcher.start();
                    System.out.println("lanSearcher.start: " + ret);
                    break;
                }
                case RESEARCH_LIST: {
                    Bundle bundle = msg.getData();
                    String gid = bundle.getString("gid");
                    String ip = bundle.getString("ip");
                    Log.e("LanSearchActivity", "局域网搜索到的gid/ip = " + gid +"/"+ip);
                    // Only a result whose gid equals the one passed from the config screen ends
                    // the search early; other devices are just logged.
                    if(strGid.equals(gid)){
                        handler.removeCallbacks(countTimeRunnable);
                        stopSearch();
                    }
                    break;
                }
                case TIME_OUT:{
                    stopSearch();
                    Toast.makeText(CameraAddActivity.this,"超时，未成功添加该设备，请重试...",Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back also cancels the timeout and stops the search before the key is passed on.
                handler.removeCallbacks(countTimeRunnable);
                stopSearch();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The dialog is dismissed only if it is still showing, since REFRESH may already have closed
     * it. lanSearcher must still be set, which holds from onCreate until onDestroy.
     */
    private void stopSearch(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        searching = false;
        lanSearcher.stop();
    }
}
