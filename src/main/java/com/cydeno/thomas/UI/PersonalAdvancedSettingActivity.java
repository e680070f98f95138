/*
 * Shows two checkboxes from the push flags stored by SystemManager. Each toggle stores its own
 * flag as 1 or 0, then sends the account and both current flags to the server.
 */
package com.cydeno.thomas.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.HTTP.HTTPUpdateUserData;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

/**
 * Device push and system push on or off (1 / 0), kept by SystemManager (devicepush, systempush).
 * HTTPGetUserData sets them from the server at start; a change is sent to the server
 * (HTTPUpdateUserData), so the next sign-in keeps it.
 */
public class PersonalAdvancedSettingActivity extends BaseUI implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private SystemManager sysManager;

    private ImageButton backbtn;
    private CheckBox devicepushcheck;
    private CheckBox systempushcheck;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_advanced_setting);

        sysManager = new SystemManager(PersonalAdvancedSettingActivity.this);
        initView();
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.personal_advanced_setting_back);
        backbtn.setOnClickListener(this);

        devicepushcheck = (CheckBox)findViewById(R.id.personal_advanced_setting_device_push_check);
        // Checked only when the stored flag is exactly 1. The state is set before the listener is
        // attached, so loading it does not trigger an upload.
        devicepushcheck.setChecked(sysManager.getSharedUserDevicePush() == 1);
        devicepushcheck.setOnCheckedChangeListener(this);

        systempushcheck = (CheckBox)findViewById(R.id.personal_advanced_setting_system_push_check);
        systempushcheck.setChecked(sysManager.getSharedUserSystemPush() == 1);
        systempushcheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        MainDefine.DEBUG_PRINTLN("->Push setting " + button.getId() + " = " + checked);
        // The id picks which of the two flags to store; the upload below runs for any checkbox.
        if(button.getId() == R.id.personal_advanced_setting_device_push_check)
        {
            sysManager.setSharedUserDevicePush(checked ? 1 : 0);
        }
        else if(button.getId() == R.id.personal_advanced_setting_system_push_check)
        {
            sysManager.setSharedUserSystemPush(checked ? 1 : 0);
        }
        // Both flags are sent together on each toggle. For example, turning off system push with
        // device push on sends 1 and 0.
        new HTTPUpdateUserData(this).startHTTPUpdatePushSetting(sysManager.getSharedCurrentAccount(),
                sysManager.getSharedUserDevicePush(), sysManager.getSharedUserSystemPush());
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.personal_advanced_setting_back)
        {
            // Nothing is saved on leaving, because each change was stored and sent when it
            // happened.
            PersonalAdvancedSettingActivity.this.finish();
        }
    }
}
