/*
 * Fills the screen once in onCreate: the photo comes from the account's folder, the account from
 * SystemManager, and the name, phone and email from the account's table_user row. Tapping the
 * photo opens a picker for any image under request 0x7E. A picked image is decoded, saved over the
 * profile photo, shown and uploaded. Results are only set, never sent at once, so the caller gets
 * whichever was set last when the screen closes, or the default cancelled result if none was set.
 */
package com.cydeno.thomas.UI;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPUploadImageFile;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.PhoneBase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The current account's data (table_user, written by HTTPGetUserData), its profile photo and
 * logout. Opened by MainSettingFragment with request 119: logout returns result 7; a new photo is
 * saved as <sd>/yet/images/<account>/profile_photo.jpg, uploaded, and returns result 8.
 */
public class PersonalAccountManageActivity extends BaseUI implements View.OnClickListener
{
    private SystemManager sysManager;
    private Database mdatabase;

    private ImageButton backbtn;
    private ImageView photoimage;
    private TextView nametext;
    private TextView accounttext;
    private TextView phonetext;
    private TextView emailtext;
    private Button logoutbtn;

    /**
     * The account's folder without a trailing slash; the file name profile_photo.jpg is appended
     * where the file is read, saved or uploaded.
     */
    private String photopath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_manage);

        sysManager = new SystemManager(PersonalAccountManageActivity.this);
        mdatabase = new Database(PersonalAccountManageActivity.this);
        photopath = PhoneBase.getSDCardPath() + "/yet/images/" + sysManager.getSharedCurrentAccount();
        initView();
    }

    private void initView()
    {
        backbtn = (ImageButton)findViewById(R.id.personal_account_manage_back);
        backbtn.setOnClickListener(this);
        photoimage = (ImageView)findViewById(R.id.personal_account_manage_photo);
        photoimage.setOnClickListener(this);
        nametext = (TextView)findViewById(R.id.personal_account_manage_name);
        accounttext = (TextView)findViewById(R.id.personal_account_manage_account);
        phonetext = (TextView)findViewById(R.id.personal_account_manage_phone);
        emailtext = (TextView)findViewById(R.id.personal_account_manage_email);
        logoutbtn = (Button)findViewById(R.id.personal_account_manage_logout_btn);
        logoutbtn.setOnClickListener(this);

        // If no photo is saved, the image from the layout stays.
        Bitmap photo = PhoneBase.readBitmapFromSD(photopath, "profile_photo.jpg");
        if(photo != null)
        {
            photoimage.setImageBitmap(photo);
        }

        // The account line comes from SystemManager, so it shows even when table_user has no row.
        accounttext.setText(getString(R.string.personal_account_manage_account, sysManager.getSharedCurrentAccount()));
        mdatabase.open();
        Cursor cursor = mdatabase.queryData("table_user", "user_account", sysManager.getSharedCurrentAccount());
        // Without a matching row, the name, phone and email views keep the layout's text.
        if((cursor != null) && cursor.moveToFirst())
        {
            nametext.setText(getString(R.string.personal_account_manage_name, cursor.getString(cursor.getColumnIndex("user_name"))));
            phonetext.setText(getString(R.string.personal_account_manage_phone, cursor.getString(cursor.getColumnIndex("user_phone"))));
            emailtext.setText(getString(R.string.personal_account_manage_email, cursor.getString(cursor.getColumnIndex("user_email"))));
        }
        if(cursor != null)
        {
            cursor.close();
        }
        mdatabase.close();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.personal_account_manage_back)
        {
            PersonalAccountManageActivity.this.finish();
        }
        else if(id == R.id.personal_account_manage_photo)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The request code 0x7E must match the check in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Choose Image"), 0x7E);
        }
        else if(id == R.id.personal_account_manage_logout_btn)
        {
            CustomDialog logoutdialog = new CustomDialog(PersonalAccountManageActivity.this);
            logoutdialog.setTitle(R.string.custom_dialog_warn_title_text);
            logoutdialog.setMessage(R.string.personal_account_manage_logout_dialog_message);
            logoutdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
            {
                @Override
                public void onClick(CustomDialog dialog)
                {
                    dialog.dismiss();
                    // MainSettingFragment resets login_mode and opens UserLoginActivity on 7.
                    PersonalAccountManageActivity.this.setResult(7);
                    PersonalAccountManageActivity.this.finish();
                }
            });
            logoutdialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener()
            {
                @Override
                public void onClick(CustomDialog dialog)
                {
                    dialog.dismiss();
                }
            });
            // Only the two buttons close the dialog, so logout happens only through an explicit
            // OK.
            logoutdialog.setCanceledOnTouchOutside(false);
            logoutdialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, missing data or missing uri is ignored, and the photo and result stay
        // as they were.
        if((requestCode == 0x7E) && (resultCode == RESULT_OK) && (data != null) && (data.getData() != null))
        {
            Uri uri = data.getData();
            MainDefine.DEBUG_PRINTLN("-->Profile photo uri = " + uri);
            try
            {
                // Throws FileNotFoundException for a uri that cannot be opened; the outer catch
                // logs it and nothing changes.
                InputStream in = getContentResolver().openInputStream(uri);
                Bitmap photo;
                try
                {
                    // Returns null for data that is not a decodable image, and the check below
                    // then skips everything.
                    photo = BitmapFactory.decodeStream(in);
                } finally
                {
                    // The stream is closed whether or not decoding succeeded.
                    if(in != null)
                    {
                        try
                        {
                            in.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // The photo is shown, uploaded and reported only if it was saved; if saving fails,
                // the old photo and result stay.
                if((photo != null) && PhoneBase.saveBitmapToSD(photo, photopath, "profile_photo.jpg"))
                {
                    photoimage.setImageBitmap(photo);
                    // Uploads the saved file from its path, not the bitmap held in memory.
                    new HTTPUploadImageFile(PersonalAccountManageActivity.this).startHTTPUploadImageFile(photopath + "/profile_photo.jpg");
                    // MainSettingFragment reloads the photo on 8.
                    PersonalAccountManageActivity.this.setResult(8);
                }
            } catch (FileNotFoundException e)
            {
                // An unopenable uri is only logged.
                e.printStackTrace();
            }
        }
    }
}
