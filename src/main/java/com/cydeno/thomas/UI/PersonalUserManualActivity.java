/*
 * Shows a fixed layout whose back button finishes the screen; nothing is loaded or saved.
 */
package com.cydeno.thomas.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.R;

/**
 * The user manual: one text (R.string.personal_user_manual_text) in its layout.
 */
public class PersonalUserManualActivity extends BaseUI implements View.OnClickListener
{
    private ImageButton backbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_user_manual);

        backbtn = (ImageButton)findViewById(R.id.personal_user_manual_back);
        backbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The listener is set only on the back button, so this id check is the only case.
        if(view.getId() == R.id.personal_user_manual_back)
        {
            PersonalUserManualActivity.this.finish();
        }
    }
}
