/*
 * Main tabbed screen shown after login. It loads the user's data from the server, binds the TCP
 * and network-check services, and covers the screen with a wait popup until three signals have
 * arrived: the device list, the place list and a TCP reply with command 2. The eight HTTP fetches,
 * the TCP listener and the delayed timeout all report through Messages to one MainPageHandler,
 * which checks the shared boolean flags and either closes the popup or, after 30 seconds, shows a
 * timeout dialog. Tab clicks swap a fresh fragment into the content area and restyle the four tab
 * icons. onDestroy undoes the bindings and the receiver that onCreate set up.
 */
package com.cydeno.thomas.UI;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDownloadImageFile;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetAllPlaces;
import com.cydeno.thomas.HTTP.HTTPGetAllSubordinate;
import com.cydeno.thomas.HTTP.HTTPGetDeviceLinkage;
import com.cydeno.thomas.HTTP.HTTPGetOperationTimer;
import com.cydeno.thomas.HTTP.HTTPGetRemoteController;
import com.cydeno.thomas.HTTP.HTTPGetSubordinateDevice;
import com.cydeno.thomas.HTTP.HTTPGetSystemMessage;
import com.cydeno.thomas.HTTP.HTTPGetUpdateInformation;
import com.cydeno.thomas.HTTP.HTTPGetUserData;
import com.cydeno.thomas.HTTP.HTTPUpdateUserData;
import com.cydeno.thomas.HTTP.JSONParser;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetAllPlacesListener;
import com.cydeno.thomas.Interface.HTTPGetAllSubAccountListener;
import com.cydeno.thomas.Interface.HTTPGetOperationTimerListener;
import com.cydeno.thomas.Interface.HTTPGetSubordinateDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetSystemMessageListener;
import com.cydeno.thomas.Interface.HTTPGetUpdateInformationListener;
import com.cydeno.thomas.Interface.HTTPGetUserDataListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SettingFragmentListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.FirmwareUpdate;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.CheckNetworkService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.Util.NetworkDetector;
import com.cydeno.thomas.Util.PhoneBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the shared flags that the HTTP listeners, the TCP listener and MainPageHandler read and
 * write; all of them run through this single activity instance.
 */
public class MainActivity extends BaseUI implements OnClickListener {
	private final static String TAG = "MainActivity";

	// Messages handled by MainPageHandler
	private static final int MAIN_PAGE_GET_SERVER_DATABASE = 1;
	private static final int MAIN_PAGE_CHECK_TIME_OUT = 2;
	private static final int MAIN_PAGE_REFRESH_VIEW = 3;
	/**
	 * Request code for the system notice screen, matched again in onActivityResult to refresh the
	 * notice badge.
	 */
	private static final int MAIN_SYSTEM_MESSAGE_REQUEST_CODE = 126;

	private MainPageHandler mainpagehandler = null;
	private Handler backhandler = null;
	private JSONParser jsonparser = new JSONParser();
	private Database mdatabase;
	/**
	 * Set by the device listener; together with httpplaceflag and tcpregisterflag it opens the
	 * gate in MainPageHandler, which then clears all three.
	 */
	private boolean httpdeviceflag = false;
	private boolean httpplaceflag = false;
	private boolean tcpregisterflag = false;
	/**
	 * Stays true until the gate opens; the delayed timeout message shows its dialog only while
	 * this is still true.
	 */
	private boolean timeoutflag = true;
	private TCPBindService bindtcpservice;
	private CheckNetworkService bindchecknetworkservice;
	
	private PopupWindow popupWindow = null;
	/**
	 * True until the wait popup has been shown once, or until the data gate opens first;
	 * onWindowFocusChanged checks it.
	 */
	private boolean popflag = true;
	/**
	 * Static, so the pending second back press is shared by every instance; backRunnable clears it
	 * after 4 seconds.
	 */
	private static boolean keybackflag = false;
	
