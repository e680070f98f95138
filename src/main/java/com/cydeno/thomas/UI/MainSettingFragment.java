/*
 * Builds the settings page. It shows the profile photo from external storage, the account type and
 * account name, and "new" markers for firmware and application updates, and it routes a tap on
 * each row to its activity. Sub-account management opens only for account type 0, and type 1 gets
 * a warning dialog instead. Firmware upgrade also opens only for type 0, and every other type gets
 * a warning. When account management (request 119) returns, result 7 logs out to the login screen
 * and result 8 reloads the photo. When firmware upgrade (request 120) returns, the firmware marker
 * is checked again and the listener set through setSettingFragmentListener is notified.
 */
package com.cydeno.thomas.UI;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SettingFragmentListener;
import com.cydeno.thomas.Model.FirmwareUpdate;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

public class MainSettingFragment extends Fragment implements View.OnClickListener
{
    /**
     * Database
     */
    private Database mdatabase;
    /**
     * Source of the current account, the account type and the stored preferences that decide what
     * this page shows and allows.
     */
    private SystemManager sysManager;
    /**
     * Control
     */
    private ImageView profilephoto;
    private TextView accounttypetext;
    private TextView accounttext;
    private RelativeLayout accountmanage;
    private RelativeLayout subaccountmanage;
    private RelativeLayout advancedsetting;
    private RelativeLayout firmwareversion;
    private RelativeLayout firmwareversionnew;
    private RelativeLayout applicationversion;
    private RelativeLayout applicationversionnew;
    private RelativeLayout usermanual;
    private RelativeLayout aboutus;
    private Button managerbtn;
    /**
     * Listener
     */
    private SettingFragmentListener settingfragmentlistener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentview = inflater.inflate(R.layout.fragment_main_setting, container, false);

        // The manager and database must be created first, because initView reads account
        // preferences and checks firmware through the database.
        initSystemManager();
        initDatabase();
        initView(fragmentview);

