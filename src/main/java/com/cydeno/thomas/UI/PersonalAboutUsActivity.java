/*
 * Shows the installed version name and the version code from PhoneBase in one formatted string;
 * back closes the screen.
 */
package com.cydeno.thomas.UI;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

/**
 * The app's name and its installed version (name and code).
 */
public class PersonalAboutUsActivity extends BaseUI implements View.OnClickListener
{
    private ImageButton backbtn;
    private TextView versiontext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_about_us);

        backbtn = (ImageButton)findViewById(R.id.personal_about_us_back);
        backbtn.setOnClickListener(this);

        // Starts empty, so if the package lookup fails the name shows empty while the code is
        // still shown.
        String versionname = "";
        try
        {
            versionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        versiontext = (TextView)findViewById(R.id.personal_about_us_version);
        // The format string takes the version name first and then the code.
        versiontext.setText(getString(R.string.personal_about_us_version, versionname, PhoneBase.getAppVersionCode(this)));
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.personal_about_us_back)
        {
            PersonalAboutUsActivity.this.finish();
        }
    }
}