	private View rootview;
	private TextView maintitle;
	private ImageView homeicon;
	private ImageView deviceicon;
	private ImageView placeicon;
	private ImageView settingicon;
	private ImageView newlabel;
	private ImageView noticelabel;
	private LinearLayout hometab;
	private LinearLayout devicetab;
	private LinearLayout placetab;
	private RelativeLayout settingtab;
	private RelativeLayout noticebtn;
	private MainHomeFragment fragmenthome;
	private MainDeviceFragment fragmentdevice;
	private MainPlaceFragment fragmentplace;
	private MainSettingFragment fragmentsetting;
	private SystemManager sysManager;
	private SendControlCommand sendcommand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
        // The order matters: initView reads mdatabase for the firmware check, so initDatabase must
        // run first. setDefaultFragment needs the views from initView. The HTTP and TCP callbacks
        // post to mainpagehandler, so initHandler must come before them.
        initLoginStatus();
        initSystemManager();
        initDatabase();
        initHandler();
		initView();
        setDefaultFragment();
        initUserDataFromHTTPServer();
        initUserDataToHTTPServer();
        //bind TCPService
        initTCPService();
        initCheckNetworkService();
        //Register Broadcast Receiver
        initBroadcastReceiver();
        initCheckTimeOut();
		
	}
	
	@Override
    protected void onStart() {
		super.onStart();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the update badge each time the screen comes back into view, since an update
		// may have been applied or stored elsewhere in the meantime.
		if(checkApplicationVersionUpdate() || FirmwareUpdate.checkDeviceFirmwareUpdate(mdatabase)) {
    		newlabel.setVisibility(View.VISIBLE);
    	} else {
    		newlabel.setVisibility(View.GONE);
    	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops both the pending timeout runnable and any queued timeout message, so that no
		// dialog is shown for a destroyed activity.
		mainpagehandler.removeCallbacks(checktimeoutrunable);
		mainpagehandler.removeMessages(MAIN_PAGE_CHECK_TIME_OUT);
		if(bindtcpservice != null) {
			bindtcpservice.stopTCPClient();
		}
		// Both services and the receiver are released without checks; this relies on onCreate
		// having bound and registered all three.
		unbindService(bindtcpserviceconn);
		unbindService(bindchecknetworkserviceconn);
		unregisterReceiver(screenBroadcastReceiver);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two presses are needed to leave. The first shows a toast and arms a 4000 ms reset. A
		// second press before backRunnable runs cancels the reset and finishes. A press 5 s later
		// counts as a first press again.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!keybackflag) {
				Toast.makeText(this, R.string.main_activity_press_again_message, Toast.LENGTH_LONG).show();
				keybackflag = true;
				backhandler.postDelayed(backRunnable, 4000);
			} else {
				keybackflag = false;
				backhandler.removeCallbacks(backRunnable);
				finish();
			}
		}
        return false;
    }
	
	@Override
	public void onClick(View v) {
		// Each tab id maps to its fragment setter. The notice button opens its screen for a
		// result, so the badge can be refreshed on return.
		switch(v.getId()) {
		case R.id.main_tab_bar_home:
			setMainHomeFragment();
			break;
		case R.id.main_tab_bar_device:
			setMainDeviceFragment();
			break;
		case R.id.main_tab_bar_place:
			setMainPlaceFragment();
			break;
		case R.id.main_tab_bar_setting:
			setMainSettingFragment();
			break;
		case R.id.main_system_notice_btn:
			Intent intent = new Intent();
			intent.setClass(this, MainSystemNoticeActivity.class);
			startActivityForResult(intent, MAIN_SYSTEM_MESSAGE_REQUEST_CODE);
			break;
		}		
	}
	
	/**
	 * Looks up the title, the four tabs and their icons, the update badge and the notice button,
	 * and attaches this activity as click listener wherever the view exists. Its badge check
	 * depends on sysManager and mdatabase already being set.
	 */
	private void initView() {
		maintitle = (TextView)findViewById(R.id.main_title);
		hometab = (LinearLayout)findViewById(R.id.main_tab_bar_home);
		if(hometab != null) {
			hometab.setOnClickListener(this);
		}
		homeicon = (ImageView)findViewById(R.id.main_tab_bar_home_image);
		devicetab = (LinearLayout)findViewById(R.id.main_tab_bar_device);
		if(devicetab != null) {
			devicetab.setOnClickListener(this);
		}
		deviceicon = (ImageView)findViewById(R.id.main_tab_bar_device_image);
		placetab = (LinearLayout)findViewById(R.id.main_tab_bar_place);
		if(placetab != null) {
			placetab.setOnClickListener(this);
		}
		placeicon = (ImageView)findViewById(R.id.main_tab_bar_place_image);
		settingtab = (RelativeLayout)findViewById(R.id.main_tab_bar_setting);
		if(settingtab != null) {
			settingtab.setOnClickListener(this);
		}
		settingicon = (ImageView)findViewById(R.id.main_tab_bar_setting_image);
		newlabel = (ImageView)findViewById(R.id.main_tab_bar_setting_new_label);
		if(newlabel != null) {
			// The badge appears if either the app or any device firmware has an update pending.
			if(checkApplicationVersionUpdate() || FirmwareUpdate.checkDeviceFirmwareUpdate(mdatabase)) {
				newlabel.setVisibility(View.VISIBLE);
			} else {
				newlabel.setVisibility(View.GONE);
			}
		}
		
		noticebtn = (RelativeLayout)findViewById(R.id.main_system_notice_btn);
		if(noticebtn != null) {
			noticebtn.setOnClickListener(this);
		}
		noticelabel = (ImageView)findViewById(R.id.main_system_notice_update_label);
	}
	
	/**
	 * Every UI change driven by the network callbacks goes through this handler. It is built
	 * without an explicit Looper in initHandler, which runs from onCreate, so its messages are
	 * handled on the main thread.
	 */
	public final class MainPageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MAIN_PAGE_GET_SERVER_DATABASE:
				MainDefine.DEBUG_PRINTLN("-->In MainActivity MAIN_PAGE_GET_SERVER_DATABASE");
				// Many listeners send this message, but it only acts once all three flags are
				// true. For example: devices arrive and set the device flag, places arrive and set
				// the place flag, and the message still does nothing until a TCP command 2 sets
				// the last flag. Only then are the flags reset, the popup closed and the timeout
				// disarmed. Messages from the user data, sub-account or timer fetches are no-ops
				// until that point.
				if(httpdeviceflag && httpplaceflag && tcpregisterflag) {
					httpdeviceflag = false;
					httpplaceflag = false;
					tcpregisterflag = false;
					// Clearing popflag here keeps a later focus change from opening the wait popup
					// after the data is already loaded.
					popflag = false;
					timeoutflag = false;
					if(fragmenthome != null && fragmenthome.isVisible()) {
						fragmenthome.refreshListView();
					}
					// Any positive new_message count in the user_personal preferences shows the
					// notice badge; zero or a negative count hides it.
					if(sysManager.getIntSharedPreferences("user_personal", "new_message") > 0) {
						noticelabel.setVisibility(View.VISIBLE);
					} else {
						noticelabel.setVisibility(View.GONE);
					}
					if(popupWindow != null) {
						popupWindow.dismiss();
					}				
				}
				break;
            case MAIN_PAGE_CHECK_TIME_OUT:
            	// Arrives 30 s after initCheckTimeOut. It acts only if the gate never opened: it
            	// closes the wait popup and shows the timeout dialog. Any exception from show is
            	// logged rather than propagated.
            	if(timeoutflag) {
            		if(popupWindow != null) {
    					popupWindow.dismiss();
    				}
            		CustomDialog cdialog = createTimeoutDialog();
            		try {
                		cdialog.show();
                	} catch(Exception e) {
                		MainDefine.LOGE(TAG, "\u5f02\u5e38\uff1a" + e.getMessage());
                	}	
            	}
            	
            	break;
			case MAIN_PAGE_REFRESH_VIEW:
				// Sent by the system message refresh callback. It only redraws the home list when
				// that fragment is the one on screen.
				if(fragmenthome != null && fragmenthome.isVisible()) {
					fragmenthome.refreshListView();
				}
				break;

			}
		}
	}
	
	private void initHandler() {
		// Kept separate from mainpagehandler, so the back-press reset can be cancelled without
		// touching page messages.
		backhandler = new Handler();
		mainpagehandler = new MainPageHandler();
	}
	
	private void initLoginStatus() {
		// Marks the session as logged in through a static field on StartActivity, before anything
		// else runs.
		StartActivity.islogin = true;
	}
	
	private void initSystemManager() {
		sysManager = new SystemManager(this);
		// Records login mode 1 in the user_personal preferences.
		sysManager.setSharedPreferences("user_personal", "login_mode", 1);
	}
	
	private void initDatabase() {
		mdatabase = new Database(this);
	}
	
	private void initCheckTimeOut() {
		// Re-arms the flag, then posts checktimeoutrunable after 30000 ms, which is 30 seconds.
		timeoutflag = true;
		mainpagehandler.postDelayed(checktimeoutrunable, 30000);
	}
	
	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// ACTION_USER_PRESENT is broadcast when the user unlocks the device; the receiver then
		// re-fetches the device list.
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenBroadcastReceiver, filter);
	}
	
	/**
	 * Chooses whose folder the images are fetched from. With a nonzero account type and a stored
	 * master account, the master account is used; otherwise the current account. For example, a
	 * sub-account whose master is "m" downloads from "m".
	 */
	private String getImageAccount() {
		String imageaccount = null;
		if(sysManager.getSharedAccountType() != 0 && sysManager.getSharedMasterAccount() != null) {
			imageaccount = sysManager.getSharedMasterAccount();
		} else {
			imageaccount = sysManager.getSharedCurrentAccount();
		}
		return imageaccount;
	}
	
	/**
	 * Opens the database, reads the place_type rows, and starts one download per place_image that
	 * contains ".jpg" after its first character. For example, "room.jpg" (index 4) downloads,
	 * while ".jpg" (index 0) and "default" (-1) are skipped. The cursor and the database are
	 * closed afterwards, including when no rows are found.
	 */
	private void downloadCustomPlaceImages() {
		String queryplace = new String("place_type");
		mdatabase.open();
		HTTPDownloadImageFile httpdownloadimage = null;
		Cursor mcur = mdatabase.queryData(queryplace);
		if(mcur != null && mcur.moveToFirst()) {
			// moveToFirst above only tests for a non-empty result; each row is then reached by its
			// index.
			for(int i = 0; i < mcur.getCount(); i++) {
				mcur.moveToPosition(i);
				String value = mcur.getString(mcur.getColumnIndex("place_image"));
				if(value.indexOf(".jpg") > 0) {
					httpdownloadimage = new HTTPDownloadImageFile(MainActivity.this);
					httpdownloadimage.startHTTPDownloadImageFile(getImageAccount(), value);
				}
			}
		}
		if(mcur != null) {
			mcur.close();
		}
		mdatabase.close();
	}
	
	private void downloadCustomProfilePhotoImages() {
		// The profile photo always has the fixed name profile_photo.jpg under the current account.
		HTTPDownloadImageFile httpdownloadimage = new HTTPDownloadImageFile(MainActivity.this);
		httpdownloadimage.startHTTPDownloadImageFile(sysManager.getSharedCurrentAccount(), "profile_photo.jpg");
	}
	
	/**
	 * Compares the server version code stored in the global_variable preferences with the
	 * installed one. -1 is treated as "no server code known". For example, server 12 and local 11
	 * gives true, while 12 and 12 gives false.
	 */
	private boolean checkApplicationVersionUpdate() {
		boolean update = false;
		int servercode = sysManager.getIntSharedPreferences("global_variable", "server_version_code");
		int localcode = PhoneBase.getAppVersionCode(this);
		if(servercode != -1 && localcode < servercode) {
			update = true;
		}
		return update;
	}
	
	/**
	 * Same steps as setMainHomeFragment, used for the first screen.
	 */
	private void setDefaultFragment() {
		maintitle.setText(R.string.main_navigation_bar_home_title);
		homeicon.setImageResource(R.drawable.tabbar_icon_homepage_selected);
		deviceicon.setImageResource(R.drawable.tabbar_icon_device_unselected);
		placeicon.setImageResource(R.drawable.tabbar_icon_area_unselected);
		settingicon.setImageResource(R.drawable.tabbar_icon_setting_unselected);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		fragmenthome = new MainHomeFragment();
		// Each tab switch builds a new fragment and replaces the old one, so no fragment state is
		// kept between tabs. The old field still points at its last instance, which is why the
		// handler checks isVisible.
		transaction.replace(R.id.main_fragment_content, fragmenthome);
		transaction.commit();
	}
	
	private void setMainHomeFragment() {
		maintitle.setText(R.string.main_navigation_bar_home_title);
		homeicon.setImageResource(R.drawable.tabbar_icon_homepage_selected);
		deviceicon.setImageResource(R.drawable.tabbar_icon_device_unselected);
		placeicon.setImageResource(R.drawable.tabbar_icon_area_unselected);
		settingicon.setImageResource(R.drawable.tabbar_icon_setting_unselected);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		fragmenthome = new MainHomeFragment();
		transaction.replace(R.id.main_fragment_content, fragmenthome);
		transaction.commit();
	}

	private void setMainDeviceFragment() {
		maintitle.setText(R.string.main_navigation_bar_device_title);
		homeicon.setImageResource(R.drawable.tabbar_icon_homepage_unselected);
		deviceicon.setImageResource(R.drawable.tabbar_icon_device_selected);
		placeicon.setImageResource(R.drawable.tabbar_icon_area_unselected);
		settingicon.setImageResource(R.drawable.tabbar_icon_setting_unselected);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The device tab is rebuilt on every click, in the same way as the home tab.
		fragmentdevice = new MainDeviceFragment();
		transaction.replace(R.id.main_fragment_content, fragmentdevice);
		transaction.commit();	
	}
	
	private void setMainPlaceFragment() {
		maintitle.setText(R.string.main_navigation_bar_place_title);
		homeicon.setImageResource(R.drawable.tabbar_icon_homepage_unselected);
		deviceicon.setImageResource(R.drawable.tabbar_icon_device_unselected);
		placeicon.setImageResource(R.drawable.tabbar_icon_area_selected);
		settingicon.setImageResource(R.drawable.tabbar_icon_setting_unselected);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		fragmentplace = new MainPlaceFragment();
		transaction.replace(R.id.main_fragment_content, fragmentplace);
		transaction.commit();	
	}
	
	private void setMainSettingFragment() {
		maintitle.setText(R.string.main_navigation_bar_setting_title);
		homeicon.setImageResource(R.drawable.tabbar_icon_homepage_unselected);
		deviceicon.setImageResource(R.drawable.tabbar_icon_device_unselected);
		placeicon.setImageResource(R.drawable.tabbar_icon_area_unselected);
		settingicon.setImageResource(R.drawable.tabbar_icon_setting_selected);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		fragmentsetting = new MainSettingFragment();
		// Lets the settings screen ask this activity to recompute the update badge through
		// settingfragmentlistener.
		fragmentsetting.setSettingFragmentListener(settingfragmentlistener);
		transaction.replace(R.id.main_fragment_content, fragmentsetting);
		transaction.commit();	
	}
	
	/**
	 * Builds a warning dialog whose OK button only dismisses it and which ignores touches outside.
	 * The dialog is shown here, before it is returned.
	 */
	private CustomDialog createTimeoutDialog() {
		CustomDialog cdialog = new CustomDialog(this);
		cdialog.setTitle(R.string.custom_dialog_warn_title_text);
		cdialog.setMessage(R.string.main_activity_network_connected_time_out_dialog_message);
		cdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
			}
        });
		cdialog.setCanceledOnTouchOutside(false);
		cdialog.show();
		return cdialog;
	}
	
	/**
	 * Turns the delayed post into a MAIN_PAGE_CHECK_TIME_OUT message, so the timeout decision runs
	 * in the handler next to the flags.
	 */
	private Runnable checktimeoutrunable = new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_CHECK_TIME_OUT;
			msg.sendToTarget();
		}
	};
	
	/**
	 * Every listener is attached before any request starts, so no early callback finds a missing
	 * listener. Only the device, place and subordinate-device results, plus the user data,
	 * sub-account, timer and system message results, post to the handler. The update-info result
	 * redraws the badge directly.
	 */
	private void initUserDataFromHTTPServer() {
		HTTPGetAllDevices httpgetalldevices = new HTTPGetAllDevices(this);
		httpgetalldevices.setHTTPGetAllDevicesListener(getdevicelistener);
		HTTPGetAllPlaces httpgetallplaces = new HTTPGetAllPlaces(this);
		httpgetallplaces.setHTTPGetAllPlacesListener(getplacelistener);
		HTTPGetUserData httpgetuserdata = new HTTPGetUserData(this);
		httpgetuserdata.setHTTPGetUserDataListener(getuserdatalistener);
		HTTPGetAllSubordinate httpgetsubsites = new HTTPGetAllSubordinate(this);
		httpgetsubsites.setHTTPGetAllSubAccountListener(getsubsitelistener);
		HTTPGetOperationTimer httpgetoperationtimer = new HTTPGetOperationTimer(this);
		httpgetoperationtimer.setHTTPGetOperationTimerListener(getoperationtimerlistener);
		HTTPGetUpdateInformation httpgetupdateinfo = new HTTPGetUpdateInformation(this);
		httpgetupdateinfo.setHTTPGetUpdateInformationListener(getapplicationlistener);
		HTTPGetSystemMessage httpgetsystemmessge = new HTTPGetSystemMessage(this);
		httpgetsystemmessge.setHTTPGetSystemMessageListener(getsystemmessagelistener);
		HTTPGetSubordinateDevice httpgetsubordinatedevices = new HTTPGetSubordinateDevice(this);
		httpgetsubordinatedevices.setHTTPGetSubordinateDeviceListener(getsubordinatedevicelistener);
		
		// The device request is passed the current connection type.
		httpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(MainActivity.this));
		httpgetallplaces.startHTTPGetAllPlaces();
		httpgetuserdata.startHTTPGetUserData();
		httpgetsubsites.startHTTPAllSubordinate();
		httpgetoperationtimer.startHTTPGetOperationTimer();
		httpgetupdateinfo.startHTTPGetUpdateInformation(10);
		httpgetsystemmessge.startHTTPGetSystemMessage();
		httpgetsubordinatedevices.startHTTPUpdateSubordinateDevice(sysManager.getSharedCurrentAccount());
	}

	private void initUserDataToHTTPServer() {
		// The push token is only sent when one is stored.
		if(sysManager.getSharedPushToken() != null) {
			HTTPUpdateUserData httpupdateuserdata = new HTTPUpdateUserData(this);
			httpupdateuserdata.startHTTPUpdatePushToken(sysManager.getSharedCurrentAccount(), 
					sysManager.getSharedPushToken(), 
					10);
		}
	}
	
	private void initTCPService() {
		Intent intent = new Intent(MainActivity.this, TCPBindService.class);
        // BIND_AUTO_CREATE creates the service if needed. The TCP client is only started later,
        // inside bindtcpserviceconn.onServiceConnected.
        bindService(intent, bindtcpserviceconn, Service.BIND_AUTO_CREATE);
	}
	
	private void initCheckNetworkService() {
		Intent intent = new Intent(MainActivity.this, CheckNetworkService.class);
        bindService(intent, bindchecknetworkserviceconn, Service.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(popflag) {
			LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
			rootview = inflater.inflate(R.layout.activity_main, null);
			showPopUpWindow(rootview);
			popflag = false;
		}
	}
	
	private void showPopUpWindow(View parent) {
	    View popupwindow = LayoutInflater.from(this).inflate(R.layout.layout_base_popwindow, null);
	    TextView mtext = (TextView)popupwindow.findViewById(R.id.wait_popup_window_text);
	    mtext.setText(R.string.pop_window_wait_get_user_data);
	    // The popup is full-screen and focusable, so it covers the tabs while the data loads. Its
	    // touch interceptor returns false, which leaves touches to the popup's normal handling.
	    popupWindow = new PopupWindow(popupwindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	    popupWindow.setTouchable(true);
	    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
	    	@Override
	        public boolean onTouch(View v, MotionEvent event) {
	    		return false;
	    	}
	    });
	    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // On return from the notice screen, the unread count is read again to set the badge.
        case MAIN_SYSTEM_MESSAGE_REQUEST_CODE:
        	MainDefine.DEBUG_PRINTLN("-->In MainActivity MAIN_SYSTEM_MESSAGE_REQUEST_CODE");
        	if(sysManager.getIntSharedPreferences("user_personal", "new_message") > 0) {
    			noticelabel.setVisibility(View.VISIBLE);
    		} else {
    			noticelabel.setVisibility(View.GONE);
    		}
        	break;
        }

	}
	
	private HTTPGetAllDevicesListener getdevicelistener = new HTTPGetAllDevicesListener() {
		@Override
		public void onHttpGetAllDevicesSuccess(	ArrayList<HashMap<String, Object>> arraylist) {
			httpdeviceflag = true;
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
			if(arraylist != null && arraylist.size() > 0) {
				for(HashMap<String, Object> value : arraylist) {
					String mac = (String)value.get("mac");
					// Each map must hold "type" and "project" as Integer values, because they are
					// unboxed here.
					int type = (Integer)value.get("type");
					int project = (Integer)value.get("project");
					if(type == 1) {
						if(project == 1) {
							HTTPGetDeviceLinkage httpgetspecified = new HTTPGetDeviceLinkage(MainActivity.this);
							httpgetspecified.startHTTPGetDeviceLinkage();
						} else if(project == 5
								|| project == 6
								|| project == 7
								|| project == 8
								|| project == 9
								|| project == 10) {
							HTTPGetRemoteController httpgetremote = new HTTPGetRemoteController(MainActivity.this);
							httpgetremote.startHTTPGetRemoteController(mac);
						}
					}
				}
			}
		}
		
		@Override
		public void onHttpGetAllDevicesNoDevice() {		
			// An empty account still counts as a finished device list for the gate.
			httpdeviceflag = true;
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
		}
		
		@Override
		public void onHttpGetAllDevicesFailed() {}
	};
	
	private HTTPGetAllPlacesListener getplacelistener = new HTTPGetAllPlacesListener() {
		@Override
		public void onHttpGetAllPlacesSuccess() {
			httpplaceflag = true;
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
			// Place images are requested after the gate signal; the database is read only after
			// this success.
			downloadCustomPlaceImages();
		}

		@Override
		public void onHttpGetAllPlacesFailed() {}
	};
	
	private HTTPGetUserDataListener getuserdatalistener = new HTTPGetUserDataListener() {
		@Override
		public void onHttpGetUserDataSuccess() {
			// Only nudges the gate and fetches the profile photo; user data sets no flag of its
			// own.
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
			downloadCustomProfilePhotoImages();
		}

		@Override
		public void onHttpGetUserDataFailed() {}
	};
	
	private HTTPGetAllSubAccountListener getsubsitelistener = new HTTPGetAllSubAccountListener() {
		@Override
		public void onHttpGetAllSubAccountFinish() {
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
		}

	};
	
	private HTTPGetOperationTimerListener getoperationtimerlistener = new HTTPGetOperationTimerListener() {

		@Override
		public void onHttpGetOperationTimerFinish() {
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
		}
		
	};
	
	private HTTPGetUpdateInformationListener getapplicationlistener = new HTTPGetUpdateInformationListener() {
		@Override
		public void onHttpGetUpdateInformationSuccess(String version,
				int versioncode, String description) {
			if(newlabel != null) {
				if(checkApplicationVersionUpdate() || FirmwareUpdate.checkDeviceFirmwareUpdate(mdatabase)) {
		    		newlabel.setVisibility(View.VISIBLE);
		    	} else {
		    		newlabel.setVisibility(View.GONE);
		    	}
			}
		}

		@Override
		public void onHttpGetUpdateInformationFailed() {}
		
	};
	
	private HTTPGetSystemMessageListener getsystemmessagelistener = new HTTPGetSystemMessageListener() {

		@Override
		public void onHttpGetSystemMessageSuccess() {
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
		}

		@Override
		public void onHttpGetSystemMessageFailed() {
			// A failed system message fetch still nudges the gate, the same way a success does.
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
		}

		@Override
		public void onHttpGetSystemMessageRefresh() {
			// A refresh only redraws the home list and does not touch the gate.
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_REFRESH_VIEW;
			msg.sendToTarget();
		}
		
	};
	
	private HTTPGetSubordinateDeviceListener getsubordinatedevicelistener = new HTTPGetSubordinateDeviceListener() {
		@Override
		public void onHttpGetSubordinateDeviceSuccess() {
			Message msg = Message.obtain(mainpagehandler);
			msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
			msg.sendToTarget();
		}

		@Override
		public void onHttpGetSubordinateDeviceFailed() {}
	};
	
	private CheckNetworkService.CheckNetworkBinderService checkbinderservice;
	private ServiceConnection bindchecknetworkserviceconn = new ServiceConnection() {
    	@Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
    		// The network check starts as soon as the service binds; nothing is done when it
    		// disconnects.
    		checkbinderservice = (CheckNetworkService.CheckNetworkBinderService) service;
    		bindchecknetworkservice = checkbinderservice.getService();
    		bindchecknetworkservice.startCheckNetwork();	    
	    }
	    
    	@Override
	    public void onServiceDisconnected(ComponentName name) {
	    	
	    }
	};
	
	private BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {   	
    	@Override
        public void onReceive(Context context, Intent intent) {
    		// Any unlock triggers a fresh device fetch. That request has no listener attached, so
    		// it does not post to the handler.
    		String action = intent.getAction();
    		if(action.equals(Intent.ACTION_USER_PRESENT)) {
    			new HTTPGetAllDevices(MainActivity.this).startHTTPGetAllDevices(NetworkDetector.getConnectedType(MainActivity.this));
        	}
		}
	};
	
	private Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs 4 s after a first back press and forgets that press.
			keybackflag = false;
		}
	};
	
	private SettingFragmentListener settingfragmentlistener = new SettingFragmentListener() {
		@Override
		public void onSettingFragmentRefresh() {
			// Same badge rule as onResume, run whenever the settings fragment reports a change.
			if(checkApplicationVersionUpdate() || FirmwareUpdate.checkDeviceFirmwareUpdate(mdatabase)) {
	    		newlabel.setVisibility(View.VISIBLE);
	    	} else {
	    		newlabel.setVisibility(View.GONE);
	    	}
		}
	};
	
	private TCPBindService.TCPBinderService tcpbinderservice;
	private ServiceConnection bindtcpserviceconn = new ServiceConnection() {
    	@Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
    		MainDefine.DEBUG_PRINTLN("-->In onServiceConnected");
    		tcpbinderservice = (TCPBindService.TCPBinderService) service;
    		// The client is started first and the listener attached after it.
    		bindtcpservice = tcpbinderservice.getService();
    		bindtcpservice.startTCPClient();
    		bindtcpservice.setTCPServiceListener(tcpremotecontrollistener);
	    }
	    
    	@Override
	    public void onServiceDisconnected(ComponentName name) {
    		MainDefine.DEBUG_PRINTLN("-->In onServiceDisconnected");
	    }
	};

	private TCPServiceListener tcpremotecontrollistener = new TCPServiceListener() {
		@Override
		public void TCPReceiveData(TCPPackageParse tcpparse) {
			MainDefine.DEBUG_PRINTLN("-->In MainActivity TCPReceiveData command = " + (int) tcpparse.getCommand());
			// Command 2 is the only one that sets tcpregisterflag and signals the gate; every
			// other command is only logged.
			if(tcpparse.getCommand() == 2) {
				MainDefine.DEBUG_PRINTLN("-->In MainActivity TCPReceiveData.");
				tcpregisterflag = true;
				Message msg = Message.obtain(mainpagehandler);
				msg.what = MAIN_PAGE_GET_SERVER_DATABASE;
				msg.sendToTarget();
			}
		}

		@Override
		public void TCPReceiveTimeout() {}
	};
}