        return fragmentview;
    }

    private void initSystemManager()
    {
        sysManager = new SystemManager(getActivity());
    }

    private void initDatabase()
    {
        mdatabase = new Database(getActivity());
    }

    private void initView(View view)
    {
        profilephoto = view.findViewById(R.id.main_personal_center_user_information_avatar);
        // The photo is read from the SD card path plus "/yet/images/" plus the current account
        // name, file "profile_photo.jpg"; when no bitmap is returned the layout's default image
        // stays.
        Bitmap profilebitmap = PhoneBase.readBitmapFromSD(
                PhoneBase.getSDCardPath()+ "/yet/images/" + sysManager.getSharedCurrentAccount(),
                "profile_photo.jpg");
        if(profilebitmap != null)
        {
            profilephoto.setImageBitmap(profilebitmap);
        }

        accounttypetext = view.findViewById(R.id.main_personal_center_user_information_account_type);
        // Only types 0 and 1 set a label; any other value leaves the layout's default text.
        if(sysManager.getSharedAccountType() == 0)
        {
            accounttypetext.setText(getResources().getString(R.string.main_personal_center_type_master_account));
        }
        else if(sysManager.getSharedAccountType() == 1)
        {
            accounttypetext.setText(getResources().getString(R.string.main_personal_center_type_subsite_account));
        }

        accounttext = view.findViewById(R.id.main_personal_center_user_information_account);
        accounttext.setText(sysManager.getSharedCurrentAccount());

        // Each row is wired only if it is found, so a layout without that row still inflates
        // without a crash.
        accountmanage = (RelativeLayout)view.findViewById(R.id.main_personal_center_user_manage_account_manage_layout);
        if(accountmanage != null)
            accountmanage.setOnClickListener(this);

        subaccountmanage = (RelativeLayout)view.findViewById(R.id.main_personal_center_user_manage_sub_account_manage_layout);
        if(subaccountmanage != null)
            subaccountmanage.setOnClickListener(this);

        advancedsetting = (RelativeLayout)view.findViewById(R.id.main_personal_center_user_manage_advanced_setting_layout);
        if(advancedsetting != null)
            advancedsetting.setOnClickListener(this);

        firmwareversion = (RelativeLayout)view.findViewById(R.id.main_personal_center_version_manage_firmware_version_layout);
        if(firmwareversion != null)
            firmwareversion.setOnClickListener(this);
        firmwareversionnew = view.findViewById(R.id.main_personal_center_user_manage_firmware_version_new_text);
        if(firmwareversionnew != null)
        {
            // The marker is shown when the device firmware check on the database reports an
            // update, and hidden otherwise.
            if(FirmwareUpdate.checkDeviceFirmwareUpdate(mdatabase))
            {
                firmwareversionnew.setVisibility(View.VISIBLE);
            }
            else
            {
                firmwareversionnew.setVisibility(View.GONE);
            }
        }

        applicationversion = (RelativeLayout)view.findViewById(R.id.main_personal_center_user_manage_application_version_layout);
        if(applicationversion != null)
            applicationversion.setOnClickListener(this);
        applicationversionnew = view.findViewById(R.id.main_personal_center_user_manage_version_new_text);
        if(applicationversionnew != null)
        {
            // Shown only when checkApplicationVersionUpdate finds a newer server version code than
            // the installed one.
            if(checkApplicationVersionUpdate())
            {
                applicationversionnew.setVisibility(View.VISIBLE);
            }
            else
            {
                applicationversionnew.setVisibility(View.GONE);
            }
        }

        usermanual = (RelativeLayout)view.findViewById(R.id.main_personal_center_version_manage_user_manual_layout);
        if(usermanual != null)
            usermanual.setOnClickListener(this);

        aboutus = view.findViewById(R.id.main_personal_center_user_manage_about_layout);
        if(aboutus != null)
            aboutus.setOnClickListener(this);
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view)
    {
        // Dispatches on the id of the tapped row; ids not listed, such as the firmware and
        // application version text rows, fall to the default branch and do nothing.
        switch (view.getId())
        {
            case R.id.main_personal_center_user_manage_account_manage_layout:
                {
                    Intent account = new Intent();
                    account.setClass(getActivity(), PersonalAccountManageActivity.class);
                    // Started for a result with request code 119 so logout and photo changes come
                    // back to onActivityResult.
                    startActivityForResult(account, 119);
                }
                break;

            case R.id.main_personal_center_user_manage_sub_account_manage_layout:
                {
                    // Type 0 opens the screen, type 1 gets a warning, and any other type does
                    // nothing.
                    if(sysManager.getSharedAccountType() == 0)
                    {
                        Intent subaccount = new Intent();
                        subaccount.setClass(getActivity(), PersonalSubAccountManageActivity.class);
                        startActivity(subaccount);
                    }
                    else if(sysManager.getSharedAccountType() == 1)
                    {
                        CustomDialog customdialog = new CustomDialog(getActivity());
                        customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                        customdialog.setMessage(R.string.main_personal_center_dialog_not_allow_add_subsite);
                        customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                        {
                            @Override
                            public void onClick(CustomDialog dialog)
                            {
                                dialog.dismiss();
                            }
                        });
                        // Touching outside does not close the dialog, so it closes only through
                        // its OK button.
                        customdialog.setCanceledOnTouchOutside(false);
                        customdialog.show();
                    }
                }
                break;

            case R.id.main_personal_center_user_manage_advanced_setting_layout:
                {
                    Intent agvanceindex = new Intent();
                    agvanceindex.setClass(getActivity(), PersonalAdvancedSettingActivity.class);
                    startActivity(agvanceindex);
                }
                break;

            case R.id.main_personal_center_version_manage_firmware_version_layout:
                {
                    // Unlike the sub-account row, every type other than 0 is refused here, not
                    // just type 1.
                    if(sysManager.getSharedAccountType() == 0)
                    {
                        Intent firmware = new Intent();
                        firmware.setClass(getActivity(), PersonalFirmwareUpgradeActivity.class);
                        // Request code 120 makes the firmware marker be rechecked when the upgrade
                        // screen returns.
                        startActivityForResult(firmware, 120);
                    }
                    else
                    {
                        CustomDialog customdialog = new CustomDialog(getActivity());
                        customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                        customdialog.setMessage(R.string.main_personal_center_dialog_not_allow_upgrade_firmware);
                        customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog)
                            {
                                dialog.dismiss();
                            }
                        });
                        customdialog.setCanceledOnTouchOutside(false);
                        customdialog.show();
                    }
                }
                break;

            case R.id.main_personal_center_version_manage_user_manual_layout:
                {
                    Intent usermanualactivity = new Intent();
                    usermanualactivity.setClass(getActivity(), PersonalUserManualActivity.class);
                    startActivity(usermanualactivity);
                }
                break;

            case R.id.main_personal_center_user_manage_about_layout:
                {
                    Intent aboutus = new Intent();
                    aboutus.setClass(getActivity(), PersonalAboutUsActivity.class);
                    startActivity(aboutus);
                }
                break;

            default:
                break;
        }
    }

    //----------------------------------------------------------------------------------------------

    public void setSettingFragmentListener(SettingFragmentListener listener)
    {
        // The listener is only used after a firmware upgrade returns, and it may stay null.
        settingfragmentlistener = listener;
    }

    //----------------------------------------------------------------------------------------------

    private boolean checkApplicationVersionUpdate()
    {
        // Get server version code from shared preferences
        int servercode = sysManager.getIntSharedPreferences("global_variable",
                "server_version_code");
        int localcode = PhoneBase.getAppVersionCode(getActivity());
        if(servercode != -1)
        {
            // E.g. server 12 and local 10 give true, while 10 and 10, or 9 and 10, give false.
            if (servercode > localcode)
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 119:
                // Result 7 resets "login_mode" to 0, opens the login screen and finishes the host
                // activity so Back cannot return to the signed-in screens.
                if (resultCode == 7)
                {
                    MainDefine.DEBUG_PRINTLN("-->In MainSettingFragment LOGOUT_RESULT");
                    sysManager.setSharedPreferences("user_personal", "login_mode",
                            0);

                    Intent login = new Intent();
                    login.setClass(getActivity(), UserLoginActivity.class);
                    startActivity(login);
                    getActivity().finish();
                }
                else if (resultCode == 8)
                {
                    // Reload profile photo
                    Bitmap profilebitmap = PhoneBase.readBitmapFromSD(
                            PhoneBase.getSDCardPath() + "/yet/images/" + sysManager.getSharedCurrentAccount(),
                            "profile_photo.jpg");
                    // A null bitmap keeps the photo that is already shown.
                    if(profilebitmap != null)
                    {
                        profilephoto.setImageBitmap(profilebitmap);
                    }
                }
                break;

            case 120:
                // The check runs again because the upgrade screen may have changed the device
                // firmware.
                if(FirmwareUpdate.checkDeviceFirmwareUpdate(mdatabase))
                {
                    firmwareversionnew.setVisibility(View.VISIBLE);
                }
                else
                {
                    firmwareversionnew.setVisibility(View.GONE);
                }

                // The host is told to refresh only when it has registered a listener.
                if(settingfragmentlistener != null)
                    settingfragmentlistener.onSettingFragmentRefresh();
                break;

            default:
                break;
        }
    }
}
